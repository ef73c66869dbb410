/*
 * Shows a paged list of goods of type "3" from RequestTask.getAllGoods, with pull-to-refresh on
 * ptr_view and load-more paging on mLoadMoreListViewContainer. A refresh, started by the
 * autoRefresh that initPtr schedules, clears the adapter, resets mPage to 1 and requests again,
 * while a load-more moves mPage on and asks for the next page. Both kinds of request end in
 * onRequestListener, which appends the parsed items to goodsAdapter and tells the container
 * whether more pages may follow. initView and initLoadMore must have run before a refresh fires,
 * because its runnable uses goodsAdapter and mFooterView. Tapping an item opens
 * GoodsDetailActivity with that item's gp_id.
 */
package cn.prilatec.kuxi.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.GoodsDetailActivity;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.entity.GoodsEnity;
import cn.prilatec.kuxi.holder.GoodsCamarHolder;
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

import java.util.ArrayList;
import java.util.List;

public class GoodsFragmentCammer extends Fragment {

	private List<GoodsEnity> mGoodsList;
	private ListViewDataAdapter<GoodsEnity> goodsAdapter;
	@ViewInject(R.id.list_goods)
	private ListView list_goods;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;

	private LoadMoreDefaultFooterView mFooterView;
	/**
	 * Page number sent with each request. It starts at 1, goes back to 1 on every refresh, and
	 * rises by one per load-more unless the last load failed, so after two successful load-mores
	 * it is 3.
	 */
	private int mPage = 1;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;

	private PtrHeader ptrHeader;
	
