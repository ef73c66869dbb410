/*
 * Shows one phase of a zero-price group item. The pull-to-refresh frame starts a refresh soon
 * after creation, and each refresh posts getData after a delay. onRequestListener.onDone then
 * fills the banner, counts, progress and win odds from the response and closes the refresh header.
 * The response also stores the phase fields and next_gp_id, which the click handlers read later.
 * The join button forwards those fields to ZeroNowJoinActivity, and the next button opens
 * ZeroGoodsDetailActivity for next_gp_id. Until the first response arrives, these fields are still
 * null.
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
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.ScreenUtils;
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
 * 酷洗参与详情
 */
public class ZeroJoinDetailActivity extends BaseActivity {

	@ViewInject(R.id.btn_Join_next)
	private RelativeLayout btn_Join_next;

	@ViewInject(R.id.rl_done)
	private RelativeLayout rl_done;
	/**
	 * Drives the banner; created in initSliderBanner and given the response's banner JSON on each
	 * refresh.
	 */
	private MainSliderBannerOne mainSliderBanner;
	@ViewInject(R.id.slider_banner)
	private SliderBanner sliderBanner;
	private ImageView[] mImageViews;
	@ViewInject(R.id.btn_nowJoin)
	private Button btn_nowJoin;
	@ViewInject(R.id.btn_joinCarts)
	private Button btn_joinCarts;
	// 第几期商品
	@ViewInject(R.id.tv_title_join)
	private TextView tv_title_join;
	// 总参与人数
	@ViewInject(R.id.tv_allPeople)
	private TextView tv_allPeople;
	// 已参与人数
	@ViewInject(R.id.tv_alreadyJoin)
	private TextView tv_alreadyJoin;
	@ViewInject(R.id.progressBarPeople)
	private ProgressBar progressBarPeople;
	// 产品信息
	@ViewInject(R.id.tv_introduction)
	private TextView tv_introduction;
	@ViewInject(R.id.tv_detail_data)
	private TextView tv_detail_data;
	@ViewInject(R.id.tv_join_user)
	private TextView tv_join_user;

	String introduct;
	private String gp_id;
	private String title;
	private String goodsName;
	private String joinNeed;
	private String joinCount;
	/**
	 * Joined share of the phase as a percentage, set on each response and passed on under the key
	 * progress.
	 */
	double result;
	// 本期参与
	@ViewInject(R.id.tv_joinNum)
	private TextView tv_joinNum;
	// 中奖和率
	@ViewInject(R.id.tv_winProbability)
	private TextView tv_winProbability;
	private List<String> strings;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	@ViewInject(R.id.tv_luckNum)
	private TextView tv_luckNum;
	private PtrHeader ptrHeader;

	/**
	 * Id of the following phase from the last response; it decides whether rl_done shows and where
	 * the next button leads.
	 */
	public String next_gp_id;

	private String myJoin;
	private String userId;

