/*
 * Shows a paged list of purchase records for the win id passed in the bundle, with pull-to-refresh
 * and load-more. Pull-to-refresh clears the adapter, resets mPage to 1 and calls getData.
 * Load-more advances mPage and calls getData. Both paths share mPage and end in onRequestListener,
 * which appends the parsed records and tells the header and footer the request is over. The first
 * load comes from an automatic refresh that initPtr schedules.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.entity.JoinRecordEntity;
import cn.prilatec.kuxi.holder.JoinRecordHolder;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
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

public class AlreadyJoinrecordActivity extends BaseActivity {
	@ViewInject(R.id.list_goods)
	private ListView list_goods;
	String winId;
	public String userId = null;
	public String flag = null;
	private int mPage = 1;

	private ListViewDataAdapter<JoinRecordEntity> joinrecordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("TA的个人中心", true);
		View view = setContentViewRe(R.layout.fragment_goods);
		ViewUtils.inject(this);
		initView();
		// winId is read before initPtr, and the first request is only posted later, so getData
		// already sees the id.
		winId = getTextFromBundle("win_id");
		initPtr();
		initLoadMore();
		Button btn_gotop = (Button) view.findViewById(R.id.btn_gotop);
		btn_gotop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the first row and runs initPtr again, which installs a fresh header and
				// schedules another automatic refresh, so the list reloads from page 1.
				list_goods.setSelection(0);
				initPtr();
			}
		});
	}
	private LoadMoreDefaultFooterView mFooterView;

	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;

	private void initLoadMore() {
		mFooterView = mLoadMoreListViewContainer
				.useDefaultFooterRe();

		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(
					LoadMoreContainer loadMoreContainer) {
				if (!mLoadMoreListViewContainer
						.isLoadError()) {
					// The page is advanced before the request, and only while the container
					// reports no load error, so a failed page is asked for again.
					mPage++;
				}
				getData();
			}
		});
	}
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	private PtrHeader ptrHeader;

	@SuppressWarnings("deprecation")
	private void initPtr() {
		ptrHeader = new PtrHeader(this);
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The reload runs 500 ms after the pull starts. Clearing the adapter before
				// fetching keeps page 1 from being appended after the old rows.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mFooterView
								.setVisibility(View.GONE);
						joinrecordAdapter.removeAll();
						mPage = 1;
						getData();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(
					PtrFrameLayout frame, View content,
					View header) {
				// Checks against list_goods rather than the passed content view, so a pull only
				// refreshes when the list is scrolled to its top.
				return PtrDefaultHandler
						.checkContentCanBePulledDown(
								frame, list_goods,
								header);
			}
		});
		// The automatic refresh fires onRefreshBegin, so the first request goes out about 100 +
		// 500 ms after setup.
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	private void getData() {
		// The page goes out as a decimal string, for example mPage 3 becomes "3".
		RequestTask.getInstance().getHistoryRecord(this, winId, mPage + "", new onRequestListener());
	}

	private void initView() {
		joinrecordAdapter = new ListViewDataAdapter<JoinRecordEntity>();
		joinrecordAdapter.setViewHolderClass(this, JoinRecordHolder.class);
		list_goods.setAdapter(joinrecordAdapter);
	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			boolean mIsEmpty = false;
			boolean mHasMore = false;
			JsonData json = JsonData.create(response);//参与记录列表
			JsonData records = json.optJson("winner_buy_record");
			// A page holds at most 8 records. Exactly 8 means more may follow; fewer means this was
			// the last page. A missing or empty array finishes with nothing more to load.
			if (records != null) {
				if (records.length() > 0) {
					if(records.length() == 8){
						mHasMore = true;
					}else if(records.length() < 8){
						mIsEmpty = false;
						mHasMore = false;
					}
					for (int i = 0; i < records.length(); i++) {
						JsonData jsonObj = records.optJson(i);
						String buy_count = jsonObj.optString("buy_count");
						String all_buy_count = jsonObj.optString("all_buy_count");
						String price = jsonObj.optString("price");
						String name = jsonObj.optString("name");
						String title = jsonObj.optString("phase");
						String winner_id = jsonObj.optString("winner_id");
						String time = jsonObj.optString("announceOn");
						// The record's own lucky_number is kept only when its winner_id matches
						// the top-level win_user_id. Otherwise the string "1" is stored. For
						// example, winner "12" with win_user_id "12" keeps the real number.
						String lucky_number = winner_id.equals(json.optString("win_user_id")) ? jsonObj.optString("lucky_number") : "1";
						String pic = jsonObj.optString("pic");
						JoinRecordEntity joinRecordEntity = new JoinRecordEntity(buy_count, name, title, winner_id,
								time, lucky_number, pic, price, all_buy_count);
						// my_buy_count receives the same buy_count that was passed to the
						// constructor.
						joinRecordEntity.setMy_buy_count(buy_count);
						joinrecordAdapter.append(joinRecordEntity);
					}

				} else {
					mIsEmpty = true;
					mHasMore = false;
				}
				// Runs only when the array is present. A response without winner_buy_record leaves
				// the footer untouched and only ends the refresh.
				mLoadMoreListViewContainer.loadMoreFinish(
						mIsEmpty, mHasMore);
			}
			// The pull header is released on every response that arrives, including one without
			// records.
			ptr_view.refreshComplete();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			ptr_view.refreshComplete();
			// Marks the footer as errored, with code 0 and the server message. Because of that
			// mark, the next load-more does not advance mPage.
			mLoadMoreListViewContainer.loadMoreError(0, error);
		}
	}
}
