/*
 * Shows a paged list of the users who took part in one item, loaded twelve per page. onCreate
 * reads gp_id and key from the launching bundle, builds the adapter, requests page 1, then
 * attaches the load-more handler. Each load-more callback advances mPage (unless the last load
 * failed) and calls getData again. The listener parses user_list and appends rows to the one
 * shared adapter, so pages pile up rather than replace each other, then tells the container
 * whether the list is empty or has more.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.entity.JoinUserEntity;
import cn.prilatec.kuxi.holder.JoinUserHolder;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.widget.loadmore.LoadMoreContainer;
import com.xdroid.widget.loadmore.LoadMoreHandler;
import com.xdroid.widget.loadmore.LoadMoreListViewContainer;

public class JoinUserActivity extends BaseActivity{

	@ViewInject(R.id.listView_win_record)
	private ListView list_users;
	private ListViewDataAdapter<JoinUserEntity> joinUserAdapter;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	String gp_id;
	private int mPage = 1;
	/**
	 * Selects the endpoint in getData: "1" uses getNowBuyRecord, any other value uses
	 * getZeroNowBuyRecord; onCreate overwrites this default with the bundle value.
	 */
	private String key ="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("参与用户", true);
		setContentView(R.layout.activity_winning_record);
		ViewUtils.inject(this);
		gp_id = getTextFromBundle("gp_id");
		key = getTextFromBundle("key");
		initView();
		// The first page is requested before the load-more handler exists, so the handler only
		// ever asks for page 2 onward.
		getData();
		initLoadMore();
	}
	private void getData() {
		if(key.equals("1"))
		RequestTask.getInstance().getNowBuyRecord(this, gp_id, mPage+"", 
				new onRequestListener());
		else
			RequestTask.getInstance().getZeroNowBuyRecord(this, gp_id, mPage+"",
					new onRequestListener());
	}
	private void initLoadMore() {
		mLoadMoreListViewContainer.useDefaultFooter();
		mLoadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {

					@Override
					public void onLoadMore(
							LoadMoreContainer loadMoreContainer) {
						// After a failed load the page number is kept, so the retry asks for the
						// same page; e.g. if page 3 failed, the next call requests 3 again, not 4.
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
	private void initView() {
		joinUserAdapter = new ListViewDataAdapter<JoinUserEntity>();
		joinUserAdapter.setViewHolderClass(this, JoinUserHolder.class);
		list_users.setAdapter(joinUserAdapter);
	}
	private class onRequestListener extends OnRequestListenerAdapter<Object> {

			@Override
			public void onDone(XDroidRequest<?> request, String response,
					DataType dataType) {
				super.onDone(request, response, dataType);

				boolean mIsEmpty = false;
				boolean mHasMore = false;
				JsonData jsonData = JsonData.create(response);
				if (jsonData != null && jsonData.length() > 0) {	
					JsonData data = jsonData
							.optJson("user_list");
					// Only strings used by name are taken from each entry; an empty user_list
					// marks the list empty with nothing more to load.
					if (data.length() > 0) {
						// A full page of 12 entries means another page may exist; e.g. 12 rows
						// give hasMore true, 5 rows give false, 0 rows give isEmpty true.
						if (data.length() == 12) {
							mHasMore = true;
						} else if (data.length() < 12) {
							mIsEmpty = false;
							mHasMore = false;
						}
						for (int i = 0; i < data.length(); i++) {
							JsonData itemData = data.optJson(i);
							String joinNum = itemData.optString("buy_count");
							String userName = itemData.optString("name");
							String userPhone = itemData.optString("phone");
							String ip = itemData.optString("ip");
							String buyTime = itemData.optString("buyOn");
							String avatar = itemData.optString("avatar");
							String user_id = itemData.optString("user_id");
							JoinUserEntity joinUserEntity = new JoinUserEntity(avatar, userName,
									userPhone, joinNum, buyTime, ip,user_id);
							joinUserAdapter.append(joinUserEntity);
						}
					} else {
						mIsEmpty = true;
						mHasMore = false;

					}
					// Reached only when the response parses to non-empty JSON; other responses
					// leave the container untouched.
					mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
				}
			}

			@Override
			public void onRequestPrepare() {
				super.onRequestPrepare();
			}

			/**
			 * Failure handling stays with the adapter superclass; the page counter is not changed
			 * here.
			 */
			@Override
			public void onRequestFailed(String error) {
				super.onRequestFailed(error);
			}

		
	}

}
