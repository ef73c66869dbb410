/*
 * Shows a paged list of the newest records fetched from the server, with pull-to-refresh and
 * load-more at the bottom. A refresh clears the adapter, resets mPage to 1 and calls getData; it
 * can come from a pull, from the automatic start after the view is set up, or from the go-top
 * button. Load-more raises mPage and calls getData again. Each request gets a new
 * OnRequestListener, which appends the parsed items to the shared adapter, tells the load-more
 * container whether another page may follow and ends the refresh indicator. mPage and the adapter
 * are the state these paths share.
 */
package cn.prilatec.kuxi.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.entity.NewWinnerEnity;
import cn.prilatec.kuxi.holder.NewWinnerHolder;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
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

/**
 * 最新是新中
 */
public class NewWinningFragment extends Fragment {
	/**
	 * Created once in initView and kept across view reuse; each refresh empties it and every
	 * response with items appends to it.
	 */
	private ListViewDataAdapter<NewWinnerEnity> newWinnerAdapter;
	@ViewInject(R.id.listView_winner)
	private ListView listView_win;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	LoadMoreDefaultFooterView mLoadView;

	View fragment_joinView;
	private PtrHeader ptrHeader;

	
	private String flag = null;// 最新是 还是 历史中
	/**
	 * 1-based page number sent with each request; refresh sets it back to 1 and load-more raises
	 * it before requesting.
	 */
	private  int  mPage = 1;
	/**
	 * Installs the default footer and the handler that asks for the next page when the container
	 * requests more.
	 */
	private void initLoadMore() {
		mLoadView=mLoadMoreListViewContainer.useDefaultFooterRe();
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				if(!mLoadMoreListViewContainer.isLoadError()){
					mPage = mPage + 1;
				}
				getData();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/**
		 * 防止重复填充
		 */
		// A reused view's list already has its adapter and footer, so they are set
		// up with the first view only.
		boolean firstView = fragment_joinView == null;
		if (firstView) {
			// The view is inflated once and reused. Injection and the refresh setup still run on
			// every call, so a new auto refresh is scheduled each time.
			fragment_joinView = inflater.inflate(R.layout.activity_winner,
					container, false);
		}

		ViewUtils.inject(this, fragment_joinView);
		if (firstView) {
			initView();
		}
		initPtr();
		if (firstView) {
			initLoadMore();
		}
		Button btn_gotop = (Button) fragment_joinView.findViewById(R.id.btn_gotop);
		btn_gotop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Jumps to the first row, then runs initPtr again, which schedules an auto
				// refresh, so the list reloads from page 1.
				listView_win.setSelection(0);
				initPtr();
			}
		});
		return fragment_joinView;
	}

	/**
	 * 获取最新是
	 */
	private void getData() {
		// The page is sent as a string, and a new listener per call keeps next_gp_id separate for
		// each response.
		RequestTask.getInstance().getNewestRecord(getActivity(),
				mPage + "", new OnRequestListener());
	}

	/**
	 * 刷新
	 */

	private void initPtr() {
		ptrHeader = new PtrHeader(getActivity());
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The clear and reload run 500 ms after the refresh begins, posted on the refresh
				// frame.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Clearing first makes page 1 replace the list instead of being appended
						// after the old rows.
						newWinnerAdapter.removeAll();
						mPage=1;
						getData();
					}
				}, 500);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Tests the list view rather than the passed content view, so a pull starts a
				// refresh only while the list shows its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView_win, header);
			}
		});
		// Starts a refresh 100 ms later, which loads page 1 through onRefreshBegin.
		ptr_view.postDelayed(new Runnable() {

			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);

	}

	/**
	 * 
	 * 绑定数据
	 */

	private void initView() {
		// 适配器
		newWinnerAdapter = new ListViewDataAdapter<NewWinnerEnity>();
		// Rows are built by NewWinnerHolder for each NewWinnerEnity the adapter holds.
		newWinnerAdapter.setViewHolderClass(this, NewWinnerHolder.class);
		listView_win.setAdapter(newWinnerAdapter);
	}

	/**
	 * 解析 服务器请求
	 */
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {
		private String next_gp_id;

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);

			// A null response shows a toast and leaves the list and the load-more state untouched;
			// the refresh indicator is still ended below.
			if (response != null) {
				JsonData data = jsonData.optJson("newest_record");
				// The server's now_time is read once per response and passed into each entity
				// alongside the item's own unix_announceOn.
				int nowtime = jsonData.optInt("now_time");
				boolean mIsEmpty =false , mHasMore =false;
				if (data.length() > 0) {

					// Pages hold 8 items: exactly 8 means another page may exist; any other
					// nonzero count, e.g. 5 or 9, leaves both flags false and ends load-more.
					if (data.length() == 8) {

						mHasMore = true;
					}else if(data.length()<8){

						mIsEmpty = false;
						mHasMore = false;
					}

					for (int i = 0; i < data.length(); i++) {

						JsonData itemData = data.optJson(i);
						String join_count = itemData.optString("buy_count");
						String title = itemData.optString("phase");
						String user = itemData.optString("phone");
						String goodsName = itemData.optString("name");
						int time = itemData.optInt("unix_announceOn");
						String annoutime = itemData.optString("announceOn");
						String luckNum = itemData.optString("lucky_number");
						String pic = itemData.optString("pic");
						String goods_id = itemData.optString("goods_id");
						// Each item overwrites this field, so after the loop it holds the last
						// item's value.
						next_gp_id = itemData.optString("next_gp_id");//当前期的下一期ID
						String gp_id = itemData.optString("gp_id");
						String price = itemData.optString("price");
						
						 NewWinnerEnity newWinnerEnity = new
							 NewWinnerEnity(join_count, title,
								   goodsName, user, time, nowtime, luckNum, pic,
							       goods_id,gp_id, price, next_gp_id, annoutime,
									"1");
						 // Items are appended in server order; the list is redrawn once after the
						 // loop by notifyDataSetChanged.
						 newWinnerAdapter.append(newWinnerEnity);

					}
				}else{
					// An empty array marks the list empty and stops further loading.
					mIsEmpty = true;
					mHasMore = false;
				}
				mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
				newWinnerAdapter.notifyDataSetChanged();
			} else {
				ToastUtils.show(getActivity(), "信息获取失败");
			}
			ptr_view.refreshComplete();

		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// A failure ends the refresh indicator and marks the load-more failed, so the next
			// load-more asks for the same page again.
			ptr_view.refreshComplete();
			mLoadMoreListViewContainer.loadMoreError(0, error);
		}

		@Override
		public void onRequestPrepare() {
			// Adds nothing to the adapter's default behaviour.
			super.onRequestPrepare();
		}



	}

}
