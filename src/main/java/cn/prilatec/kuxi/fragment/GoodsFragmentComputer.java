/*
 * Shows a paged goods list with pull-to-refresh and load-more. getData sends mPage and the type to
 * RequestTask.getAllGoods, and onRequestListener appends the parsed items to goodsAdapter and
 * reports to the load-more container whether more pages may follow. Refresh runs through initPtr:
 * a posted autoRefresh leads to onRefreshBegin, which clears the adapter, resets mPage to 1 and
 * requests again, while load-more advances mPage. initView and initLoadMore must run before the
 * first refresh fires, since its runnable uses goodsAdapter and mFooterView. Selecting an item
 * opens GoodsDetailActivity with its gp_id.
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
import cn.prilatec.kuxi.entity.GoodsEnity;
import cn.prilatec.kuxi.holder.GoodsComputerHolder;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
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

/**
 * Same paged list flow as the other goods fragments, but it requests goods type "2".
 */
public class GoodsFragmentComputer extends Fragment {

	private ListViewDataAdapter<GoodsEnity> goodsAdapter;
	@ViewInject(R.id.list_goods)
	private ListView list_goods;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;

	private LoadMoreDefaultFooterView mFooterView;
	/**
	 * The page sent with the next request. It is reset to 1 by each refresh and advanced by
	 * load-more only after a successful load.
	 */
	private int mPage = 1;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;

	private PtrHeader ptrHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached across onCreateView calls. onDestroyView detaches it so it can be
		// attached again.
		// A reused view's list already has its header row, adapter and footer, so they are set up
		// with the first view only.
		boolean firstView = fragment_goods_view == null;
		if (firstView) {
			fragment_goods_view = inflater.inflate(R.layout.fragment_goods,
					container, false);
		}
		ViewUtils.inject(this, fragment_goods_view);
		if (firstView) {
			initView();
		}
		initPtr();
		if (firstView) {
			initLoadMore();
		}
		// Jumps to the first row and calls initPtr, which posts an auto refresh that reloads page
		// 1.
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

	/**
	 * Null until the first onCreateView inflates it, then reused for every later view.
	 */
	View fragment_goods_view;

	private void initLoadMore() {
		mFooterView = mLoadMoreListViewContainer.useDefaultFooterRe();
		mLoadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {
					public void onLoadMore(LoadMoreContainer loadMoreContainer) {
						// A failed page is not skipped: if page 2 failed, mPage stays 2 and page 2
						// is fetched again.
						if (!mLoadMoreListViewContainer.isLoadError()) {
							mPage++;
						}
						LogUtils.i("加载更多--->page:" + mPage);
						getData();
					}
				});
	}

	private void getData() {
		RequestTask.getInstance().getAllGoods(getActivity(), mPage + "", "2",
				new onRequestListener());
	}

	/**
	 * Every call builds a new header, replaces the handler and posts autoRefresh 100 ms later. The
	 * refresh runnable then waits 500 ms before clearing and loading.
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
				// Refresh is allowed only when list_goods is scrolled to its top.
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

	private void initView() {
		goodsAdapter = new ListViewDataAdapter<GoodsEnity>();
		goodsAdapter.setViewHolderClass(this, GoodsComputerHolder.class);
		TextView mHolderPlace = new TextView(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) ScreenUtils.dpToPx(getActivity(), 1));
		mHolderPlace.setLayoutParams(layoutParams);
		// The 1 dp header must be added before setAdapter, and it sits above every goods row.
		list_goods.addHeaderView(mHolderPlace);
		list_goods.setAdapter(goodsAdapter);
		// The select listener is set through a static method on GoodsComputerHolder. It forwards
		// only gp_id to the detail screen.
		GoodsComputerHolder
				.setOnListItemSelectListener(new OnListItemSelectListener<GoodsEnity>() {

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
			// Called for both refresh and load-more replies, so the refresh header is closed
			// either way.
			ptr_view.refreshComplete();
			boolean mIsEmpty = false;
			boolean mHasMore = false;
			JsonData jsonData = JsonData.create(response);
			if (jsonData != null && jsonData.length() > 0) {
				// A local array here, so nothing from the reply is kept after this method.
				JsonData data = jsonData.optJson("goods");

				if (data.length() > 0) {
					// A page of 8 items means another page may follow. Fewer than 8, for example
					// 5, marks the last page, and an empty array marks the list empty.
					if (data.length() == 8) {

						mHasMore = true;
					} else if (data.length() < 8) {
						mIsEmpty = false;
						mHasMore = false;
					}
					// Each JSON item becomes one GoodsEnity and is appended after the rows already
					// shown, in server order.
					for (int i = 0; i < data.length(); i++) {

						JsonData itemData = data.optJson(i);

						String join_count = itemData.optString("buy_count");
						String title = itemData.optString("phase");
						String goods = itemData.optString("name");
						String allNeed = itemData.optString("price");
						String pic = itemData.optString("pic");
						String gp_id = itemData.optString("gp_id");
						String goods_id = itemData.optString("goods_id");
						GoodsEnity goodsEnity = new GoodsEnity(title, goods,
								allNeed, join_count, pic, goods_id, gp_id);
						goodsAdapter.append(goodsEnity);
					}

				} else {
					mIsEmpty = true;
					mHasMore = false;
				}

			}
			// Reached for every response, so a null response ends paging too.
			mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);

		}
	}

	/**
	 * Needs the cached view to still have a parent ViewGroup when this runs.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) fragment_goods_view.getParent()).removeView(fragment_goods_view);
	}

	/**
	 * Each resume calls initPtr again, so the list reloads from page 1 every time the fragment
	 * resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initPtr();
	}

}
