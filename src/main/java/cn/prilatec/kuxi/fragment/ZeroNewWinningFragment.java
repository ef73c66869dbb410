/*
 * Shows a paged list of the newest zero-prize winning records, with pull-to-refresh and load-more.
 * A refresh starts automatically 100 ms after initPtr and again from the top button. It waits 500
 * ms, empties newWinnerAdapter, resets mPage to 1 and requests that page. Reaching the end of the
 * list requests the next page. Both paths share mPage and newWinnerAdapter and end in
 * OnRequestListener, which appends the parsed rows, tells the load-more container whether more
 * pages may exist and closes the refresh header.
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
 * @description  所有新获奖纪录
 */
public class ZeroNewWinningFragment extends Fragment {
	
	/**
	 * Bound by ViewUtils.inject in onCreateView, so it is null until then; initView, the top
	 * button and the pull check all read it.
	 */
	@ViewInject(R.id.listView_winner)
	private ListView listView_win;
	View fragment_joinView;
	private ListViewDataAdapter<NewWinnerEnity> newWinnerAdapter;
	private PtrHeader ptrHeader;
	LoadMoreDefaultFooterView mLoadView;
	private String flag=null;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	/**
	 * 1-based page number, sent to the server as a string; a refresh resets it to 1 and each
	 * load-more step normally adds one.
	 */
	private int mPage = 1;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	/**
	 * Installs the default footer and the load-more handler. After a failed load the page is not
	 * advanced, so the same page is requested again; otherwise page 2, for example, becomes 3
	 * before getData runs.
	 */
	private void initLoadMore(){
		mLoadView=mLoadMoreListViewContainer.useDefaultFooterRe();
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				if(!mLoadMoreListViewContainer.isLoadError())
					mPage++;
				getData();
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused. Injection and the refresh setup still run again on
		// every call.
		// A reused view's list already has its adapter and footer, so they are set
		// up with the first view only.
		boolean firstView = fragment_joinView == null;
		if(firstView)
		fragment_joinView = inflater.inflate(R.layout.activity_winner, container, false);
		ViewUtils.inject(this,fragment_joinView);
		if (firstView) {
			initView();
		}
		initPtr();
		if (firstView) {
			initLoadMore();
		}
		// The top button jumps to the first row and runs initPtr again, whose delayed autoRefresh
		// reloads the list from page 1.
		Button btn_gotop = (Button) fragment_joinView.findViewById(R.id.btn_gotop);
		btn_gotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView_win.setSelection(0);
				initPtr();
			}
	});

		return fragment_joinView;
	}
	/**
	 * Requests whatever page mPage holds now; a new OnRequestListener receives the reply and
	 * appends to the current rows rather than replacing them.
	 */
	private void getData() {
		RequestTask.getInstance().getZeroNewestRecord(ZeroNewWinningFragment.this.getActivity(),mPage+""
				, new OnRequestListener());
	}
	/**
	 * Each call creates a new PtrHeader, registers it and the refresh handler again, then
	 * schedules autoRefresh 100 ms later, so every call leads to a reload from page 1.
	 */
	private void initPtr() {
		ptrHeader = new PtrHeader(getActivity());
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {

				// The list is cleared and the page reset only when the delayed task runs, so the
				// previous rows stay visible while the header animates.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
				        newWinnerAdapter.removeAll();
						mPage=1;
						getData();

					}
				}, 500);
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when listView_win is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView_win, header);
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
	 * Must run before the first refresh task fires, since that task and the response handler both
	 * use newWinnerAdapter.
	 */
	private  void initView(){
		newWinnerAdapter = new ListViewDataAdapter<NewWinnerEnity>();
		newWinnerAdapter.setViewHolderClass(this, NewWinnerHolder.class);
		listView_win.setAdapter(newWinnerAdapter);

	}
	/**
	 * Turns one page of the newest-record response into NewWinnerEnity rows.
	 */
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {

		/**
		 * Overwritten for each row, so after a page it holds the last row's next_gp_id.
		 */
		private String next_gp_id;

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			
			JsonData jsonData = JsonData.create(response);
			// A null response shows a failure toast and only closes the refresh header; the
			// load-more state is left as it was.
			if (response != null) {
				
				
				JsonData data = jsonData.optJson("newest_record");
				// The server time is read once per reply and stored in every row of the page,
				// alongside that row's own unix_announceOn.
				int nowtime = jsonData.optInt("now_time");//当前时间
				boolean mIsEmpty = false;//是否已无更多数据。 联网成功之后调用mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore)
				boolean mHasMore = false;//是否还有更多数据。 联网成功之后调用mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore)
				// A page of exactly 8 rows counts as full, so more may follow. For example, 8 rows
				// gives (false, true) to loadMoreFinish, 5 rows gives (false, false) and 0 rows
				// gives (true, false).
				if (data.length() > 0) {
					if (data.length() == 8)
						mHasMore = true;
					else if (data.length() < 8) {
						mIsEmpty = false;
						mHasMore = false;
						
					}
					for (int i = 0; i < data.length(); i++) {
						JsonData itemData = data.optJson(i);
						
						String join_count =itemData.optString("buy_count");//参与者人数
						String title = itemData.optString("phase");//标题
						String user = itemData.optString("phone");//获奖用户
						String goodsName= itemData.optString("name");//商品名称
						int time = itemData.optInt("unix_announceOn");//获奖时间
						String annoutime=itemData.optString("announceOn");
						String luckNum = itemData.optString("lucky_number");
						String pic=itemData.optString("pic");//商品图片
						String goods_id = itemData.optString("goods_id");
						next_gp_id=itemData.optString("next_gp_id");//下一期gp_id
						String gp_id = itemData.optString("gp_id");
						String price = itemData.optString("price");
						NewWinnerEnity newWinnerEnity=new NewWinnerEnity(join_count, title, goodsName, user, time, nowtime,luckNum,pic,goods_id, gp_id,price, next_gp_id,annoutime,"0");
						newWinnerAdapter.append(newWinnerEnity);
		
					}
					
					
				}else {
					mIsEmpty = true;
					mHasMore = false;
					
				}
				mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
				
				// Notifies the list once, after the whole page has been appended.
				newWinnerAdapter.notifyDataSetChanged();

			} else {

				ToastUtils.show(ZeroNewWinningFragment.this.getActivity(),"信息获取失败");
			}

			// Runs for both null and non-null responses, so the header does not stay in its
			// refreshing state after a reply.
			ptr_view.refreshComplete();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// A failed request only closes the refresh header; the load-more footer is not told
			// about the error here.
			ptr_view.refreshComplete();
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}
	}
	
}
