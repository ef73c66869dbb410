/*
 * Lists zero-priced express deliveries for the stored user in eight-row pages, posting to
 * Url.ZEROEXPRESS with the page number appended. View creation injects ptr_view, binds the list
 * and footer, reads the user id, then installs the refresh header and a scroll listener. Start-up
 * fires an automatic refresh, whose handler sets mPage to 1, empties mExpressList and sends the
 * request. Responses append parsed rows and then create or notify the adapter, and each of them
 * ends the refresh animation. Scroll-driven paging raises mPage, and a failure lowers it again so
 * the page is retried.
 */
package cn.prilatec.kuxi.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.adapter.ExpressRecyAdapter;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.ExpressEntity;
import cn.prilatec.kuxi.utils.HttpClientUtils;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.widget.ptr.PtrDefaultHandler;
import com.xdroid.widget.ptr.PtrFrameLayout;
import com.xdroid.widget.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressZeroFragment extends Fragment {
	View fragment_joinView;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	private PtrHeader ptrHeader;
	private RecyclerView lv_express_item;
	private LinearLayoutManager mLayoutManager;
	private TextView tv_footerview;
	private String user_id;
	/**
	 * Emptied on refresh and extended by each successful page, so its size is eight times mPage
	 * while every page comes back full.
	 */
	private List<ExpressEntity> mExpressList = new ArrayList<ExpressEntity>();
	private static int  LOAD_STATE =1;//加载更多时的状态
	/**
	 * Next page to request, starting at 1; the scroll check compares against mPage*8-1.
	 */
	private int mPage = 1;
	private ExpressRecyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (fragment_joinView == null) {
			fragment_joinView = inflater.inflate(R.layout.activity_express,
					container, false);
		}
		// Fills ptr_view, which initPtr reads, so the order of these calls matters.
		ViewUtils.inject(this, fragment_joinView);
		initView();
		initPtr();
		initListener();

		return fragment_joinView;
	}
	private void initListener() {
		lv_express_item.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
					// 滚动停止且最后一页已显示完时加载下一页
					if (mLayoutManager.findLastVisibleItemPosition()==mPage*8-1&&newState==RecyclerView.SCROLL_STATE_IDLE) {
						// Example: after page 2 loads rows 8-15, stopping with row 15 (2*8-1) last
						// visible moves mPage to 3 and requests page 3; a page of only 4 rows
						// leaves the last index at 19 against 23, so paging stops.
						mPage++;
						initData();
					}
			}
		});
	}

	private void initView() {
		lv_express_item = (RecyclerView) fragment_joinView
				.findViewById(R.id.lv_express_item);
		lv_express_item.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		lv_express_item.setLayoutManager(mLayoutManager);
		tv_footerview = (TextView) fragment_joinView
				.findViewById(R.id.tv_footerview);
		// The user id defaults to an empty string when nothing is stored, and it is sent that way.
		user_id = PreferenceHelper.readString(getActivity(),SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.add("user_id", user_id);
		// For page 2 the request goes to Url.ZEROEXPRESS followed by 2, with user_id in the post
		// body.
		HttpClientUtils.getInstance().post(Url.ZEROEXPRESS+mPage,
				params, new MyResponseHandler());
	}

	private void initPtr() {
		ptrHeader = new PtrHeader(getActivity());
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);

		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Page and list are reset before sending, so the reply is appended to an
						// empty list starting from page 1.
						mPage=1;
						mExpressList.clear();
						initData();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Refresh is allowed only when the list can be pulled down, that is, when it is at
				// its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						lv_express_item, header);
			}
		});
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Calls onRefreshBegin, which performs the first load.
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	class MyResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
			ptr_view.refreshComplete();
			// A failed next page is not counted, so scrolling to the end asks for it again.
			if (mPage > 1) {
				mPage--;
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String response = new String(responseBody);
			try {
				if (response != null) {
					JSONObject jsonObject = new JSONObject(response);
					// Throws JSONException if "express" is absent or not an array; the catch below
					// prints it.
					JSONArray arr = jsonObject.getJSONArray("express");
					if (arr!=null&&arr.length()>0) {
						for (int j = 0; j < arr.length(); j++) {
							JSONObject obj = arr.getJSONObject(j);
							// All five keys must exist; a missing one throws and leaves the rows
							// added earlier from this page in place.
							String phase = obj.getString("phase");
							String name = obj.getString("name");
							String deliver = obj.getString("deliver");
							String time = obj.getString("deliverOn");
							String pic = obj.getString("pic");
							ExpressEntity entity = new ExpressEntity(phase,name,deliver,time,pic);
							mExpressList.add(entity);
						}
					}else{
						// An empty page is taken as the end of the data.
						tv_footerview.setVisibility(View.VISIBLE);
						tv_footerview.setText("数据加载完毕");
					}
					// The adapter is built once on mExpressList at the first successful response;
					// after that it is only notified.
					if (adapter==null) {
						adapter = new ExpressRecyAdapter(mExpressList,getActivity());
						adapter.setOnItemClickListener(new ExpressRecyAdapter.OnItemClickListener() {
							
							@Override
							public void onItemClick(View view, int position) {
								
							}
						});
						lv_express_item.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					ptr_view.refreshComplete();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
