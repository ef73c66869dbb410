/*
 * Shows the logged-in user's paged win records with pull-to-refresh and load-more. Every refresh
 * clears the adapter, sets mPage to 1 and calls getData; a refresh starts when the view is
 * created, on each onResume, or from a pull. Load-more raises mPage and calls getData. getData
 * reads the login flag and user id from shared preferences and sends a request only when logged
 * in. Each response goes to a new onRequestListener, which appends the items under "my_win_record"
 * to the shared adapter. It also tells the load-more container whether another page may follow and
 * ends the refresh indicator.
 */
package cn.prilatec.kuxi.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.entity.MyWinRecordEntity;
import cn.prilatec.kuxi.holder.MyWinRecordHorld;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.common.utils.PreferenceHelper;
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

public class WinningRecordFragment extends Fragment{
	
	private PtrHeader ptrHeader;
	/**
	 * Built once in initView; cleared on each refresh and appended to by every response with
	 * records.
	 */
	private  ListViewDataAdapter<MyWinRecordEntity> myWinAdapter;
	@ViewInject(R.id.listView_win_record)
	private ListView listView_win_record;
	
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	LoadMoreDefaultFooterView mFooterView;
	
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	/**
	 * Re-read from preferences on each logged-in request.
	 */
	private String userId;
	 View fragment_joinView;

			
	/**
	 * 1-based page sent with each request; refresh resets it to 1 and load-more raises it.
	 */
	private  int  mPage = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once and reused. Injection and the refresh setup still run on every
		// call, scheduling a new auto refresh.
		// A reused view's list already has its adapter and footer, so they are set
		// up with the first view only.
		boolean firstView = fragment_joinView == null;
		if (firstView) {
			fragment_joinView = inflater.inflate(R.layout.activity_winning_record, container, false);

		}
       
		ViewUtils.inject(this, fragment_joinView);
		if (firstView) {
			initView();
		}
		initPtr();
		if (firstView) {
			initLoadMore();
		}
		
		return fragment_joinView;

	}
	/**
	 * 刷新
	 */

	private void initPtr() {
		// A new header is made on each call, since initPtr runs from both onCreateView and
		// onResume.
		ptrHeader = new PtrHeader(getActivity());
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The reset and reload run 500 ms after the refresh begins.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage = 1;
						myWinAdapter.removeAll();//刷新时清空list
						getData();
					}
				}, 500);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Tests the list itself, so a pull starts a refresh only while the list is at its
				// top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView_win_record, header);
			}
		});
		// Triggers onRefreshBegin 100 ms later, which loads page 1.
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_view.autoRefresh();
			}

		}, 100);

	}
	private  void initView(){
		
		myWinAdapter =new ListViewDataAdapter<MyWinRecordEntity>();
		// Rows are built by MyWinRecordHorld for each MyWinRecordEntity.
		myWinAdapter.setViewHolderClass(this, MyWinRecordHorld.class);
		listView_win_record.setAdapter(myWinAdapter);
	}
	
	private void initLoadMore() {
		// Installs the default footer and the handler that fetches the next page when the
		// container asks for more.
		mFooterView = mLoadMoreListViewContainer
				.useDefaultFooterRe();
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// After a load error the page is not advanced, so the same page is requested again.
				if(!mLoadMoreListViewContainer.isLoadError()){
					mPage = mPage + 1;
				}
				getData();
			}
		});
	}
	/**
	 *获取我的夺宝中的远程数据
	 */
	private  void getData(){
		 // Without the login flag no request is sent, so after a refresh the list stays empty.
		 boolean haslogin = PreferenceHelper.readBoolean( 
				 getActivity(),SPConstants.SHARED_PREFERENCE_NAME,SPConstants.HAS_LOGGED,false);
		 if(haslogin){
			 userId = PreferenceHelper.readString(getActivity(), 
					 SPConstants.SHARED_PREFERENCE_NAME,SPConstants.USERID, "");
			 
			 // The user id goes as the user_id parameter; the page is passed as a separate string
			 // argument.
			 Map<String, Object> map = new HashMap<String, Object>();
				map.put("user_id", userId);
			  RequestTask.getInstance().doWinRecord(getActivity(), mPage+"", map, new onRequestListener());
		 }
		 
	}


	private class onRequestListener extends OnRequestListenerAdapter<Object> {
		
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			// Both flags start false, and a response whose object has no fields skips
			// loadMoreFinish entirely.
			boolean mIsEmpty = false, mHasMore = false;
			JsonData jsonData = JsonData.create(response);
			JsonData  data = jsonData.optJson("my_win_record");
			int now_time = jsonData.optInt("now_time");
			 // Tests the whole response object; the record array itself is checked below.
			 if(jsonData != null && jsonData.length()>0){
				 
				// Pages hold 8 records: exactly 8 leaves load-more open, and any other count, e.g.
				// 3, closes it.
				if (data.length() == 8) {
					mHasMore = true;
				} else {
					mIsEmpty = false;
					mHasMore = false;
				}
				// A missing or empty array marks the list empty and ends loading.
				if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {

					JsonData itemData = data.optJson(i);
					String my_buy = itemData.optString("my_buy_count");
					String gp_id = itemData.optString("gp_id");
					String title = itemData.optString("phase");
					String lucky_number = itemData.optString("lucky_number");
					String time = itemData.optString("announceOn");
					int oldtime = itemData.optInt("unix_announceOn");
					String name = itemData.optString("name");
					String pic = itemData.optString("pic");
					String content = itemData.optString("content");

					MyWinRecordEntity myWinRecordEntity = new MyWinRecordEntity(
							my_buy, gp_id, title, lucky_number, time, name,
							content, pic, oldtime, now_time, "1");
					myWinAdapter.append(myWinRecordEntity);

				}
				
				}else {
					mIsEmpty = true;
					mHasMore = false;
				}
				
				mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
			}
			// Runs for every reply, with or without records, so the pull indicator closes after
			// each response.
			ptr_view.refreshComplete();
		}



		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// A failed request closes the indicator and puts the container in its error state,
			// which the load-more handler reads through isLoadError.
			ptr_view.refreshComplete();
			mLoadMoreListViewContainer.loadMoreError(0, error);
		}
	}

	@Override
	public void onResume() {
		// Each resume reinstalls the header and schedules an auto refresh, so returning to this
		// fragment reloads from page 1.
		initPtr();
		super.onResume();
	}
}
