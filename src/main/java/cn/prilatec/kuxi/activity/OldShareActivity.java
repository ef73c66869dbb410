/*
 * Shows a paged list of earlier share posts for one goods item, loaded as the user scrolls.
 * onCreate reads goods_id and key from the launching bundle, builds the adapter, requests page 1
 * and only then attaches the load-more handler. Each response is parsed in
 * onRequestListener.onDone, appended to the shared adapter and reported to the load-more
 * container, which decides whether another page may be asked for. key chooses between two request
 * methods and is passed on to ShareDetailsActivity when a row is tapped.
 */
package cn.prilatec.kuxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.entity.OldShareEntity;
import cn.prilatec.kuxi.holder.OldShareHolder;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.widget.loadmore.LoadMoreContainer;
import com.xdroid.widget.loadmore.LoadMoreHandler;
import com.xdroid.widget.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

public class OldShareActivity extends BaseActivity {
	@ViewInject(R.id.listView_old_announce)
	private ListView listView_old_announce;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	/**
	 * One-based page number sent with every request; only the load-more handler advances it.
	 */
	private int mPage = 1;
	private ListViewDataAdapter<OldShareEntity> oldShareAdapter;
	private String goodsId;
	private String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("往期晒单", true);
		setContentView(R.layout.activity_old_announced);
		ViewUtils.inject(this);
		
		goodsId = getTextFromBundle("goods_id");
		// getData calls equals on key, so the launching intent is expected to supply it.
		key = getTextFromBundle("key");
		initView();
		getData();
		// The first page is requested before the handler is attached, so scrolling cannot trigger
		// a load until setup is done.
		initLoadMore();
	}

	private void initLoadMore() {
		mLoadMoreListViewContainer.useDefaultFooter();
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// After a failed load the page is not advanced, so the retry asks for the same
				// page: if page 2 fails, the next scroll requests page 2 again.
				if (!mLoadMoreListViewContainer.isLoadError())
					mPage++;

				getData();
			}
		});
	}
	private void getData() {
		// "0" selects getZeroOldShare and any other value getOldShare; both take the page as a
		// string.
		if (key.equals("0")) {
			RequestTask.getInstance().getZeroOldShare(this,goodsId, mPage + "",new onRequestListener());
		} else {
			RequestTask.getInstance().getOldShare(this,goodsId, mPage + "",new onRequestListener());
		}
		
	}

	private void initView() {
		oldShareAdapter = new ListViewDataAdapter<OldShareEntity>();
		oldShareAdapter.setViewHolderClass(this, OldShareHolder.class);
		listView_old_announce.setAdapter(oldShareAdapter);
		// The listener is set through a static method on OldShareHolder, so every holder shares
		// this one callback.
		OldShareHolder.setOnListItemSelectListener(new OnListItemSelectListener<OldShareEntity>() {

			@Override
			public void onlistItemSelect(int position, OldShareEntity itemData) {
				Intent i1 = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("flag", "往期晒单");
				bundle.putString("evaluate_id", itemData.getEvaluate_id());
				bundle.putString("title", itemData.getTitle());
				bundle.putString("goodsName", itemData.getGoods_name());
				bundle.putString("winUser", itemData.getPhone());
				bundle.putString("content", itemData.getEvaluate());
				// Entities built in onDone hold an ArrayList of picture URLs, which is what lets
				// this cast succeed for them.
				bundle.putStringArrayList("imageUrl", (ArrayList<String>)itemData.getImageURLEntities());	
				bundle.putString("key", key);
				i1.putExtras(bundle);
				i1.setClass(OldShareActivity.this, ShareDetailsActivity.class);
				startActivity(i1);
			}
		});
	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			boolean mIsEmpty = false;
			boolean mHasMore = false;

			JsonData jsonData = JsonData.create(response);
			JsonData data = jsonData.optJson("evaluate");
			// goods_name is read once from the top level of the response and copied into every
			// entity on the page.
			String goodsName = jsonData.optString("goods_name");
			// A missing or empty evaluate array ends loading with empty set to true and no further
			// pages.
			if (data == null || data.length() <= 0) {
				mLoadMoreListViewContainer.loadMoreFinish(true, false);
				return;
			}
			// 获取到数据
			if (data.length() > 0) {
				// Exactly eight items is treated as a full page, so more may follow; fewer marks
				// the last page. With 20 results the pages hold 8, 8 and 4, and only after the
				// third is hasMore false. More than eight also leaves hasMore false.
				if (data.length() == 8) {
					mHasMore = true;
				} else if (data.length() < 8) {
					mIsEmpty = false;
					mHasMore = false;
				}

				for (int i = 0; i < data.length(); i++) {
					JsonData itemData = data.optJson(i);
					String evaluate_id = itemData.optString("evaluate_id");
					String title = itemData.optString("phase");
					String content = itemData.optString("content");
					String time = itemData.optString("evaluateOn");
					String phone = itemData.optString("phone");
					List<String> mPicList = new ArrayList<String>();
					String pictures = itemData.optString("pictures");
					if (!pictures.equals("")) {
						// pictures holds several URLs joined by '|'; the bar is escaped because
						// split takes a regular expression. An empty string skips this and leaves
						// the list empty.
						String[] pic = pictures.split("\\|");
						for (int j = 0; j < pic.length; j++) {
							mPicList.add(pic[j]);
						}
					}
					OldShareEntity oldShareEntity = new OldShareEntity(evaluate_id, title, content, mPicList, phone,
							goodsName, time);
					oldShareAdapter.append(oldShareEntity);

				}

			} else {
				mIsEmpty = true;
				mHasMore = false;
			}
	
			
			mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);

		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String failString) {
			super.onRequestFailed(failString);
			// Marking the error lets onLoadMore see isLoadError and keep mPage unchanged for the
			// retry.
			mLoadMoreListViewContainer.loadMoreError(0, failString);
		}

	}

}
