/*
 * Shows the logged-in user's win records as a paged list with pull-to-refresh and load-more. The
 * view is inflated once and reused. initPtr installs the refresh header and schedules an auto
 * refresh, whose handler resets mPage to 1, empties the adapter and calls getData. Load-more
 * raises mPage and calls getData again. getData reads the login flag and user id from shared
 * preferences and asks RequestTask for that page. onRequestListener turns the "my_win_record"
 * array into MyWinRecordEntity rows appended to the adapter, then reports empty and has-more to
 * the load-more container and closes the refresh header.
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

/**
 * 获奖纪录
 * 
 */
public class WinningRecordZeroFragment extends Fragment{

	/**
	 * Root view kept across onCreateView calls, so a fragment whose view is recreated returns the
	 * same inflated hierarchy.
	 */
	View fragment_joinView;
	private String userId;

	@ViewInject(R.id.listView_win_record)
	private ListView listView_win_record;


	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	private PtrHeader ptrHeader;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	private ListViewDataAdapter<MyWinRecordEntity> myWinAdapter;
	/**
	 * Page number of the next request: it starts at 1, every refresh resets it to 1, and load-more
	 * raises it after a successful load.
	 */
	private int mPage = 1;
	LoadMoreDefaultFooterView mFooterView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

	private void initPtr() {
		// A new header is built on every call. Both onCreateView and onResume call this method,
		// and each call schedules its own auto refresh 100 ms later.
		ptrHeader = new PtrHeader(getActivity());
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The reset waits 500 ms after the pull starts; clearing the adapter and setting
				// page 1 lets the reply to getData rebuild the list from the top.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage = 1;
						myWinAdapter.removeAll();
						getData();
					}
				}, 500);
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull may start only when the list is at its top; this is judged on the list
				// field rather than on the content argument.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView_win_record, header);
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
		myWinAdapter = new ListViewDataAdapter<>();
		myWinAdapter.setViewHolderClass(this, MyWinRecordHorld.class);
		listView_win_record.setAdapter(myWinAdapter);

	}
	
	private void initLoadMore() {
		mFooterView = mLoadMoreListViewContainer.useDefaultFooterRe();
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The page number only advances after a successful load; after a failed one the
				// same page is requested again.
				if (!mLoadMoreListViewContainer.isLoadError()) {
					mPage++;
				}
				getData();
			}

		});
	
	
	}


	private void getData() {

		// Nothing is requested unless the stored login flag is true; the user id then comes from
		// the same preference file and defaults to "" when absent.
		boolean haslogin = PreferenceHelper.readBoolean(getActivity(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false);
		if (haslogin) {

			userId = PreferenceHelper.readString(getActivity(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user_id", userId);

			// The page goes as a decimal string, e.g. page 3 as "3", and the reply arrives on a
			// new onRequestListener.
			RequestTask.getInstance().doZeroWinRecord(getActivity(), mPage + "", map, new onRequestListener());

		}

	}


	@Override
	public void onResume() {
		initPtr();
		super.onResume();
	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {


		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// Closing the header lets a new pull start, and loadMoreError sets the flag that
			// onLoadMore reads through isLoadError.
			ptr_view.refreshComplete();
			mLoadMoreListViewContainer.loadMoreError(0, error);
		}

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			boolean mIsEmpty = false;
			boolean mHasMore = false;
			// now_time is read once from the top level of the reply and copied into every entity
			// built below, alongside each item's own unix_announceOn.
			JsonData jsonData = JsonData.create(response);
			JsonData data = jsonData.optJson("my_win_record");
			int now_time = jsonData.optInt("now_time");
			if (jsonData != null && jsonData.length() > 0) {
				// A full page holds 8 items: exactly 8 keeps load-more enabled, any other count ends
				// paging.
				if (data.length() == 8) {
					mHasMore = true;
				} else {
					mIsEmpty = false;
					mHasMore = false;
				}

				// Example: 8 items give isEmpty false and hasMore true; 5 items give both false; 0
				// items give isEmpty true and hasMore false.
				if (data == null || data.length() <= 0) {
					// 没有数据
					mIsEmpty = true;
					mHasMore = false;
				} else {
					// 数据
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
						// Entities are appended in reply order after whatever earlier pages left
						// in the adapter, and the last argument is "0" for every row.
						MyWinRecordEntity myWinRecordEntity = new MyWinRecordEntity(my_buy, gp_id, title, lucky_number, time, name, content, pic, oldtime, now_time, "0");
						myWinAdapter.append(myWinRecordEntity);
					}
				}

				mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);

			}

			// The refresh header is closed on every successful reply, including one with no keys,
			// in which case loadMoreFinish is skipped.
			ptr_view.refreshComplete();

		}


	}


}
