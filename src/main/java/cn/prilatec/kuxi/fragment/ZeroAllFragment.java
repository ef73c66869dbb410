/*
 * Lists the buy records tied to a winner id taken from the host activity's intent, with
 * pull-to-refresh, load-more and a go-to-top button. initPtr installs the header and queues an
 * auto refresh. Its handler hides the footer, empties the adapter, resets mPage to 1 and calls
 * getData. Load-more raises mPage unless the last load failed. getData requests that page through
 * RequestTask. onRequestListener turns each "winner_buy_record" item into a JoinRecordEntity,
 * building winner rows and other buyers' rows differently, then updates the load-more container
 * and closes the header. Tapping a row opens the goods detail screen for its gp_id.
 */
package cn.prilatec.kuxi.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.BaseActivity;
import cn.prilatec.kuxi.activity.ZeroGoodsDetailActivity;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.entity.JoinRecordEntity;
import cn.prilatec.kuxi.holder.JoinRecordHolder;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ScreenUtils;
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

import java.util.HashMap;
import java.util.Map;

public class ZeroAllFragment extends Fragment {
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	private PtrHeader ptrHeader;
	/**
	 * Winner id from the intent extra "win_id". It is read only while the login flag is set and
	 * otherwise stays null; getData sends it as it is.
	 */
	String user_id;

	@ViewInject(R.id.list_goods)
	private ListView list_goods;
	
	View fragment_joinView;
	
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	LoadMoreDefaultFooterView mFooterView;