	Boolean haslog;
	private String userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached and reused on later onCreateView calls. Injection and the
		// refresh handler are still redone every time.
		// A reused view's list already has its header row, adapter and footer, so they are set up
		// with the first view only.
		boolean firstView = fragment_goods_view == null;
		if (firstView) {
			fragment_goods_view = inflater.inflate(R.layout.fragment_goods,
					container, false);
		}
		mGoodsList = new ArrayList<GoodsEnity>();
		ViewUtils.inject(this, fragment_goods_view);
		if (firstView) {
			initView();
		}
		initPtr();
		if (firstView) {
			initLoadMore();
		}
		// Login state comes from the app's shared preferences. When the user is not logged in,
		// userid is not read and keeps its earlier value, which is null on the first view.
		haslog = PreferenceHelper.readBoolean(getActivity(),
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
				false);
		if(haslog){
			userid = PreferenceHelper.readString(getActivity(),
					SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID,
					"");
		}
		
		
		// The button jumps the list to its first row and also calls initPtr, which schedules an
		// auto refresh, so the list reloads from page 1.
		Button btn_gotop = (Button) fragment_goods_view.findViewById(R.id.btn_gotop);
		btn_gotop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				list_goods.setSelection(0);
				initPtr();
			}
		});
		return fragment_goods_view;

	}

	View fragment_goods_view;

	/**
	 * Only calls super and leaves fragment_goods_view set, so the next onCreateView skips
	 * inflation and the one-time setup.
	 */
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Asks for page mPage of goods type "3", sending the page as a string (mPage 2 becomes "2"). A
	 * fresh onRequestListener handles each reply and appends to whatever the adapter already
	 * holds.
	 */
	private void getData() {
		RequestTask.getInstance().getAllGoods(getActivity(), mPage + "", "3",
				new onRequestListener());
	}

	private void initLoadMore() {
		mFooterView = mLoadMoreListViewContainer.useDefaultFooterRe();
		mLoadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {
					public void onLoadMore(LoadMoreContainer loadMoreContainer) {
						// If fetching page 3 failed, mPage stays 3 here, so page 3 is requested
						// again rather than page 4.
						if (!mLoadMoreListViewContainer.isLoadError()) {
							mPage++;
						}
						LogUtils.i("加载更多--->page:" + mPage);
						getData();
					}
				});
	}

	/**
	 * Each call makes a new PtrHeader, registers it as header and UI handler, replaces the
	 * PtrHandler and posts an auto refresh. Every caller (onCreateView, onResume and the top
	 * button) therefore ends in a reload from page 1.
	 */
	private void initPtr() {
		ptrHeader = new PtrHeader(getActivity());
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {
			// 下拉刷新
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Items stay visible for 500 ms until this runs. mPage is reset before getData so
				// the reload starts at page 1.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mFooterView.setVisibility(View.GONE);
						goodsAdapter.removeAll();
						mPage = 1;
						getData();
					}
				}, 500);
			}

			// 是否允许刷新
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pulling is allowed only when list_goods itself can't scroll further up. The
				// content argument is not used.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						list_goods, header);
			}
		});
		// Together with the 500 ms wait in onRefreshBegin, getData runs about 600 ms after
		// initPtr.
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);

	}

	/**
	 * The 1 dp blank TextView is added as a header before setAdapter, so it is the list's first
	 * row and the goods rows follow it.
	 */
	private void initView() {
		// 商品list adapter
		goodsAdapter = new ListViewDataAdapter<GoodsEnity>();
		goodsAdapter.setViewHolderClass(this, GoodsCamarHolder.class);
		TextView mHolderPlace = new TextView(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) ScreenUtils.dpToPx(getActivity(), 1));
		mHolderPlace.setLayoutParams(layoutParams);
		list_goods.addHeaderView(mHolderPlace);
		// The listener is registered through a static setter on GoodsCamarHolder, not on this
		// adapter. Only the item's gp_id is passed on, under the key "gp_id".
		GoodsCamarHolder.setOnListItemSelectListener(new OnListItemSelectListener<GoodsEnity>() {

			@Override
			public void onlistItemSelect(int position, GoodsEnity itemData) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("gp_id", itemData.getGp_id());
				intent.putExtras(bundle);
				intent.setClass(getActivity(), GoodsDetailActivity.class);
				startActivity(intent);

			}
		});
		list_goods.setAdapter(goodsAdapter);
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
			ptr_view.refreshComplete();
			boolean mIsEmpty = false;
			boolean mHasMore = false;
			// If the reply does not parse to a non-empty object, both flags stay false and the
			// container is told that no more pages follow.
			JsonData jsonData = JsonData.create(response);
			if (jsonData != null && jsonData.length() > 0) {
				data = jsonData.optJson("goods");
				if (data.length() > 0) {
					// A full page is 8 items. Exactly 8 means more may follow, and fewer marks
					// the last page. More than 8 leaves mHasMore false.
					if (data.length() == 8) {

						mHasMore = true;
					} else if (data.length() < 8) {
						mIsEmpty = false;
						mHasMore = false;
					}
					// Fields are mapped as follows: buy_count to join count, phase to title, name
					// to goods name and price to total needed. The items are appended in the order
					// received.
					for (int i = 0; i < data.length(); i++) {
						JsonData itemData = data.optJson(i);
						String join_count = itemData.optString("buy_count");
						String title = itemData.optString("phase");
						String goods = itemData.optString("name");
						String allNeed = itemData.optString("price");
						String gp_id = itemData.optString("gp_id");
						String goods_id = itemData.optString("goods_id");
						String pic = itemData.optString("pic");
						GoodsEnity goodsEnity = new GoodsEnity(title, goods,
								allNeed, join_count, pic, goods_id, gp_id);
						goodsAdapter.append(goodsEnity);
					}
					
				} else {
					mIsEmpty = true;
					mHasMore = false;
				}

			}
			// Reached for every response, so a null or empty one ends paging too.
			mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);

		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

	}

	private JsonData data;

	@Override
	public void onResume() {
		// On first display both onCreateView and onResume call initPtr, so two auto refreshes are
		// posted. Each later resume reloads from page 1.
		super.onResume();
		initPtr();
	}

}
