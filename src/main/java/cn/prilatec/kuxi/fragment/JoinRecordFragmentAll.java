/*
 * Shows the user's records as a paged list with pull-to-refresh and load-more. onCreateView reads
 * the user id from shared preferences, then initPtr installs the refresh header and posts an
 * automatic refresh. Each refresh clears the adapter, resets mPage to 1 and calls getData, while
 * load-more raises mPage and calls getData again. onRequestListener turns each response's
 * all_record array into JoinRecordAll rows appended to the shared adapter, then tells the
 * load-more container whether another page may exist.
 */
package cn.prilatec.kuxi.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.entity.JoinRecordAll;
import cn.prilatec.kuxi.holder.JoinRecordAllHolder;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ScreenUtils;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.widget.loadmore.LoadMoreContainer;
import com.xdroid.widget.loadmore.LoadMoreDefaultFooterView;
import com.xdroid.widget.loadmore.LoadMoreHandler;
import com.xdroid.widget.loadmore.LoadMoreListViewContainer;
import com.xdroid.widget.ptr.PtrDefaultHandler;
import com.xdroid.widget.ptr.PtrFrameLayout;
import com.xdroid.widget.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

public class JoinRecordFragmentAll extends Fragment {
	@ViewInject(R.id.list_goods)
	private ListView list_goods;
	/**
	 * Built once in initView. onDone appends each page's rows, and removeAll empties it when a
	 * refresh begins, so pages accumulate until the next refresh.
	 */
	private ListViewDataAdapter<JoinRecordAll> joinAllAdapter;
	LoadMoreDefaultFooterView mFooterView;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	private PtrHeader ptrHeader;
	/**
	 * 1-based page sent with each request. A refresh sets it to 1 and each successful load-more
	 * adds one, so after a refresh and two load-mores it is 3.
	 */
	private int mPage = 1;
	/**
	 * Set only when the login flag is true, so without a login it keeps its earlier value, which
	 * is null before any login.
	 */
	String userid;
	View fragment_joinView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused. Injection and the refresh setup below
		// still run on every onCreateView call.
		// A reused view's list already has its header row, adapter and footer, so they are set up
		// with the first view only.
		boolean firstView = fragment_joinView == null;
		if (firstView) {
			fragment_joinView = inflater.inflate(R.layout.fragment_goods,
					container, false);
		}
		ViewUtils.inject(this, fragment_joinView);
		boolean haslogin = PreferenceHelper.readBoolean(this.getActivity(),
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
				false);
		if (haslogin) {
			userid = PreferenceHelper.readString(this.getActivity(),
					SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
		}
		// initPtr only posts its automatic refresh, so on the first view initView and initLoadMore
		// below run first and the adapter and footer exist when the refresh runnable uses them.
		initPtr();
		if (firstView) {
			initView();
			initLoadMore();
		}
		Button btn_gotop = (Button) fragment_joinView
				.findViewById(R.id.btn_gotop);
		btn_gotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Position 0 is the 1dp header row added in initView, so this scrolls to the very
				// top. initPtr then reinstalls the refresh handler and posts another automatic
				// refresh, which reloads page 1.
				list_goods.setSelection(0);
				initPtr();
			}
		});
		return fragment_joinView;
	}

	private void initLoadMore() {
		mFooterView = mLoadMoreListViewContainer.useDefaultFooterRe();
		mLoadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {

					@Override
					public void onLoadMore(LoadMoreContainer loadMoreContainer) {
						// after a failed load the same page is requested again
						if (!mLoadMoreListViewContainer.isLoadError()) {
							mPage++;
						}
						LogUtils.i("加载更多--->page:" + mPage);
						getData();
					}

				});
	}

	/**
	 * Builds a fresh PtrHeader and registers it as both header view and UI handler, then sets the
	 * handler that decides when a pull may start and what a refresh does. Horizontal moves do not
	 * start a pull.
	 */
	private void initPtr() {
		ptrHeader = new PtrHeader(getActivity());
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Passing list_goods rather than content means a pull starts only when the list
				// itself is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						list_goods, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// After 500 ms the footer is hidden and the old rows are dropped before page 1 is
				// requested, so the list shows only fresh data.
				frame.postDelayed(new Runnable() {

					@Override
					public void run() {
						mFooterView.setVisibility(View.GONE);
						joinAllAdapter.removeAll();
						mPage = 1;
						getData();
						// The header is closed here, right after getData is called, not from the
						// request listener.
						ptr_view.refreshComplete();
					}
				}, 500);
			}
		});
		ptr_view.postDelayed(new Runnable() {

			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	/**
	 * Sends mPage as a decimal string, e.g. page 2 becomes "2", with user_id in the map. Each call
	 * gets a new listener instance.
	 */
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", userid);
		RequestTask.getInstance().doJoinRecordAll(this.getActivity(),
				mPage + "", map, new onRequestListener());
	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// A failure marks the load-more failed, so the next load-more asks for the same page
			// again.
			mLoadMoreListViewContainer.loadMoreError(0, error);
		}

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData;
			boolean mIsEmpty = false;
			boolean mHasMore = false;
			jsonData = JsonData.create(response);
			JsonData AllData = jsonData.optJson("all_record");
			int now_time= jsonData.optInt("now_time");
			if (jsonData != null && jsonData.length() > 0) {
				// a full page has 8 records, so more may follow
				if (AllData.length() == 8) {
					mHasMore = true;
				}else{
					mIsEmpty = false;
					mHasMore = false;
				}
				if (AllData != null && AllData.length() > 0) {
					for (int i = 0; i < AllData.length(); i++) {
						JsonData itemData = AllData.optJson(i);
						// Status 0, and any status other than 1, builds the same participation row
						// tagged "1" from buy counts and price.
						if(itemData.optInt("status")==0){
							String my_join = itemData.optString("my_buy_count");
							String name = itemData.optString("name");
							String joinNeed = itemData.optString("price");
							String url = itemData.optString("pic");
							String gp_id = itemData.optString("gp_id");
							String title = itemData.optString("phase");
							String all_buy_count = itemData.optString("all_buy_count");
							JoinRecordAll joinRecordAll =new JoinRecordAll(title, url, all_buy_count,
									name,joinNeed, gp_id,
									my_join, "1",0);
							joinAllAdapter.append(joinRecordAll);
						}else if(itemData.optInt("status")==1){
							String url = itemData.optString("pic");
							String gp_id = itemData.optString("gp_id");
							String title = itemData.optString("phase");
							String time = itemData.optString("announceOn");
							int oldtime = itemData.optInt("unix_announceOn");
							String winner_id = itemData.optString("winner_id");
							String winner_phone = itemData.optString("winner_phone");
							String name=itemData.optString("name");
							String lucky_num = itemData.optString("lucky_number");
							int winner_buy_count = itemData.optInt("winner_buy_count");
							JoinRecordAll joinRecordAll = new JoinRecordAll(url, gp_id, title, time, winner_id,winner_phone,
									userid,name, "2", lucky_num,oldtime,now_time,winner_buy_count);
							joinAllAdapter.append(joinRecordAll);
						}else{
							String my_join = itemData.optString("my_buy_count");
							String name = itemData.optString("name");
							String joinNeed = itemData.optString("price");
							String url = itemData.optString("pic");
							String gp_id = itemData.optString("gp_id");
							String title = itemData.optString("phase");
							String all_buy_count = itemData.optString("all_buy_count");
							JoinRecordAll joinRecordAll =new JoinRecordAll(title, url, all_buy_count,
									name,joinNeed, gp_id,
									my_join, "1",0);
							joinAllAdapter.append(joinRecordAll);
						}
						
					}
				}

			}
			// mIsEmpty stays false on every path here, so mHasMore alone decides the footer. 8
			// rows gives (false, true) and allows another load-more, while 3 rows gives (false,
			// false).
			mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
		}
	}

	private void initView() {
		joinAllAdapter = new ListViewDataAdapter<JoinRecordAll>();
		joinAllAdapter.setViewHolderClass(this, JoinRecordAllHolder.class);
		TextView mHolderPlace = new TextView(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) ScreenUtils.dpToPx(getActivity(), 1));
		mHolderPlace.setLayoutParams(layoutParams);
		mHolderPlace.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// The header goes in before setAdapter, which ListView requires on older platform
		// versions. It also takes list position 0, shifting adapter rows by one.
		list_goods.addHeaderView(mHolderPlace);
		list_goods.setAdapter(joinAllAdapter);
	}

	/**
	 * Both overrides only call super. The cached root view outlives onDestroyView and is reused by
	 * the next onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
