/*
 * Shows the paged win records for one user id, with pull-to-refresh and load-more. The id comes
 * from the hosting activity's "win_id" intent extra when the saved login flag is set. Every
 * initPtr call, from onCreateView, onResume and the top button, schedules an automatic refresh
 * that clears the list and requests page 1 after a short delay; reaching the end of the list
 * requests the next page. Both paths share mPage and joinrecordAdapter. onRequestListenerWin
 * appends the parsed rows, reports the paging state to the load-more container and closes the
 * refresh header. Tapping a row opens the goods detail screen for that row's gp_id.
 */
package cn.prilatec.kuxi.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

/**
 * 类描述：获奖记录Fragment
 */
public class ZeroWinFragment extends Fragment {
	
	View fragment_joinView;
	@ViewInject(R.id.list_goods)
	private ListView list_goods;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	LoadMoreDefaultFooterView mFooterView;
	private ListViewDataAdapter<JoinRecordEntity> joinrecordAdapter;
	/**
	 * 1-based page number; the refresh task sets it back to 1 and each load-more step adds one
	 * before requesting.
	 */
	private int mPage = 1;
	/**
	 * Sent as "user_id" with every request. It is set only when logged in; otherwise it keeps its
	 * previous value, which is null on first creation.
	 */
	String user_id;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	private PtrHeader ptrHeader;// 下拉头
	private String win_user_id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused. Injection and the refresh setup run again on each call.
		// A reused view's list already has its adapter and footer (and header row), so they are set
		// up with the first view only.
		boolean firstView = fragment_joinView == null;
		if(firstView)
		fragment_joinView = inflater.inflate(R.layout.fragment_goods, container, false);
		ViewUtils.inject(this,fragment_joinView);
		// The login flag defaults to false when absent from preferences, and then win_id is not
		// read.
		boolean haslogin = PreferenceHelper.readBoolean(getActivity(),
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
				false);
		if (haslogin) {
			user_id = getActivity().getIntent().getStringExtra("win_id");
		}
		// Runs on every onCreateView, and onResume calls initPtr again, so showing the fragment
		// for the first time schedules two delayed autoRefresh calls.
		initPtr();
		if (firstView) {
			initView();
			initLoadMore();
		}
		Button btn_gotop = (Button) fragment_joinView.findViewById(R.id.btn_gotop);
		btn_gotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list_goods.setSelection(0);
				initPtr();
			}
	});

		return fragment_joinView;
	}
	
	/**
	 * Installs the default footer. Reaching the end of the list advances mPage by one and fetches
	 * that page, so after page 1 the next request is page 2.
	 */
	private void initLoadMore() {

		mFooterView = mLoadMoreListViewContainer.useDefaultFooterRe();
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				if (!mLoadMoreListViewContainer.isLoadError()) {
					mPage++;
					getData();
				}
			}
		});

	}

	/**
	 * Creates and registers a new PtrHeader on each call and replaces the refresh handler, then
	 * auto-refreshes 100 ms later.
	 */
	private void initPtr() {
		ptrHeader = new PtrHeader(getActivity());
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		// 下拉刷新操作
		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {

				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The footer is hidden and the old rows are dropped only when the 500 ms
						// delay ends, just before page 1 is requested.
						mFooterView.setVisibility(View.GONE);
						joinrecordAdapter.removeAll();
						mPage = 1;
						getData();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when list_goods is at its top.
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
	 * The user id goes into a map. RequestTask receives the activity cast to BaseActivity, so the
	 * host activity must be one.
	 */
	private void getData() {

		Map<String, Object> map = new HashMap<>();
		map.put("user_id", user_id);
		RequestTask.getInstance().doZeroWinRecord(
				(BaseActivity) ZeroWinFragment.this.getActivity(), mPage + "",
				map, new onRequestListenerWin());
	}

	/**
	 * Must run before the first refresh task fires, since that task and onRequestListenerWin both
	 * use joinrecordAdapter.
	 */
	private void initView() {
		joinrecordAdapter = new ListViewDataAdapter<JoinRecordEntity>();
		joinrecordAdapter.setViewHolderClass(this, JoinRecordHolder.class);
		// A 1 dp white header row is added before setAdapter, so list positions are one ahead of
		// adapter positions.
		TextView mHolderPlace = new TextView(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenUtils.dpToPx(
				getActivity(), 1));
		mHolderPlace.setLayoutParams(layoutParams);
		mHolderPlace.setBackgroundColor(Color.parseColor("#FFFFFF"));
		list_goods.addHeaderView(mHolderPlace);
		list_goods.setAdapter(joinrecordAdapter);
		// The click listener is registered through JoinRecordHolder's static setter rather than on
		// this adapter or list.
		JoinRecordHolder.setOnListItemSelectListener(new OnListItemSelectListener<JoinRecordEntity>() {

			@Override
			public void onlistItemSelect(int position, JoinRecordEntity itemData) {
				// A gp_id counts as valid only when it is non-null, non-empty and not the text
				// "false". For example, "false" shows the no-next-phase toast instead of opening
				// the detail screen.
				if(itemData.getGp_id()!=null&&!itemData.getGp_id().equals("false")&&itemData.getGp_id().length()>0)
				{
				Intent intent=new Intent(getActivity(),ZeroGoodsDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("gp_id", itemData.getGp_id());
				intent.putExtras(bundle);
				startActivity(intent);
				}else
				ToastUtils.show(getActivity(), "没有下一期");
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
		// Each resume reinstalls the header and schedules a reload from page 1, so returning to
		// this screen refreshes the list.
		initPtr();
	}
	/**
	 * Parses the my_win_record array into JoinRecordEntity rows, then finishes both the refresh
	 * and the load-more states.
	 */
	private class onRequestListenerWin extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// A failure ends the refresh header and marks the load-more failed. onLoadMore then
			// requests nothing, so only a refresh loads again.
			ptr_view.refreshComplete();
			mLoadMoreListViewContainer.loadMoreError(0, error);
		}
		public int more;

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			boolean mIsEmpty = false;
			boolean mHasMore = false;
			JsonData jsonData = JsonData.create(response);
			JsonData AllData = jsonData.optJson("my_win_record");
			
			String buy_count = null; // 购买数量
			String name = null; // 名字
			String phase = null; // 期号
			String announceOn = null; // 开奖时间
			String lucky_number = null; // 幸运号码
			String pic = null; // 商品图片
			String winner_id = null; // 获奖的用户ID
			win_user_id = jsonData.optString("win_user_id");
			// now_time and unix_announceOn are read once from the top level of the reply, so every
			// row of a page gets the same two times.
			int now_time = jsonData.optInt("now_time");
			int unix_time=jsonData.optInt("unix_announceOn");
			String gp_id=null;//当前期gp_id，跳转详情页
			String win_phone=null;
			if (jsonData != null && jsonData.length() > 0) {
				// Exactly 8 rows marks a full page that may have more. Any other count leaves both
				// flags false, so loadMoreFinish gets (false, false) for short and empty pages
				// alike.
				if (AllData.length() == 8) {
					mHasMore = true;
				} else {
					mIsEmpty = false;
					mHasMore = false;
				}

				if (AllData != null && AllData.length() > 0) {

					for (int i = 0; i < AllData.length(); i++) {
						JsonData itemData = AllData.optJson(i);
						winner_id = itemData.optString("winner_id");
						
						
						buy_count = itemData.optString("my_buy_count");
						
						
						name = itemData.optString("name");
						
						
						// The detail screen is opened with current_gp_id taken from each record.
						gp_id=itemData.optString("current_gp_id");
						phase = itemData.optString("phase");
						announceOn = itemData.optString("announceOn");
						
						lucky_number = itemData.optString("lucky_number");
						
						pic = itemData.optString("pic");
						
						 win_phone=itemData.optString("winner_phone");
						 
						JoinRecordEntity joinRecordEntity = new JoinRecordEntity(
								buy_count, name, phase, winner_id, announceOn,
								lucky_number, pic,unix_time, now_time, gp_id,win_phone);
						// Rows are appended to what is already listed; only the refresh task
						// clears the adapter.
						joinrecordAdapter.append(joinRecordEntity);
					}
					
					
				}

			}
			// Called after every reply that reaches onDone, including one with no rows.
			mLoadMoreListViewContainer.loadMoreFinish(mIsEmpty, mHasMore);
			ptr_view.refreshComplete();
		}
	}

}