	/**
	 * Page counter: it is 1 at the start and after each refresh, and load-more increments it
	 * unless the previous load failed.
	 */
	private int mPage = 1;
	private ListViewDataAdapter<JoinRecordEntity> joinrecordAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view's list already has its adapter and footer (and header row), so they are set
		// up with the first view only.
		boolean firstView = fragment_joinView == null;
		if (firstView) {
			fragment_joinView = inflater.inflate(R.layout.fragment_goods, container, false);
		}
		ViewUtils.inject(this, fragment_joinView);
		// The login check gates only reading the winner id; refreshes still call getData either
		// way.
		boolean haslogin = PreferenceHelper.readBoolean(getActivity(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false);
		if (haslogin) {
			user_id = getActivity().getIntent().getStringExtra("win_id");
		}
		initPtr();
		if (firstView) {
			initView();
		}
		
		if (firstView) {
			initLoadMore();
		}
		
		// The go-to-top button jumps to the first row. Its call to initPtr also queues an auto
		// refresh, so the list is reloaded from page 1.
		Button btn_gotop=(Button) fragment_joinView.findViewById(R.id.btn_gotop);
		btn_gotop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				list_goods.setSelection(0);
				initPtr();
			}
		});

		return fragment_joinView;
	}

	private void initLoadMore() {
		mFooterView = mLoadMoreListViewContainer.useDefaultFooterRe();
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				if (!mLoadMoreListViewContainer.isLoadError()) {
					mPage++;
				}
				getData();
			}

		});
	
	
	}

	private void initPtr() {
		// Every call replaces the header and handler and queues an auto refresh after 100 ms.
		// onCreateView, onResume and the go-to-top button all call it.
		ptrHeader = new PtrHeader(getActivity());
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The footer is hidden before the adapter is cleared, so the load-more row
						// is out of view while page 1 is fetched again 500 ms after the pull.
						mFooterView.setVisibility(View.GONE);
						joinrecordAdapter.removeAll();
						mPage = 1;
						getData();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, list_goods, header);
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
	 * 获取数据
	 */
	private void getData() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user_id);

		// The host activity is cast to BaseActivity, so this fragment must be attached to one; the
		// page is sent as a string such as "2".
		RequestTask.getInstance().getAllZeroRecord((BaseActivity) getActivity(), user_id, mPage + "", new onRequestListener());

	}

	private void initView() {
		joinrecordAdapter = new ListViewDataAdapter<JoinRecordEntity>();
		joinrecordAdapter.setViewHolderClass(this, JoinRecordHolder.class);
		
		// A 1 dp white TextView is added as a header row above the records. On older platform
		// versions a ListView accepts header views only before setAdapter, hence this order.
		TextView mHolderPlace = new TextView(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) ScreenUtils.dpToPx(getActivity(), 1.0F));
		mHolderPlace.setLayoutParams(layoutParams);
		mHolderPlace.setBackgroundColor(Color.parseColor("#FFFFFF"));
		list_goods.addHeaderView(mHolderPlace);
		
		list_goods.setAdapter(joinrecordAdapter);

		// The listener is set through a static method of the holder class, not on the adapter
		// instance.
		JoinRecordHolder.setOnListItemSelectListener(new OnListItemSelectListener<JoinRecordEntity>() {
			@Override
			public void onlistItemSelect(int position, JoinRecordEntity itemData) {
				// A row whose gp_id is null, the text "false" or empty only shows a toast. Any
				// other value opens ZeroGoodsDetailActivity with that id under the "gp_id" extra.
				if (itemData.getGp_id() == null || itemData.getGp_id().equals("false") || itemData.getGp_id().length() <= 0) {
					ToastUtils.show(getActivity(), "没有下一期");
				} else {

					Intent intent = new Intent(getActivity(), ZeroGoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("gp_id", itemData.getGp_id());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		initPtr();
	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			Log.e("onDone==", "done...");
			super.onDone(request, response, dataType);
			boolean mIsEmpty = false;
			boolean mHasMore = false;

			JsonData jsonData = JsonData.create(response);
			// win_user_id and now_time are read once from the top level of the reply and applied
			// to every row built from the records.
			JsonData AllData = jsonData.optJson("winner_buy_record");
			String win_user_id = jsonData.optString("win_user_id");
			int now_time = jsonData.optInt("now_time");

			if (jsonData != null && jsonData.length() > 0) {
				// Paging depends on the count alone: 8 records give hasMore true, while 3 or 0
				// give hasMore false. isEmpty is never set true in this method.
				if (AllData.length() == 8) {
					mHasMore = true;
				} else {
					mIsEmpty = false;
					mHasMore = false;
				}
				if (AllData != null && AllData.length() > 0) {
					// 有数据
					for (int i = 0; i < AllData.length(); i++) {
						JsonData itemData = AllData.optJson(i);
						String winner_id = itemData.optString("winner_id");

						// The winner's own rows use the shorter constructor with the real
						// lucky_number. Rows of anyone else carry price, all_buy_count and
						// buy_count, with lucky_number set to "1".
						if (winner_id.equals(win_user_id)) {

							String buy_count = itemData.optString("buy_count");
							String name = itemData.optString("name");
							String title = itemData.optString("phase");
							String time = itemData.optString("announceOn");
							String gp_id = itemData.optString("current_gp_id");
							int unix_time = itemData.optInt("unix_announceOn");
							String lucky_number = itemData.optString("lucky_number");
							String win_phone = itemData.optString("winner_phone");
							String pic = itemData.optString("pic");
							JoinRecordEntity joinRecordEntity = new JoinRecordEntity(buy_count, name, title, winner_id, time, lucky_number, pic, unix_time, now_time, gp_id, win_phone);
							Log.e("award_unix_time===", unix_time + "");
							Log.e("award_now_time===", now_time + "");
							joinrecordAdapter.append(joinRecordEntity);
						} else {
							String buy_count = itemData.optString("buy_count");
							String all_buy_count = itemData.optString("all_buy_count");
							String price = itemData.optString("price");
							String name = itemData.optString("name");
							String title = itemData.optString("phase");
							String time = itemData.optString("announceOn");
							String gp_id = itemData.optString("current_gp_id");
							int unix_time = itemData.optInt("unix_announceOn");
							String lucky_number = "1";
							String pic = itemData.optString("pic");
							String win_phone = itemData.optString("winner_phone");
							// all_buy_count fills both the first and the ninth argument here, and
							// buy_count goes second to last.
							JoinRecordEntity joinRecordEntity = new JoinRecordEntity(all_buy_count, name, title, winner_id, time, lucky_number, pic, price, all_buy_count, unix_time, now_time, gp_id, buy_count, win_phone);

							Log.e("unix_time===", unix_time + "");
							Log.e("now_time===", now_time + "");
							joinrecordAdapter.append(joinRecordEntity);

						}

					}
				}
			}
			// loadMoreFinish and refreshComplete run after every successful reply, even one
			// without keys, so both widgets are notified each time.
			mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
			ptr_view.refreshComplete();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// A failure ends the refresh header and marks the load-more failed, so the next
			// load-more asks for the same page again.
			ptr_view.refreshComplete();
			mLoadMoreListViewContainer.loadMoreError(0, error);
		}
	}
}
