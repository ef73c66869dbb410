/*
 * Shows the goods list for request argument "1" with pull-to-refresh and paged loading, and opens
 * a detail screen when an item is tapped. A refresh, whether automatic from initPtr or pulled,
 * empties the adapter, resets mPage to 1 and calls getData. Each load-more raises mPage unless the
 * last load failed. onRequestListener turns the response's "goods" array into GoodsEnity rows,
 * including each item's description, and reports whether more pages follow. The inflated layout
 * outlives each view lifecycle, so setup is split into steps that run only once and steps that run
 * on every onCreateView.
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
import cn.prilatec.kuxi.activity.GoodsDetailActivity;
import cn.prilatec.kuxi.entity.GoodsEnity;
import cn.prilatec.kuxi.holder.GoodsHolder;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 手机商品
 * 
 */
public class GoodsFragmentPhone extends Fragment {
	

	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	@ViewInject(R.id.list_goods)
	private ListView list_goods;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	/**
	 * Footer returned by useDefaultFooterRe; it is hidden each time a refresh starts.
	 */
	LoadMoreDefaultFooterView mLoadView;
	
	private ListViewDataAdapter<GoodsEnity> goodsAdapter;
	private PtrHeader ptrHeader;
	/**
	 * Page sent with each request; a refresh sets it back to 1, and each load-more after a
	 * non-failed load raises it by one.
	 */
	private int mPage = 1;
	
	View fragment_goods_view;
	
	String id;
	List<GoodsEnity> mPhoneList;
	  /**
	   * Scratch fields filled inside onDone's loop; after a response they hold the last item's
	   * values.
	   */
	  String title,join_count,desc;
	  String goods;
	  String allNeed;
	  String gp_id,goods_id;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and kept in a field, so a later onCreateView call returns
		// the same view, which onDestroyView detaches from its parent.
		// A reused view's list already has its adapter and footer (and header row), so they are set
		// up with the first view only.
		boolean firstView = fragment_goods_view == null;
		if (firstView) {
			fragment_goods_view = inflater.inflate(R.layout.fragment_goods, container, false);
		}
		ViewUtils.inject(this, fragment_goods_view);
		mPhoneList = new ArrayList<GoodsEnity>();
		if (firstView) {
			initView();
		}
		// Called on every view creation, so each one schedules its own reload. initLoadMore after
		// it still runs before the footer is used, since the refresh acts only after 100 ms plus
		// 500 ms.
		initPtr();
		if (firstView) {
			initLoadMore();
		}
		Button btn_gotop=(Button)fragment_goods_view.findViewById(R.id.btn_gotop);
		btn_gotop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Jumps to the first row, then initPtr reloads from page 1.
				list_goods.setSelection(0);
				initPtr();
			}
		});
		return fragment_goods_view;
	}

	private void getData() {
		// Sends the current page as a string with the fixed argument "1". Each call gets a new
		// listener.
		RequestTask.getInstance().getAllGoods(getActivity(),
				String.valueOf(mPage), "1", new onRequestListener());
		
	}
	/**
	 * 加载更多
	 */
	private void initLoadMore() {
		mLoadView = mLoadMoreListViewContainer.useDefaultFooterRe();
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Example: page 4 fails; the error flag keeps mPage at 4, so the next load-more
				// repeats page 4 instead of skipping to 5.
				if (!mLoadMoreListViewContainer.isLoadError()) {
					mPage++;
				}
				LogUtils.i("加载更多--->page:" + mPage);
				getData();
			}

		});
	}
	/**
	 * 下拉刷新
	 */
	private void initPtr() {
		ptrHeader = new PtrHeader(getActivity());
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// mLoadView is hidden and goodsAdapter cleared only after 500 ms, so both must be
				// set by then.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mLoadView.setVisibility(View.GONE);
						goodsAdapter.removeAll();
						mPage = 1;
						getData();
					}
				}, 500);
				
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh is allowed only when the goods list is scrolled to its top.
				return PtrDefaultHandler
						.checkContentCanBePulledDown(frame, list_goods, header);
			}
		});
		// Deferred 100 ms so the frame is laid out before it pulls itself down.
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);
	}
	private void initView() {
		goodsAdapter = new ListViewDataAdapter<GoodsEnity>();
		goodsAdapter.setViewHolderClass(this, GoodsHolder.class);
		// A 1 dp white TextView sits above the goods as a header row.
		TextView mHolderPlace = new TextView(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) ScreenUtils.dpToPx(getActivity(), 1));
		mHolderPlace.setLayoutParams(layoutParams);
		mHolderPlace.setBackgroundColor(Color.parseColor("#FFFFFF"));
		list_goods.addHeaderView(mHolderPlace);
		list_goods.setAdapter(goodsAdapter);
		// Registered through a static setter on GoodsHolder. A tap opens GoodsDetailActivity with
		// the item's gp_id under "gp_id".
		GoodsHolder.setOnListItemSelectListener(new OnListItemSelectListener<GoodsEnity>() {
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
	
	/**
	 * 从hierachy中移除fragment
	 * 防止fragment多次添加
	 */
	@Override
	public void onDestroyView() {
		// Android will not add a view that still has a parent, so the kept view must be detached
		// before the next onCreateView returns it. getParent must be non-null here.
		super.onDestroyView();
		((ViewGroup)fragment_goods_view.getParent()).removeView(fragment_goods_view);
	}
	/**
	 * 监听商品列表返回
	 * 
	 */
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
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			boolean mIsEmpty = false;
			boolean mHasMore = false;
			// The header is released before parsing, for every response.
			ptr_view.refreshComplete();
			JsonData jsonData = JsonData.create(response);
			if (jsonData != null && jsonData.length() > 0) {
				JsonData data = jsonData.optJson("goods");
				// An empty "goods" array falls to the else branch, marking the list empty and
				// stopping paging.
				if (data.length() > 0) {
					//当前页数量等于限制的页数量 返回true
					if (data.length() == 8) {
						// A full page is taken to be 8 items. With exactly 8 more may follow, and
						// with 3 this is the last page. More than 8 matches neither branch and
						// leaves mHasMore false.
						mHasMore = true;
					}else if(data.length() < 8){
						mIsEmpty = false;
						mHasMore = false;
					}
					// Besides the keys the other goods list reads, each item's "description"
					// becomes GoodsEnity's eighth argument.
					for (int i = 0; i < data.length(); i++) {
						JsonData itemData = data.optJson(i);
						join_count = itemData.optString("buy_count");
				           title = itemData.optString("phase");
					  goods = itemData.optString("name");
					 allNeed = itemData.optString("price");
					 gp_id = itemData.optString("gp_id");
					 goods_id = itemData.optString("goods_id");
					 desc=itemData.optString("description");
					 String pic=itemData.optString("pic");
						GoodsEnity goodsEnity = new GoodsEnity(title, goods,
								allNeed, join_count, pic,goods_id,gp_id,desc);
						goodsAdapter.append(goodsEnity);
					}
				}else {
					mIsEmpty = true;
					mHasMore = false;
				}
			} 
			// Paging state is reported even when nothing was parsed.
			mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
			// The list is redrawn once, after all rows of the page are appended.
			goodsAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * fragment可见
	 */
	@Override
	public void onResume() {
		// Returning to the fragment re-runs initPtr, which reloads from page 1.
		super.onResume();
		initPtr();
	}
}
