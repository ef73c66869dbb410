/*
 * Shows one round's participation details for the gp_id passed in the launch bundle. onCreate
 * binds the views, reads gp_id, sets up pull-to-refresh (which auto-refreshes shortly after) and
 * the banner. Each refresh posts a details request through RequestTask; onRequestListener.onDone
 * fills the banner, texts, progress bar and win chance, and stores the round's title, name, price,
 * buy count, description and next_gp_id in fields. OnClick reads those stored fields to open the
 * join screen, add one unit to the cart, or open the next round. Tapping the participant text
 * opens JoinUserActivity for the same gp_id.
 */
package cn.prilatec.kuxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.binner.SliderBanner;
import cn.prilatec.kuxi.adapter.MainSliderBannerOne;
import cn.prilatec.kuxi.event.EventFactory;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.ScreenUtils;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.widget.ptr.PtrDefaultHandler;
import com.xdroid.widget.ptr.PtrFrameLayout;
import com.xdroid.widget.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 参与详情Activity
 */
public class JoinDetailActivity extends BaseActivity {

	@ViewInject(R.id.slider_banner)
	private SliderBanner sliderBanner;
	@ViewInject(R.id.progressBarPeople)
	private ProgressBar progressBarPeople;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	@ViewInject(R.id.rl_done)
	private RelativeLayout rl_done; // 完成的
	@ViewInject(R.id.tv_title_join)
	private TextView tv_title_join;
	@ViewInject(R.id.tv_allPeople)
	private TextView tv_allPeople;
	@ViewInject(R.id.tv_alreadyJoin)
	private TextView tv_alreadyJoin; // 已参与
	@ViewInject(R.id.tv_luckNum)
	private TextView tv_luckNum; // 幸运号
	@ViewInject(R.id.tv_winProbability)
	private TextView tv_winProbability; // 中奖概率
	@ViewInject(R.id.btn_nowJoin)
	private Button btn_nowJoin;
	@ViewInject(R.id.btn_joinCarts)
	private Button btn_joinCarts;
	@ViewInject(R.id.btn_Join_next)
	private RelativeLayout btn_Join_next;
	@ViewInject(R.id.tv_introduction)
	private TextView tv_introduction;
	@ViewInject(R.id.tv_joinNum)
	private TextView tv_joinNum;
	@ViewInject(R.id.tv_join_user)
	private TextView tv_join_user;
	@ViewInject(R.id.tv_detail_data)
	private TextView tv_detail_data;

	@ViewInject(R.id.rl_doing)
	private RelativeLayout rl_doing;
	/**
	 * pull-to-refresh header
	 */
	private PtrHeader ptrHeader;
	private MainSliderBannerOne mainSliderBanner;
	private ImageView[] mImageViews;
	private List<String> strings;
	private String userId;
	private String gp_id;
	private String title;
	private String goodsName;
	private String joinNeed;
	private String joinCount;
	/**
	 * Overwritten by every details reply; OnClick uses it to decide whether a next round can be
	 * opened.
	 */
	public String next_gp_id;
	private String myJoin;
	private String lucky = "";
	/**
	 * Progress percent of the last reply, stored so the join button can pass it on as "progress".
	 */
	double result;
	String introduct;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("参与详情", true);
		setContentView(R.layout.activity_join_detail);
		// Binding must happen before initPtr and initSliderBanner, which use the injected views.
		ViewUtils.inject(this);
		initVIew();
		// initVIew runs first so gp_id is set before the refresh scheduled here fetches data;
		// initSliderBanner also runs before any posted runnable, so mainSliderBanner exists when a
		// reply arrives.
		initPtr();
		initSliderBanner();