	private String lucky = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("参与详情", true);
		setContentView(R.layout.activity_join_detail);
		// Views exist only after setContentView, and initVIew, initPtr and initSliderBanner all
		// use the injected fields, so this order must hold.
		ViewUtils.inject(this);
		initVIew();
		// initPtr only schedules the first load; by the time it runs, initSliderBanner has created
		// mainSliderBanner, which onDone uses.
		initPtr();
		initSliderBanner();
		tv_join_user.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Bundle bundle2 = new Bundle();
						// Reads gp_id from the launching bundle again rather than from the field;
						// both come from the same key.
						bundle2.putString("gp_id", getTextFromBundle("gp_id"));
						bundle2.putString("key", "0");
						openActivity(JoinUserActivity.class, bundle2);

					}
				});

	}

	private void initPtr() {
		ptrHeader = new PtrHeader(this);
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);

		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// Loads after a 500 ms delay; the refresh header stays open until onDone calls
				// refreshComplete.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getData();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// Starts the first load: autoRefresh begins a refresh, which calls onRefreshBegin and so
		// getData.
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	private void initVIew() {
		gp_id = getTextFromBundle("gp_id");

	}

	private void initSliderBanner() {
		// The banner is full screen width and width/16*9.6 high; for example, 1080 px wide gives
		// 1080/16*9.6 = 648 px.
		RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(context), (int) (ScreenUtils.getScreenWidth(context)
						* 1.0f / 16 * 9.6f));
		sliderBanner.setLayoutParams(lyp);
		mainSliderBanner = new MainSliderBannerOne(sliderBanner);

	}

	private void getData() {
		Map<String, Object> map = new HashMap<>();
		map.put("user_id", userid);
		// The reply is handled in onRequestListener.onDone.
		RequestTask.getInstance().doZeroJoinDetails(this, gp_id, map, new onRequestListener());
	}

	/**
	 * 跳转
	 * 
	 * @param v
	 */
	@OnClick({ R.id.btn_nowJoin, R.id.btn_Join_next })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nowJoin:
			// The flag value 参与详情页面 is one that ZeroNowJoinActivity.initView accepts; if no
			// response has arrived yet, allNeed and joinCount are null and that activity finishes
			// at once.
			Bundle bundle = new Bundle();
			bundle.putString("flag", "参与详情页面");
			bundle.putString("title", title);
			bundle.putString("goodsName", goodsName);
			bundle.putString("allNeed", joinNeed);
			bundle.putString("joinCount", joinCount);
			bundle.putDouble("progress", result);
			bundle.putString("gp_id", gp_id);
			bundle.putString("description", introduct);
			openActivity(ZeroNowJoinActivity.class, bundle);
			break;
		case R.id.btn_Join_next:

			Log.e("next_gp_id===1", next_gp_id);

			// Only a non-empty id other than the text null opens the next phase's detail page.
			if (!next_gp_id.equals("") && !next_gp_id.equals("null")) {

				Log.e("next_gp_id===2", next_gp_id);
				Intent intent = new Intent();
				Bundle bundle_next = new Bundle();
				bundle_next.putString("gp_id", next_gp_id);
				intent.putExtras(bundle_next);

				intent.setClass(context, ZeroGoodsDetailActivity.class);
				context.startActivity(intent);
			}
			break;
		}
	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);

			// my_buy_count, next_gp_id and my_sole_numbers sit at the top level of the response,
			// beside the goods_info object that holds the phase data.
			JsonData jsonData = JsonData.create(response);
			JsonData goods_info = jsonData.optJson("goods_info");
			String my_buy_count = jsonData.optString("my_buy_count");
			next_gp_id = jsonData.optString("next_gp_id");
			String my_sole_numbers = jsonData.optString("my_sole_numbers");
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
				// The counts are parsed as integers and widened to double, so the divisions below
				// are not integer divisions.
				double my = Integer.parseInt(my_buy_count);
				double all = Integer.parseInt(goods_info.optString("price"));

				double join = Integer.parseInt(goods_info.optString("buy_count"));
				tv_joinNum.setText("本期参与：" + my_buy_count + "次");

				// For example, 30 joined of 200 needed gives 15.0, drawn as 15 on a bar whose
				// maximum is 100.
				result = (join / all) * 100;
				progressBarPeople.setMax(100);
				progressBarPeople.setProgress((int) result);

				// This user's purchases as a share of the needed total; for example, 3 of 200
				// gives 1.50%.
				double winProbability = (my / all) * 100;
				String win = String.format("%.2f", winProbability);
				tv_winProbability.setText("中奖概率：" + win + "%");

				// The done area shows for any non-empty id other than the text false.
				if (next_gp_id != null && !next_gp_id.equals("false") && next_gp_id.length() > 0) {
					rl_done.setVisibility(View.VISIBLE);
				} else
					rl_done.setVisibility(View.GONE);
			}
			// Lucky numbers are set even when goods_info is empty.
			if (my_buy_count != null) {
				tv_luckNum.setText("幸运号：" + my_sole_numbers);
			}

			// Every response ends the pull-to-refresh here, including one without goods_info.
			ptr_view.refreshComplete();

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
