/*
 * Shows a paged list of express deliveries for the stored user, with pages assumed to hold eight
 * rows. Creating the view wires up the list, the pull-to-refresh frame and a scroll listener. An
 * automatic refresh shortly after start resets to page 1 and makes the first request, so there is
 * no separate initial load. Each response is parsed into entries appended to mExpressList, and the
 * adapter is then either created or notified. Scrolling to the end of a full page raises mPage and
 * requests the next one, and a failed request rolls mPage back.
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

public class ExpressFragment extends Fragment {
	View fragment_joinView;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;// 下拉刷新
	private PtrHeader ptrHeader;// 下拉刷新头
	private RecyclerView lv_express_item;// 显示快递总的条目
	private LinearLayoutManager mLayoutManager;//线性布局
	private TextView tv_footerview;//显示数据是否加载完毕的文本
	private String user_id;//用户Id
	/**
	 * Refresh clears this list and each successful response appends to it, so after page n it
	 * holds pages 1 through n in request order.
	 */
	private List<ExpressEntity> mExpressList = new ArrayList<ExpressEntity>();//RecyclerView显示内容的数据
	private static int  LOAD_STATE =1;//加载更多时的状态
	/**
	 * Number of the page last requested; the scroll check also treats it as the count of full
	 * eight-row pages already shown.
	 */
	private int mPage = 1;//即将加载快递的页数
	private ExpressRecyAdapter adapter;//快递列表的适配器

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (fragment_joinView == null) {
			fragment_joinView = inflater.inflate(R.layout.activity_express,container, false);
		}
		// Must run before initPtr, which uses the injected ptr_view.
		ViewUtils.inject(this, fragment_joinView);
		initView();
		initPtr();
		initListener();

		return fragment_joinView;
	}
	/**
	 * 初始化各种事件的监听
	 */
	private void initListener() {
		lv_express_item.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
			/**
			 * 当滚动停止的时候判断是否需要加载相应的数据
			 * @param recyclerView
			 * @param newState 区分滚动状态
			 */
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Example: with mPage 1, rows 0-7 are shown, and the check fires when the list
				// stops with row 7 (1*8-1) last visible, which requests page 2. If a page brings
				// fewer than eight rows, say 5, the last index is 12 against a target of 15, so
				// the check never matches again until a refresh.
				if (mLayoutManager.findLastVisibleItemPosition()==mPage*8-1&&newState==RecyclerView.SCROLL_STATE_IDLE) {
					mPage++;
					initData();
				}
			}
		});
	}

	/**
	 * 将各种view绑定到各个实例中
	 */
	private void initView() {
		lv_express_item = (RecyclerView) fragment_joinView.findViewById(R.id.lv_express_item);
		lv_express_item.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		lv_express_item.setLayoutManager(mLayoutManager);
		tv_footerview = (TextView) fragment_joinView.findViewById(R.id.tv_footerview);
		//获取用户数据
		user_id = PreferenceHelper.readString(getActivity(), SPConstants.SHARED_PREFERENCE_NAME,SPConstants.USERID, "");
	}

	/**
	 * 获取网络请求加载更多快递
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.add("user_id", user_id);
		// The page number is appended to the base address, so page 3 posts to Url.EXPRESS followed
		// by 3.
		HttpClientUtils.getInstance().post(Url.EXPRESS+mPage, params, new MyResponseHandler());
	}

	/**
	 * 初始化下拉刷新控件
	 */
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
						// Resetting the page and clearing the list before the request makes the
						// response fill an empty list starting from page 1.
						mPage=1;
						mExpressList.clear();
						initData();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,lv_express_item, header);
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
	 * 网络请求成功或者失败返回的数据和状态
	 *
	 */
	class MyResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
			ptr_view.refreshComplete();
			// A failed next page is not counted, so scrolling to the end asks for it again.
			if (mPage > 1) {
				mPage--;
			}
		}

		/**
		 * 请求成功后会返回相应的数据,遍历获取数据显示到界面上
		 * @param statusCode
		 * @param headers
		 * @param responseBody
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			String response = new String(responseBody);
			try {
				if (response != null) {
					JSONObject jsonObject = new JSONObject(response);
					// getJSONArray throws JSONException when "express" is missing or is not an
					// array, and the catch below prints it.
					JSONArray arr = jsonObject.getJSONArray("express");
					if (arr!=null&&arr.length()>0) {
						for (int j = 0; j < arr.length(); j++) {
							JSONObject obj = arr.getJSONObject(j);
							// Each key is required; a missing one throws, and entries added
							// earlier from this page stay in the list.
							String phase = obj.getString("phase");
							String name = obj.getString("name");
							String deliver = obj.getString("deliver");
							String time = obj.getString("deliverOn");
							String pic = obj.getString("pic");
							ExpressEntity entity = new ExpressEntity(phase,name,deliver,time,pic);
							mExpressList.add(entity);
						}
					}else{
						tv_footerview.setVisibility(View.VISIBLE);
						tv_footerview.setText("数据加载完毕");
					}
					// The first successful response attaches a new adapter built on mExpressList;
					// later responses only notify it of changes.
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