		tv_join_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle2 = new Bundle();
				bundle2.putString("gp_id", getTextFromBundle("gp_id"));
				bundle2.putString("key", "1");
				openActivity(JoinUserActivity.class, bundle2);

			}
		});
	}

	/**
	 * Purpose : initialize
	 */
	private void initPtr() {
		ptrHeader = new PtrHeader(this);
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		// Horizontal drags, e.g. on the banner, are not taken as a pull.
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The fetch starts 500 ms after the pull. The header stays open until the reply (or
				// its failure) calls refreshComplete.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getData();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pulling is allowed only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Starts the first load without a user pull: autoRefresh opens the header and
				// calls onRefreshBegin, so the fetch runs about 100 + 500 ms after setup.
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	private void initVIew() {
		gp_id = getTextFromBundle("gp_id");
	}

	/**
	 * @Purpose:SliderBanner 处理
	 */
	private void initSliderBanner() {
		// 广告轮播，设置innerView高宽
		RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context),
				(int) ((ScreenUtils.getScreenWidth(context) * 1.0000f / 16) * 9.6f));
		// Height is width / 16 * 9.6, e.g. a 1080 px wide screen gives 67.5 * 9.6 = 648 px.
		sliderBanner.setLayoutParams(lyp);
		mainSliderBanner = new MainSliderBannerOne(sliderBanner);
	}

	/**
	 * Purpose : get Data
	 */
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The user id goes along so the reply includes this user's own buy count and lucky
		// numbers.
		map.put("user_id", userid);
		RequestTask.getInstance().doJoinDetails(this, gp_id, map, new onRequestListener());
	}


	/**
	 * Purpose : click event
	 * 
	 * @param v
	 */
	@OnClick({ R.id.btn_nowJoin, R.id.btn_joinCarts, R.id.btn_Join_next })
	private void OnClick(View v) {
		// 详情返回前不响应点击：下面的数值都来自详情
		if (joinNeed == null) {
			return;
		}
		switch (v.getId()) {
		// 立即参与
			case R.id.btn_nowJoin:
				// These values come from the last details response.
				Bundle bundle = new Bundle();
				bundle.putString("flag", "参与详情页面");

				bundle.putString("title", title);
				bundle.putString("goodsName", goodsName);
				bundle.putString("allNeed", joinNeed);
				bundle.putString("joinCount", joinCount);
				// result comes from the last reply, e.g. 30 bought of 100 needed gives 30.0.
				bundle.putDouble("progress", result);
				bundle.putString("gp_id", gp_id);
				bundle.putString("description", introduct);
				openActivity(NowJoinActivity.class, bundle);
				break;
			// 加入购物车
			case R.id.btn_joinCarts:
				// Both strings must parse as integers, or parseInt throws. A request goes out only
				// while units remain, e.g. 99 of 100 sends it, 100 of 100 shows the toast.
				int all = Integer.parseInt(joinNeed);
				int count = Integer.parseInt(joinCount);
				if (count < all) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("user_id", userid);
					map.put("gp_id", gp_id);
					// Each tap adds exactly one unit.
					map.put("number", "1");
					RequestTask.getInstance().doAddCarts(this, map, new onAddRequestListener());
				} else {
					ToastUtils.show(context, "商品数量不足");
				}
				break;
			// 下一期
			case R.id.btn_Join_next:
				Log.e("next_gp_id===1", next_gp_id);
				// The next round opens only when the id is neither empty nor the text "null".
				if (!next_gp_id.equals("") && !next_gp_id.equals("null")) {
					Log.e("next_gp_id===2", next_gp_id);
					Intent intent = new Intent();
					Bundle bundle_next = new Bundle();
					bundle_next.putString("gp_id", next_gp_id);
					intent.putExtras(bundle_next);
					intent.setClass(context, GoodsDetailActivity.class);
					context.startActivity(intent);
				}
				break;
		}
	}

	/**
	 * Handles the add-to-cart reply by its code: "1" publishes the returned my_goods_count through
	 * EventFactory and confirms, "0" reports too few units, and any other code shows nothing.
	 */
	private class onAddRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);

			String code = jsonData.optString("code");
			if (code.equals("1")) {
				int count = jsonData.optInt("my_goods_count");
				EventFactory.sendUpdateCartCount(count);
				ToastUtils.show(JoinDetailActivity.this, "加入成功");
			}
			if (code.equals("0")) {
				ToastUtils.show(JoinDetailActivity.this, "数量不足");
			}

		}
	}


	/**
	 * @Purpose :handle the json data
	 */
	private class onRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// The header must also be closed on failure, or it would stay in its refreshing state.
			ptr_view.refreshComplete();
		}

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			JsonData goods_info = jsonData.optJson("goods_info");
			String my_buy_count = jsonData.optString("my_buy_count"); // 我的参与次数
			next_gp_id = jsonData.optString("next_gp_id"); // 下一期ID
			String my_sole_numbers = jsonData.optString("my_sole_numbers"); // 幸运号码

			// With no goods_info the fields keep their old values, so after a first failed load
			// joinNeed stays null and clicks are still ignored.
			if (goods_info != null && goods_info.length() > 0) {
				title = goods_info.optString("phase");
				goodsName = goods_info.optString("name");
				joinNeed = goods_info.optString("price");
				joinCount = goods_info.optString("buy_count");
				introduct = goods_info.optString("description");

				mainSliderBanner.play(goods_info.optJson("banner"), true);
				tv_introduction.setText(introduct);
				tv_detail_data.setText(goods_info.optString("name"));
				tv_allPeople.setText("总需人数：" + joinNeed);
				tv_alreadyJoin.setText("已参与：" + joinCount);
				tv_title_join.setText("第" + goods_info.optString("phase") + "期");

				// The counts are parsed as integers and kept as doubles so the divisions below are
				// not integer divisions, e.g. 30 / 100 gives 0.3 rather than 0.
				double my = Integer.parseInt(my_buy_count);
				double all = Integer.parseInt(goods_info.optString("price"));
				double join = Integer.parseInt(goods_info.optString("buy_count"));
				tv_joinNum.setText("本期参与：" + my_buy_count + "次");

				// E.g. 45 bought of 120 needed gives 37.5, and the cast shows 37 on the 0–100 bar.
				result = (join / all) * 100;
				progressBarPeople.setMax(100);
				progressBarPeople.setProgress((int) result);

				double winProbability = (my / all) * 100;
				// E.g. 3 own buys of 120 needed gives 2.5, shown as "2.50%".
				String win = String.format("%.2f", winProbability);
				tv_winProbability.setText("中奖概率：" + win + "%");

				// A string comparison: the in-progress area hides only when buy_count and price
				// are the same text, e.g. "100" and "100".
				if (joinNeed.equals(joinCount)) {
					Log.e("done===", "done");
					rl_doing.setVisibility(View.GONE);
				} else {
					rl_doing.setVisibility(View.VISIBLE);
				}

				// The done area shows when next_gp_id is non-empty and not the text "false".
				if (next_gp_id != null && !next_gp_id.equals("false") && next_gp_id.length() > 0) {
					rl_done.setVisibility(View.VISIBLE);
				} else {
					rl_done.setVisibility(View.GONE);
				}
			}

			// Runs even when goods_info was absent, so the lucky numbers line still updates.
			if (my_buy_count != null) {
				tv_luckNum.setText("幸运号：" + my_sole_numbers);
			}
			// Closes the pull header once the reply has been applied.
			ptr_view.refreshComplete();
		}

	}
}
