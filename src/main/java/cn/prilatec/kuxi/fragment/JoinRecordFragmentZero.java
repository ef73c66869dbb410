/*
 * Shows all of the stored user's join records as a paged list with pull-to-refresh and load-more,
 * and builds one of two row kinds from each record's status. onCreateView reads the user id and
 * installs the refresh handler, whose delayed run clears joinAllAdapter, resets mPage to 1 and
 * calls getData. Load-more advances mPage unless the last load failed. getData sends the page and
 * user id through RequestTask. onRequestListener reads "all_record" and "now_time", appends one
 * JoinRecordAll per record and reports to the load-more container whether more pages remain. Rows
 * get no tap handler here.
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
import cn.prilatec.kuxi.holder.ZeroJoinRecordAllHolder;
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

public class JoinRecordFragmentZero extends Fragment {
	View fragment_joinView;
	private PtrHeader ptrHeader;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	
	@ViewInject(R.id.list_goods)
	private ListView list_goods;

	LoadMoreDefaultFooterView mFooterView;
	/**
	 * Page sent with each request: 1 after every refresh, raised by one for each successful
	 * load-more.
	 */
	private int mPage = 1;

	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;

	/**
	 * Created with the first view, cleared on refresh and appended to by the response listener.
	 */
	private ListViewDataAdapter<JoinRecordAll> joinAllAdapter;

	/**
	 * Null until the login flag is true; sent as "user_id" and copied into announced rows.
	 */
	String userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view's list already has its adapter and footer (and header row), so they are set
		// up with the first view only.
		boolean firstView = fragment_joinView == null;
		if (firstView) {
			fragment_joinView = inflater.inflate(R.layout.fragment_goods,
					container, false);
		}
		ViewUtils.inject(this, fragment_joinView);
		boolean haslogin = PreferenceHelper.readBoolean(getActivity(),
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
				false);
		if (haslogin) {
			userid = PreferenceHelper.readString(getActivity(),
					SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
		}
		// Runs on each view creation and, through its delayed autoRefresh, reloads from page 1.
		initPtr();
		if (firstView) {
			initView();
			initLoadMore();
		}
		Button btn_gotop=(Button)fragment_joinView.findViewById(R.id.btn_gotop);
		btn_gotop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrolls to the first row and re-runs initPtr, so a fresh page-1 load follows 100
				// ms later.
				list_goods.setSelection(0);
				initPtr();
				
			}
		});
		return fragment_joinView;
	}

	private void initLoadMore() {
		mFooterView = mLoadMoreListViewContainer.useDefaultFooterRe();
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {

				// Keeps the same page after a failure, so a failed page 3 is requested as 3 again.
				if (!mLoadMoreListViewContainer.isLoadError()) {
					mPage++;
				}
				LogUtils.i("加载更多--->page:" + mPage);
				getData();
			}
		});

	}

	private void initPtr() {
		ptrHeader = new PtrHeader(getActivity());
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// After 500 ms the footer is hidden, rows cleared and page 1 requested;
				// refreshComplete follows right after getData returns.
				frame.postDelayed(new Runnable() {

					@Override
					public void run() {
						mFooterView.setVisibility(View.GONE);
						joinAllAdapter.removeAll();
						 mPage = 1;
						getData();
						ptr_view.refreshComplete();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Refresh only starts when list_goods is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						list_goods, header);
			}

		});
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", userid);
		RequestTask.getInstance().doZeroJoinRecordAll(getActivity(),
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
			boolean mIsEmpty = false;
			boolean mHasMore = false;

			JsonData jsonData = JsonData.create(response);
			JsonData AllData=jsonData.optJson("all_record");
			// A single top-level time value, given to every announced row alongside that row's own
			// unix_announceOn.
			int now_time=jsonData.optInt("now_time");
			if (jsonData != null && jsonData.length() > 0) {
				// A page of exactly 8 records means more may follow; any other count, including 0,
				// stops paging.
				if (AllData.length() == 8) {
					mHasMore = true;
				} else{
					mIsEmpty = false;
					mHasMore = false;
				}
				if (AllData != null && AllData.length() > 0) {
					for (int i = 0; i < AllData.length(); i++) {
						JsonData itemData = AllData.optJson(i);
						// Status 0 builds a record with purchase counts and price, tagged "1".
						if (itemData.optInt("status")==0) {
							String my_join = itemData.optString("my_buy_count");
							String name = itemData.optString("name");
							String joinNeed = itemData.optString("price");
							String  url= itemData.optString("pic");
							String gp_id = itemData.optString("gp_id");
							String title = itemData.optString("phase");
							String all_buy_count = itemData.optString("all_buy_count");
							JoinRecordAll joinRecordAll=new JoinRecordAll(title,url,all_buy_count,name,joinNeed,gp_id,my_join,"1",0);
							joinAllAdapter.append(joinRecordAll);
						
						}else if (itemData.optInt("status")==1||itemData.optInt("status")==2) {
							String url= itemData.optString("pic");
							String gp_id = itemData.optString("gp_id");
							String title = itemData.optString("phase");
							String time = itemData.optString("announceOn");
							int oldtime = itemData.optInt("unix_announceOn");
							String  winner_id=itemData.optString("winner_id");
							String winner_phone=itemData.optString("winner_phone");
							String name = itemData.optString("name");
							String lucky_num = itemData.optString("lucky_number");
							int winner_buy_count=itemData.optInt("my_buy_count");
							JoinRecordAll joinRecordAll=new JoinRecordAll(url,gp_id,title,time,winner_id,winner_phone,userid,name,"2",lucky_num,oldtime,now_time,winner_buy_count);
							joinAllAdapter.append(joinRecordAll);
						}else{
							String my_join = itemData.optString("my_buy_count");
							String name = itemData.optString("name");
							String joinNeed = itemData.optString("price");
							String  url= itemData.optString("pic");
							String gp_id = itemData.optString("gp_id");
							String title = itemData.optString("phase");
							String all_buy_count = itemData.optString("all_buy_count");
							JoinRecordAll joinRecordAll=new JoinRecordAll(title,url,all_buy_count,name,joinNeed,gp_id,my_join,"1",0);
							joinAllAdapter.append(joinRecordAll);
						   }
						}

					
				} 

			} 
			// Runs for every response; an empty response leaves both flags false, which also stops
			// paging.
			mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);

		}
	}

	private void initView() {
		joinAllAdapter = new ListViewDataAdapter<JoinRecordAll>();
		joinAllAdapter.setViewHolderClass(this, ZeroJoinRecordAllHolder.class);
		// A 1 dp white header row that sits at list position 0, above the records.
		TextView mHolderPlace = new TextView(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) ScreenUtils.dpToPx(getActivity(), 1));
		mHolderPlace.setLayoutParams(layoutParams);
		mHolderPlace.setBackgroundColor(Color.parseColor("#FFFFFF"));
		list_goods.addHeaderView(mHolderPlace);
		list_goods.setAdapter(joinAllAdapter);

	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}


}
