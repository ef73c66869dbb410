/*
 * Shows one user's participation history, loaded eight records per page. onCreate builds the
 * adapter, reads userId from the bundle, writes it to shared preferences under WINNERID, then
 * requests page 1 and attaches the load-more handler. Load-more raises mPage unless the last load
 * failed and refetches. The listener parses winner_buy_record, appends rows to the shared adapter
 * and reports empty or has-more to the container after every parsed response.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.entity.JoinRecordEntity;
import cn.prilatec.kuxi.holder.JoinRecordHolder;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.widget.loadmore.LoadMoreContainer;
import com.xdroid.widget.loadmore.LoadMoreHandler;
import com.xdroid.widget.loadmore.LoadMoreListViewContainer;

public class Joinrecord extends BaseActivity{

	@ViewInject(R.id.list_goods)
	private ListView list_goods;
	private ListViewDataAdapter<JoinRecordEntity> joinrecordAdapter;
	public String userId = null;
	public String flag = null;
	private int mPage = 1;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("参与记录", true);
		setContentView(R.layout.fragment_goods);
		ViewUtils.inject(this);
		// The adapter is created before any request is sent, because the listener appends straight
		// into it.
		initView();
		userId =  getTextFromBundle("userId");
		// The viewed user id is saved under WINNERID before any data request is made.
		PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.WINNERID, userId);
		getData();
		initLoadMore();
	}
	

	private void initLoadMore() {
		mLoadMoreListViewContainer.useDefaultFooter();
		mLoadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {

					@Override
					public void onLoadMore(
							LoadMoreContainer loadMoreContainer) {
						// A failed load keeps mPage unchanged, so the next scroll retries the same
						// page instead of skipping it.
						if (!mLoadMoreListViewContainer
								.isLoadError()) {
							mPage++;
						}
						LogUtils.i("加载更多--->page:"
								+ mPage);
						getData();
					}
				});
	}


	private void getData() {
		RequestTask.getInstance().getHistoryRecord(this, userId, mPage+"", 
				new onRequestListener());
	}
	private void initView() {
		joinrecordAdapter = new ListViewDataAdapter<JoinRecordEntity>();
		joinrecordAdapter.setViewHolderClass(this, JoinRecordHolder.class);
		list_goods.setAdapter(joinrecordAdapter);
	}
	private class onRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			boolean mIsEmpty = false;
			boolean mHasMore = false;
			JsonData jsonData = JsonData.create(response);
			JsonData data = jsonData.optJson("winner_buy_record");
				if (data != null && data.length() > 0) {
			if (data.length() > 0) {
				// Eight records make a full page, so more may follow; e.g. 8 rows give hasMore
				// true, 3 rows give false, and a missing or empty array gives isEmpty true.
				if (data.length() == 8) {
					mHasMore = true;
				} else if (data.length() < 8) {
					mIsEmpty = false;
					mHasMore = false;
				}
				for (int i = 0; i < data.length(); i++) {
					JsonData itemData = data.optJson(i);
					String buy_count = itemData.optString("buy_count");
					String all_buy_count = itemData.optString("all_buy_count");
					String price = itemData.optString("price");
					String name = itemData.optString("name");
					String title = itemData.optString("phase");
					String winner_id = itemData.optString("winner_id");
					String time = itemData.optString("announceOn");
					// The lucky number is kept only when the row's winner_id equals the response's
					// top-level win_user_id; e.g. win_user_id "42" with row winner_id "42" keeps
					// its lucky_number, while row winner_id "7" gets "1".
					String lucky_number = winner_id.equals(jsonData.optString("win_user_id")) ? itemData.optString("lucky_number") : "1";
					String pic = itemData.optString("pic");
					JoinRecordEntity joinRecordEntity = new JoinRecordEntity(buy_count,
							name,title, winner_id, time,lucky_number,
							pic,price,all_buy_count);
					// my_buy_count is set to the same buy_count that the constructor already
					// received.
					joinRecordEntity.setMy_buy_count(buy_count);
					joinrecordAdapter.append(joinRecordEntity);
				}
			} 
				} else {
					mIsEmpty = true;
					mHasMore = false;
				}
				// Runs for every parsed response, empty ones included, so the footer always leaves
				// its loading state.
				mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
		}
		
		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}
		
		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}
		
		
	}

}
