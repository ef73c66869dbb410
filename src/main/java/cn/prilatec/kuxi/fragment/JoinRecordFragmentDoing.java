/*
 * Shows the ongoing join records for the user id stored in preferences, as a paged list with
 * pull-to-refresh and load-more. onCreateView reads the user id, installs the refresh handler and
 * schedules an automatic refresh. Each refresh clears goodsAdapter, resets mPage to 1 and calls
 * getData. Each load-more advances mPage unless the previous load failed, then calls getData.
 * getData sends the page, a fixed type and the user id through RequestTask; onRequestListener
 * appends the parsed entities and tells the load-more container whether more pages remain, and
 * tapping a row opens JoinDetailActivity with that row's fields.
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
import cn.prilatec.kuxi.activity.JoinDetailActivity;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.entity.JoinRecordDoingEntity;
import cn.prilatec.kuxi.holder.JoinRecordDoingHolder;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;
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

public class JoinRecordFragmentDoing extends Fragment {
	/**
	 * Root view kept across view recreations; it is null only until the first onCreateView.
	 */
	View fragment_joinView;
	private PtrHeader ptrHeader;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	LoadMoreDefaultFooterView mFooterView;
	@ViewInject(R.id.list_goods)
	private ListView list_goods;

	/**
	 * Page sent with each request: starts at 1, is set back to 1 by every refresh and is raised by
	 * one for each successful load-more.
	 */
	private int mPage = 1;

	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;

	/**
	 * Created once in initView; refresh empties it and the response listener appends to it, so
	 * rows from page 1 onward stay in order.
	 */
	private ListViewDataAdapter<JoinRecordDoingEntity> goodsAdapter;

	/**
	 * Stays null until the login flag is true; it is sent as "user_id" and handed to the detail
	 * screen.
	 */
	String userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept, so a recreated view reuses it while injection
		// and the refresh setup still run on every call.
		// A reused view's list already has its adapter and footer (and header row), so they are set
		// up with the first view only.
		boolean firstView = fragment_joinView == null;
		if (firstView) {
			fragment_joinView = inflater.inflate(R.layout.fragment_goods,
					container, false);
		}
		ViewUtils.inject(this, fragment_joinView);
		if (firstView) {
			initView();
		}
		// Read on every view creation, so a login made after the first view is picked up on the
		// next one; when the flag is false, userid keeps whatever value it already had.
		boolean haslogin = PreferenceHelper.readBoolean(getActivity(),
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
				false);
		if (haslogin) {
			userid = PreferenceHelper.readString(getActivity(),
					SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
		}
		// Also schedules an auto-refresh, so every view creation reloads from page 1.
		initPtr();
		if (firstView) {
			initLoadMore();
		}
		Button btn_gotop = (Button) fragment_joinView
				.findViewById(R.id.btn_gotop);
		btn_gotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps to the first row, then runs initPtr again, whose delayed autoRefresh
				// reloads the list from page 1.
				list_goods.setSelection(0);
				initPtr();

			}
		});
		return fragment_joinView;
	}

	private void initLoadMore() {
		// Footer kept so a refresh can hide it before reloading.
		mFooterView = mLoadMoreListViewContainer.useDefaultFooterRe();
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {

				// After a failed load the page is not advanced, so the retry asks for the same
				// page: if page 2 fails, the next load-more requests 2 again, not 3.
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
				// The reset and reload run 500 ms after the pull starts; refreshComplete is called
				// as soon as getData returns, separately from the response listener.
				frame.postDelayed(new Runnable() {

					@Override
					public void run() {
						mFooterView.setVisibility(View.GONE);
						goodsAdapter.removeAll();
						mPage = 1;
						getData();
						ptr_view.refreshComplete();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Pulling is allowed only when list_goods is scrolled to its top; the check uses
				// the list itself rather than the passed content view.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						list_goods, header);
			}

		});
		// Triggers onRefreshBegin 100 ms later without a pull, which loads the first page.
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
		// The same type value goes with every page request.
		String type = "2";
		RequestTask.getInstance().doJoinRecordDoing(getActivity(),
				mPage + "", type, map, new onRequestListener());

	}

	/**
	 * Parses "ongoing_record" from the response and appends one entity per item. An empty or
	 * missing array ends paging.
	 */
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
			// With a null or empty response, loadMoreFinish is not called and the load-more state
			// is left as it was.
			if (jsonData != null && jsonData.length() > 0) {
				JsonData data = jsonData.optJson("ongoing_record");
				if (data.length() > 0) {
					// The server's page size is taken as 8: a full page of 8 means more may
					// follow, while for example 5 items are shown and paging stops.
					if (data.length() == 8) {
						mHasMore = true;
					} else if (data.length() < 8) {
						mIsEmpty = false;
						mHasMore = false;
					}
					if (data != null && data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							JsonData itemData = data.optJson(i);
							String my_join = itemData.optString("my_buy_count");
							String name = itemData.optString("name");
							String joinNeed = itemData.optString("price");
							String pic = itemData.optString("pic");
							String gp_id = itemData.optString("gp_id");
							String title = itemData.optString("phase");
							String all_buy_count = itemData
									.optString("all_buy_count");
							JoinRecordDoingEntity joinRecordDoingEntity = new JoinRecordDoingEntity(
									title, pic, all_buy_count, name, joinNeed,
									gp_id, my_join);

							goodsAdapter.append(joinRecordDoingEntity);

						}
					} else {
						mIsEmpty = true;
						mHasMore = false;
					}
					// Reports the result of this page: not empty, with more pages only after a
					// full page of 8.
					mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
				} else {
					// An empty page ends paging.
					mLoadMoreListViewContainer.loadMoreFinish(true, false);
				}
			}

		}
	}

	private void initView() {
		goodsAdapter = new ListViewDataAdapter<JoinRecordDoingEntity>();
		goodsAdapter.setViewHolderClass(this, JoinRecordDoingHolder.class);
		// A 1 dp white row added as a list header, so it occupies list position 0 ahead of the
		// records.
		TextView mHolderPlace = new TextView(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) ScreenUtils.dpToPx(getActivity(), 1));
		mHolderPlace.setLayoutParams(layoutParams);
		mHolderPlace.setBackgroundColor(Color.parseColor("#FFFFFF"));
		list_goods.addHeaderView(mHolderPlace);
		list_goods.setAdapter(goodsAdapter);
		// The listener is set on the holder class rather than on one row; it passes the user id
		// and the tapped item's fields to JoinDetailActivity in a Bundle.
		JoinRecordDoingHolder
				.setOnListItemSelectListener(new OnListItemSelectListener<JoinRecordDoingEntity>() {

					@Override
					public void onlistItemSelect(int position, JoinRecordDoingEntity itemData) {
						Intent intent = new Intent(getActivity(),
								JoinDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("userId", userid);
						bundle.putString("gp_id", itemData.getGp_id());
						bundle.putString("title", itemData.getTitle());
						bundle.putString("goodsName", itemData.getGoodsName());
						bundle.putString("joinNeed", itemData.getJoinNeed());
						bundle.putString("joinCount", itemData.getJoinCount());
						bundle.putString("my_join", itemData.getMyJoinCount());
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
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
