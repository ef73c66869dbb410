/*
 * Shows the past draws for one goods id a page at a time, with the code treating 8 rows as a full
 * page. onRefresh clears the adapter, resets mPage to 1 and calls getData, which asks one of two
 * RequestTask calls for that page depending on key. onRequestListener.onDone turns each
 * winner_list item into an OldAnnounceEntity appended to the adapter, then stops the refresh
 * spinner. Reaching the last row of a full page while idle requests the next page, and a failed
 * request steps mPage back so the same page is asked for again.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.entity.OldAnnounceEntity;
import cn.prilatec.kuxi.holder.OldAnnounceHolder;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.widget.loadmore.LoadMoreContainer;
import com.xdroid.widget.loadmore.LoadMoreHandler;
import com.xdroid.widget.loadmore.LoadMoreListViewContainer;

public class OldAnnouncedActivity extends BaseActivity implements
		OnRefreshListener, OnScrollListener {
	@ViewInject(R.id.listView_old_announce)
	private ListView listView_old_announce;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	/**
	 * Page number starting at 1, sent as a string.
	 */
	private int mPage = 1;

	private SwipeRefreshLayout srf_old_annouced;
	private String goodsId;
	private String key;
	private ListViewDataAdapter<OldAnnounceEntity> oListViewDataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("往期揭晓", true);
		setContentView(R.layout.activity_old_announced);
		ViewUtils.inject(this);
		// Both extras are read before onRefresh because getData needs goodsId and key.
		goodsId = getTextFromBundle("goods_id");
		key=getTextFromBundle("key");
		srf_old_annouced = (SwipeRefreshLayout) findViewById(R.id.srf_old_annouced);
		srf_old_annouced.setOnRefreshListener(this);
		srf_old_annouced.setRefreshing(true);
		srf_old_annouced.setColorSchemeResources(R.color.old_announced_refresh);
		// onRefresh runs before initView, so the adapter is still null here and the null check in
		// onRefresh skips clearing it.
		onRefresh();
		initView();
		listView_old_announce.setOnScrollListener(this);
	}

	/**
	 * Adds the default footer; its handler asks for the next page unless the container reports a
	 * load error.
	 */
	private void initLoadMore() {
		mLoadMoreListViewContainer.useDefaultFooter();
		mLoadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {

					@Override
					public void onLoadMore(LoadMoreContainer loadMoreContainer) {
						if (!mLoadMoreListViewContainer.isLoadError()) {
							mPage++;
							getData();
						}

					}
				});
	}

	private void getData() {
		// key "0" requests the zero-series history and any other value the normal one; key must be
		// non-null.
		if (key.equals("0")) {
			RequestTask.getInstance().getZeroOldAnnounced(this, goodsId,
					mPage + "", new onRequestListener());
		}else {
			RequestTask.getInstance().getOldAnnounced(this, goodsId,
					mPage + "", new onRequestListener());
		}
		

	}

	private void initView() {
		oListViewDataAdapter = new ListViewDataAdapter<OldAnnounceEntity>();
		oListViewDataAdapter.setViewHolderClass(this, OldAnnounceHolder.class);
		listView_old_announce.setAdapter(oListViewDataAdapter);

	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {

			super.onDone(request, response, dataType);
			Boolean isloadmore = false;
			Boolean isLoadError = false;
			JsonData jsonData = JsonData.create(response);
			if (jsonData != null && jsonData.length() > 0) {
				JsonData data = jsonData.optJson("winner_list");
				// now_time is read once from the top level and passed into every entity of this
				// page, next to each item's own unix_announceOn.
				int now_time = jsonData.optInt("now_time");
				if (data.length() > 0) {
					// Exactly 8 items means a full page and possibly another one after it.
					if (data.length() == 8) {
						// 下一页还有数据
						isloadmore = true;
					} else if (data.length() < 8) {
						isloadmore = false;
						isLoadError = false;
					}
					for (int i = 0; i < data.length(); i++) {
						JsonData itemData = data.optJson(i);
						String title = itemData.optString("phase");
						String user_id=itemData.optString("winner_id");
						String time = itemData.optString("announceOn");
						int old_time = itemData.optInt("unix_announceOn");
						String lucky_number = itemData.optString("lucky_number");
						String name = itemData.optString("name");
						String phone = itemData.optString("phone");
						String buy_count = itemData.optString("buy_count");
						// The constructor takes phase, winner id, lucky number, name, phone and
						// buy count, then the announce text, its unix time and the server
						// now_time.
						OldAnnounceEntity oldAnnounceEntity = new OldAnnounceEntity(
								title,user_id, lucky_number, name, phone, buy_count,
								time, old_time, now_time);
						oListViewDataAdapter.append(oldAnnounceEntity);
					}
				}

			} else {
				ToastUtils.show(context, "message");
				isloadmore = true;
				isLoadError = false;
			}
			// The spinner is stopped on every onDone path, including an empty response.
			srf_old_annouced.setRefreshing(false);
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// A failure also stops the spinner, and mPage never drops below 1.
			srf_old_annouced.setRefreshing(false);
			// 翻页失败时退回页码，滑到底部时重新请求这一页
			if (mPage > 1) {
				mPage--;
			}
		}
	}

	@Override
	public void onRefresh() {
		// 请求网络或其他刷新，刷新后重新请求数据
		if (oListViewDataAdapter != null) {
			oListViewDataAdapter.removeAll();
		}
		mPage=1;
		getData();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动时不刷新
		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到顶部
			if (listView_old_announce.getFirstVisiblePosition() == 0) {
				srf_old_annouced.setEnabled(true);
			} else {
				srf_old_annouced.setEnabled(false);
			}

			// On page 2, the trigger is index 2×8−1 = 15, the last row of a full second page. If a
			// page came back with fewer than 8 rows, that index is never reached, so no further
			// page is requested.
			if (listView_old_announce.getLastVisiblePosition() == (mPage
					* 8 - 1)) {
				mPage++;
				getData();
			}
			break;
		// 手指拖动时
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Refreshing is blocked while the finger drags the list and while it flings.
			srf_old_annouced.setEnabled(false);
			break;
		// 惯性滑动时
		case OnScrollListener.SCROLL_STATE_FLING:
			srf_old_annouced.setEnabled(false);
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
