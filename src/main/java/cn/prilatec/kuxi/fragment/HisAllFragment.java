/*
 * Shows the history-record list for a user whose id comes from the hosting activity's "win_id"
 * intent extra, which is read only when the stored login flag is set. A pull-to-refresh clears the
 * adapter, resets mPage to 1 and fetches page 1. Reaching the end of the list fetches the next
 * page, and onRequestListener appends each returned row to the shared adapter. initPtr runs on
 * view creation, on every resume and from the go-to-top button; each run installs a new header and
 * schedules an automatic refresh 100 ms later. The view, adapter and footer are built once and
 * kept when the view is recreated.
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
import cn.prilatec.kuxi.activity.BaseActivity;
import cn.prilatec.kuxi.activity.GoodsDetailActivity;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.entity.JoinRecordEntity;
import cn.prilatec.kuxi.holder.JoinRecordHolder;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ScreenUtils;
import com.xdroid.common.utils.ToastUtils;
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

public class HisAllFragment extends Fragment {
	// 参与记录列表适配器
	private ListViewDataAdapter<JoinRecordEntity> joinrecordAdapter;

	// 下拉刷新
	@ViewInject(R.id.list_goods)
	private ListView list_goods;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;

	// 上拉加载更多
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;

	/**
	 * Footer returned by useDefaultFooterRe in initLoadMore; the refresh callback hides it before
	 * reloading page 1.
	 */
	LoadMoreDefaultFooterView mFooterView;

	// ptrHeader
	private PtrHeader ptrHeader;

	// 当前页
	private int mPage = 1;
	/**
	 * Id sent with every history request. It is set only when logged in; otherwise it keeps its
	 * earlier value, which is null before any logged-in read.
	 */
	String user_id;

	// Fragment当前界面
	View fragment_joinView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once and kept, so a recreated view reuses it. Injection still runs
		// every time to rebind the fields.
		// A reused view's list already has its header row, adapter and footer, so they are set up
		// with the first view only.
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
			user_id = getActivity().getIntent().getStringExtra("win_id");
		}

		// Runs before initView on the first view, because the refresh it schedules reaches the
		// adapter and footer only after the 100 ms and 500 ms posted delays.
		initPtr();

		if (firstView) {
			initView();
			initLoadMore();
		}
		// The go-to-top button jumps to the first row and calls initPtr again, which schedules a
		// fresh reload of page 1.
		Button btn_gotop = (Button) fragment_joinView
				.findViewById(R.id.btn_gotop);
		btn_gotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				list_goods.setSelection(0);
				initPtr();
			}
		});
		return fragment_joinView;
	}

	/**
	 * After a failed load, isLoadError is true, so mPage is not raised and getData asks for the
	 * same page again. After a success the next page is requested, e.g. page 2 follows page 1.
	 */
	private void initLoadMore() {

		mFooterView = mLoadMoreListViewContainer
				.useDefaultFooterRe();
		mLoadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {
					@Override
					public void onLoadMore(
							LoadMoreContainer loadMoreContainer) {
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

			/**
			 * 刷新开始时回调
			 * 
			 * @param frame
			 */
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// Clearing the adapter before asking for page 1 makes the new rows replace the old
				// list rather than follow it.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 隐藏底部加载视图，从第一页重新加载
						mFooterView.setVisibility(View.GONE);
						joinrecordAdapter.removeAll();
						mPage = 1;
						getData();
					}
				}, 500);
			}

			/**
			 * 是否可以刷新
			 * 
			 * @param frame
			 * @param content
			 * @param header
			 */
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only while list_goods itself can no longer scroll up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						list_goods, header);
			}
		});

		// 主动刷新一次
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	// 用户参与记录接口
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user_id);
		// The page goes out as a string, e.g. "3". The listener only appends, so a caller that
		// wants page 1 alone must clear the adapter first.
		RequestTask.getInstance().getHistoryRecord(((BaseActivity) getActivity()), user_id,
				mPage + "", new onRequestListener());
	}

	// 初始化列表
	private void initView() {
		joinrecordAdapter = new ListViewDataAdapter<JoinRecordEntity>();
		joinrecordAdapter.setViewHolderClass(this, JoinRecordHolder.class);

		// A 1 dp white TextView is added as a list header before setAdapter, which older Android
		// versions require for header views. It shifts ListView positions by one relative to the
		// adapter.
		TextView mHolderPlace = new TextView(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) ScreenUtils.dpToPx(getActivity(), 1));
		mHolderPlace.setLayoutParams(layoutParams);
		mHolderPlace.setBackgroundColor(Color.parseColor("#FFFFFF"));
		list_goods.addHeaderView(mHolderPlace);

		list_goods.setAdapter(joinrecordAdapter);
		// The listener is registered through a static call on JoinRecordHolder. A row with a
		// non-empty gp_id opens GoodsDetailActivity with it under "gp_id"; a row without one shows
		// a toast instead.
		JoinRecordHolder.setOnListItemSelectListener(new OnListItemSelectListener<JoinRecordEntity>() {
			@Override
			public void onlistItemSelect(int position, JoinRecordEntity itemData) {
				if (itemData.getGp_id() != null && itemData.getGp_id().length() > 0) {
					Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("gp_id", itemData.getGp_id());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					ToastUtils.show(getActivity(), "没有下一期");
				}
			}

		});
	}

	// 回调接口数据解析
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
			Log.e("onDone==", "done...");
			super.onDone(request, response, dataType);
			boolean mIsEmpty = false;
			boolean mHasMore = false;

			// The top level carries the rows under "winner_buy_record", the winning user's id
			// under "win_user_id" and the server time "now_time", which every row entity receives.
			JsonData jsonData = JsonData.create(response);
			JsonData AllData = jsonData.optJson("winner_buy_record");
			String win_user_id = jsonData.optString("win_user_id");
			int now_time = jsonData.optInt("now_time");

			// A response with no top-level keys appends nothing and leaves mHasMore false, yet
			// still finishes load-more and refresh below.
			if (jsonData != null && jsonData.length() > 0) {
				// A page of exactly 8 rows counts as full, so more are expected. With 8 rows
				// hasMore is true; any other count is the last page. A final page of exactly 8 rows
				// costs one extra request.
				if (AllData.length() == 8) {
					mHasMore = true;
				} else {
					mIsEmpty = false;
					mHasMore = false;
				}

				if (AllData != null && AllData.length() > 0) {
					// 假如这一条的winner_id跟win_user_id相同
					JsonData itemData;
					for (int i = 0; i < AllData.length(); i++) {
						itemData = AllData.optJson(i);
						String winner_id = itemData.optString("winner_id");
						// Rows whose winner_id matches win_user_id get the eleven-argument entity
						// with their own lucky_number and buy_count. Other rows get the
						// fourteen-argument entity, with lucky_number fixed to "1", all_buy_count
						// in the first and ninth places, and buy_count near the end.
						if (winner_id.equals(win_user_id)) {

							String buy_count = itemData.optString("buy_count");
							String name = itemData.optString("name");
							String title = itemData.optString("phase");
							String time = itemData.optString("announceOn");
							String gp_id = itemData.optString("current_gp_id");
							int unix_time = itemData
									.optInt("unix_announceOn");
							String lucky_number = itemData
									.optString("lucky_number");
							String win_phone = itemData
									.optString("winner_phone");
							String pic = itemData.optString("pic");
							JoinRecordEntity joinRecordEntity = new JoinRecordEntity(
									buy_count, name, title, winner_id, time,
									lucky_number, pic, unix_time, now_time,
									gp_id, win_phone);
							Log.e("award_unix_time===", unix_time + "");
							Log.e("award_now_time===", now_time + "");
							joinrecordAdapter.append(joinRecordEntity);

							// 假如跟win_user_id不相同

						} else {

							String buy_count = itemData.optString("buy_count");
							String all_buy_count = itemData
									.optString("all_buy_count");
							String price = itemData.optString("price");
							String name = itemData.optString("name");
							String title = itemData.optString("phase");
							String time = itemData.optString("announceOn");
							String gp_id = itemData.optString("current_gp_id");
							int unix_time = itemData
									.optInt("unix_announceOn");
							String lucky_number = "1";
							String pic = itemData.optString("pic");
							String win_phone = itemData
									.optString("winner_phone");
							JoinRecordEntity joinRecordEntity = new JoinRecordEntity(
									all_buy_count, name, title, winner_id,
									time, lucky_number, pic, price, all_buy_count,
									unix_time, now_time, gp_id, buy_count,
									win_phone);
							Log.e("unix_time===", unix_time + "");
							Log.e("now_time===", now_time + "");
							joinrecordAdapter.append(joinRecordEntity);
						}

					}

				}

			}

			// mIsEmpty is never set true in this method, so only mHasMore decides whether the
			// footer offers another page. refreshComplete then closes the header opened by a pull
			// or by autoRefresh.
			mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
			ptr_view.refreshComplete();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reruns initPtr, so coming back to this screen reloads the list from page 1.
		initPtr();
	}
}
