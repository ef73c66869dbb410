/*
 * Shows the user's announced records as a paged list with pull-to-refresh and load-more, and opens
 * a detail screen when a row is tapped. onCreateView reads the user id from shared preferences and
 * calls initPtr, whose automatic refresh clears the adapter, resets mPage to 1 and calls getData.
 * Load-more raises mPage and calls getData again. onRequestListener turns each response's
 * announced_record array into AlreadyPublicEntity rows and closes the refresh header on both
 * success and failure.
 */
package cn.prilatec.kuxi.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.JoinDetailActivity;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.entity.AlreadyPublicEntity;
import cn.prilatec.kuxi.holder.AlreadyPublicHorlder;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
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

public class JoinRecordFragmentAlready extends Fragment {
	@ViewInject(R.id.list_goods)
	private ListView list_goods;
	/**
	 * Built once in initView. onDone appends each page's rows, and a refresh empties it before
	 * reloading page 1.
	 */
	private ListViewDataAdapter<AlreadyPublicEntity> AlreadyPublicAdapter;
	LoadMoreDefaultFooterView mFooterView;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	private PtrHeader ptrHeader;
	/**
	 * 1-based page sent to the server. A refresh sets it to 1, each load-more after a success adds
	 * one, and a load-more after an error reuses it.
	 */
	private int mPage = 1;
	/**
	 * Set only when the login flag is true. It is also copied into every row built by onDone.
	 */
	String userid;
	View fragment_joinView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused, but injection and the refresh setup repeat on each
		// onCreateView call.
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
		// below run before the refresh runnable clears the adapter and hides the footer.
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
				// Scrolls to the 1dp header row at position 0, then reinstalls the refresh handler
				// and posts another automatic refresh of page 1.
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
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull is allowed only when list_goods itself is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						list_goods, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// After 500 ms the footer is hidden, old rows are removed and page 1 is requested.
				// The header stays open until the listener calls refreshComplete.
				frame.postDelayed(new Runnable() {

					@Override
					public void run() {
						mFooterView.setVisibility(View.GONE);
						AlreadyPublicAdapter.removeAll();
						mPage = 1;
						getData();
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
	 * Requests page mPage as a string, e.g. "1" after a refresh, with user_id in the map. A new
	 * listener instance handles each response.
	 */
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", userid);
		RequestTask.getInstance().doAlreadyPublic(this.getActivity(),
				mPage + "", map, new onRequestListener());
	}

	private void initView() {
		AlreadyPublicAdapter = new ListViewDataAdapter<AlreadyPublicEntity>();
		AlreadyPublicAdapter.setViewHolderClass(this,
				AlreadyPublicHorlder.class);
		TextView mHolderPlace = new TextView(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) ScreenUtils.dpToPx(getActivity(), 1));
		mHolderPlace.setLayoutParams(layoutParams);
		mHolderPlace.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// The header goes in before setAdapter, which older ListView versions require.
		list_goods.addHeaderView(mHolderPlace);
		list_goods.setAdapter(AlreadyPublicAdapter);
		// The listener is set through the holder class, not an adapter instance. A tap opens
		// JoinDetailActivity with the row's gp_id and winner id as extras.
		AlreadyPublicHorlder
				.setOnListItemSelectListener(new OnListItemSelectListener<AlreadyPublicEntity>() {

					@Override
					public void onlistItemSelect(int position,
							AlreadyPublicEntity itemData) {
						Intent intent = new Intent(getActivity(),
								JoinDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("gp_id", itemData.getGp_id());
						bundle.putString("win_id", itemData.getWinner_id());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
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

	private class onRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// A failure ends the refresh header and marks the load-more failed, so the next
			// load-more asks for the same page again.
			ptr_view.refreshComplete();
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
			// When the response is missing or empty, loadMoreFinish is skipped and only the
			// refresh header is closed below.
			if (jsonData != null && jsonData.length() > 0) {
				JsonData data = jsonData.optJson("announced_record");
				int now_time = jsonData.optInt("now_time");
				// Worked case: 8 rows sets mHasMore and allows another load-more, and 5 rows
				// finishes with (false, false). More than 8 matches neither branch and leaves both
				// false.
				if (data.length() > 0) {
					// a full page has 8 records, so more may follow
					if(data.length()==8){
						mHasMore=true;
					}else if(data.length()<8){
						mIsEmpty = false;
						mHasMore = false;
					}
					if (data != null && data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							JsonData itemData = data.optJson(i);
							String url = itemData.optString("pic");
							String gp_id = itemData.optString("gp_id");
							String title = itemData.optString("phase");
							String time = itemData.optString("announceOn");
							int oldtime = itemData.optInt("unix_announceOn");
							String winner_id = itemData.optString("winner_id");
							String winner_phone = itemData.optString("winner_phone");
							int winner_buy_count = itemData.optInt("winner_buy_count");
							String goodsName = itemData.optString("name");
							String lucky_num = itemData.optString("lucky_number");
							Log.e("now_time-old_time",now_time+"==="+oldtime);
							// Each row gets the response-wide now_time beside its own unix
							// announce time, plus the current userid.
							AlreadyPublicEntity alreadyPublicEntity = new AlreadyPublicEntity(
									url, gp_id, title, time, winner_id,winner_phone,userid,
									goodsName,lucky_num,oldtime,now_time,winner_buy_count);
							AlreadyPublicAdapter.append(alreadyPublicEntity);
						}
					}else{
						mIsEmpty = true;
						mHasMore = false;
					}
					mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
				} else {
					// An empty page ends paging.
					mLoadMoreListViewContainer.loadMoreFinish(true, false);
				}

			}
			// Runs for every response that reaches onDone, so the header opened by a pull or an
			// automatic refresh closes once the response is handled.
			ptr_view.refreshComplete();
		}
	}
}
