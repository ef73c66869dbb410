/*
 * Shows the win records for a user whose id comes from the hosting activity's "win_id" intent
 * extra when the stored login flag is set. A pull-to-refresh clears the adapter and fetches page
 * 1. Reaching the end of the list raises mPage and fetches the next page, and onRequestListenerWin
 * appends every returned row to the shared adapter and stores the response's win_user_id in a
 * field. initPtr runs on view creation, on each resume and from the go-to-top button, and each run
 * schedules a reload of page 1. After a failed page, load-more asks for nothing more until the
 * next refresh.
 */
package cn.prilatec.kuxi.fragment;

import android.app.Fragment;
import android.content.Intent;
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

public class HisWinFragment extends Fragment {
	// 中奖记录列表适配器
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
	 * Footer returned by useDefaultFooterRe; the refresh callback hides it before reloading page
	 * 1.
	 */
	LoadMoreDefaultFooterView mFooterView;

	// ptrHeader
	private PtrHeader ptrHeader;

	// 当前页
	private int mPage = 1;
	/**
	 * Placed in the request map under "user_id". It stays null until a logged-in read sets it.
	 */
	String user_id;

	// Fragment当前界面
	View fragment_joinView;
	/**
	 * Overwritten by every completed response with its top-level "win_user_id".
	 */
	private String win_user_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once and kept, so a recreated view reuses it. Injection still
		// rebinds the fields each time.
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

		// Runs before initView on the first view, because the refresh it schedules touches the
		// adapter and footer only after the posted delays.
		initPtr();
		if (firstView) {
			initView();
			initLoadMore();
		}

		// The go-to-top button scrolls to the first row and calls initPtr again, which schedules a
		// reload of page 1.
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
	 * After a failure, isLoadError is true, so onLoadMore neither raises mPage nor requests. Only
	 * a pull-to-refresh, which resets mPage to 1, loads again. After a success, e.g. page 1, the
	 * next call asks for page 2.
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
							getData();
						}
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
				// Emptying the adapter before the page-1 request makes the reply replace the list
				// instead of extending it.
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
				// Refresh is allowed only while list_goods can no longer scroll up.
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

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user_id);
		// user_id travels inside the map alongside the page string, e.g. "2". When user_id is
		// null, the map holds a null value.
		RequestTask.getInstance().doWinRecord(((BaseActivity) getActivity()), mPage + "", map,
				new onRequestListenerWin());
	}

	// 初始化列表
	private void initView() {
		joinrecordAdapter = new ListViewDataAdapter<JoinRecordEntity>();
		joinrecordAdapter.setViewHolderClass(this, JoinRecordHolder.class);

		// A 1 dp white header row is added before setAdapter. It offsets ListView positions by one
		// against adapter positions.
		TextView mHolderPlace = new TextView(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) ScreenUtils.dpToPx(getActivity(), 1));
		mHolderPlace.setLayoutParams(layoutParams);
		mHolderPlace.setBackgroundColor(Color.parseColor("#FFFFFF"));
		list_goods.addHeaderView(mHolderPlace);

		list_goods.setAdapter(joinrecordAdapter);
		// Registered through a static call on JoinRecordHolder. Rows with a non-empty gp_id open
		// GoodsDetailActivity; rows without one show a toast.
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
	private class onRequestListenerWin extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// A failure ends the refresh header and marks the load-more failed. onLoadMore then
			// requests nothing, so only a refresh loads again.
			ptr_view.refreshComplete();
			mLoadMoreListViewContainer.loadMoreError(0, error);
		}
		public int more;
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			boolean mIsEmpty = false;
			boolean mHasMore = false;

			JsonData jsonData = JsonData.create(response);
			// Rows come from "my_win_record". win_user_id is stored in the field before any row is
			// read.
			JsonData AllData = jsonData.optJson("my_win_record");
			win_user_id = jsonData.optString("win_user_id");
			int now_time = jsonData.optInt("now_time");
			// now_time is read once from the top level of the response; each row's announce time
			// is read from the row.
			if (jsonData != null && jsonData.length() > 0) {

				// Exactly 8 rows set mHasMore; any other count ends paging. A final page of
				// exactly 8 rows therefore leads to one more request, which returns fewer.
				if (AllData.length() == 8) {
					mHasMore = true;
				} else {
					mIsEmpty = false;
					mHasMore = false;
				}

				if (AllData != null && AllData.length() > 0) {
					JsonData itemData;
					// Every row builds the same eleven-argument entity, taking the user's own
					// count from "my_buy_count" and the row's lucky_number.
					for (int i = 0; i < AllData.length(); i++) {
						itemData = AllData.optJson(i);
						String winner_id = itemData.optString("winner_id");
						String buy_count = itemData.optString("my_buy_count");
						String name = itemData.optString("name");
						String gp_id = itemData.optString("current_gp_id");
						String title = itemData.optString("phase");
						String time = itemData.optString("announceOn");
						int unix_time = itemData.optInt("unix_announceOn");
						String lucky_number = itemData.optString("lucky_number");
						String pic = itemData.optString("pic");
						String win_phone = itemData.optString("winner_phone");
						JoinRecordEntity joinRecordEntity = new JoinRecordEntity(
								buy_count, name, title, winner_id, time,
								lucky_number, pic, unix_time, now_time, gp_id,
								win_phone);
						joinrecordAdapter.append(joinRecordEntity);
					}
				}
			}

			// mIsEmpty stays false here, so only mHasMore tells the footer whether another page
			// exists. refreshComplete closes the header.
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
		// Every resume reruns initPtr, so returning to this screen reloads the records from page
		// 1.
		initPtr();
	}
}
