/*
 * Displays one zero-price goods period identified by the gp_id in the launching bundle. An
 * automatic pull-to-refresh started by initPtr calls getDetailData, which requests the detail and
 * builds the slider banner. The response handler then fills the counts, progress bar, banner and
 * previous-winner panel, and stores the goods fields in members. Click handling copies those
 * members into bundles for the join, picture-detail, previous-draw and previous-share screens, so
 * they hold null until a response has arrived.
 */
package cn.prilatec.kuxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.binner.SliderBanner;
import cn.prilatec.kuxi.adapter.MainSliderBannerOne;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ScreenUtils;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.widget.ptr.PtrDefaultHandler;
import com.xdroid.widget.ptr.PtrFrameLayout;
import com.xdroid.widget.ptr.PtrHandler;

import java.util.List;

/**
 * 商品详情
 * 
 */
public class ZeroGoodsDetailActivity extends BaseActivity {
	@ViewInject(R.id.ll_addcar)
	private LinearLayout ll_addcar;
	@ViewInject(R.id.progressBarPeople)
	private ProgressBar progressBarPeople;
	@ViewInject(R.id.tv_goods_alreadyJoin)
	private TextView tv_goods_alreadyJoin;
	@ViewInject(R.id.tv_goods_title_join)
	private TextView tv_goods_title_join;
	@ViewInject(R.id.tv_goods_allPeople)
	private TextView tv_goods_allPeople;
	@ViewInject(R.id.tv_goods_detail_data)
	private TextView tv_goods_detail_data;
	@ViewInject(R.id.tv_goods_introduction)
	private TextView tv_goods_introduction;
	@ViewInject(R.id.ll_buy)
	private LinearLayout ll_buy;
	@ViewInject(R.id.tv_join_next)
	private TextView tv_join_next;
	@ViewInject(R.id.imag_win_pic)
	private ImageView imag_win_pic;
	@ViewInject(R.id.tv_win_time)
	private TextView tv_win_time;
	@ViewInject(R.id.tv_win_num)
	private TextView tv_win_num;
	@ViewInject(R.id.tv__win_join_num)
	private TextView tv__win_join_num;
	@ViewInject(R.id.tv_win_title)
	private TextView tv_win_title;
	@ViewInject(R.id.ll_win_user)
	private LinearLayout ll_win_user;
	@ViewInject(R.id.btn_goods_nowJoin)
	private Button btn_goods_nowJoin;
	@ViewInject(R.id.btn_goods_joinCarts)
	private Button btn_goods_joinCarts;
	@ViewInject(R.id.rl_old_share)
	private RelativeLayout rl_old_share;
	@ViewInject(R.id.rl_old_record)
	private RelativeLayout rl_old_record;
	@ViewInject(R.id.rl_pic_detail)
	private RelativeLayout rl_pic_detail;
	@ViewInject(R.id.rl_pic_detail)
	private RelativeLayout rl_join_record;
	@ViewInject(R.id.tv_current_goods_image_item)
	private TextView tv_current_goods_image_item;
	@ViewInject(R.id.tv_all_goods_image_count)
	private TextView tv_all_goods_image_count;

	@ViewInject(R.id.slider_banner)
	private SliderBanner sliderBanner;
	private String gp_id;


	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;

	private PtrHeader ptrHeader;
	private MainSliderBannerOne mainSliderBanner;
	private ImageView[] mImageViews;
	private List<String> strings;
	private String userid;
	/**
	 * Read once in onCreate; userid is only loaded when this is true and otherwise stays null.
	 */
	Boolean hasLog;
	/**
	 * Percentage of the period already bought, computed in onDone and passed on as "progress"; it
	 * stays 0 until a response arrives.
	 */
	double result ;
	/**
	 * Holds the period number from the "phase" field, not a heading; "1" marks the first period.
	 */
	private String title;
	private String goodsName;
	private String allNeed;
	private String joinCount;
	private String description;
	/**
	 * Taken from the response and used as goods_id for the previous-draw and previous-share
	 * screens.
	 */
	private String goodsId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("商品详情", true);
		setContentView(R.layout.activity_goods_details);
		ViewUtils.inject(this);
		// The add-to-cart strip of the shared layout is hidden on this screen.
		ll_addcar.setVisibility(View.GONE);
		hasLog = PreferenceHelper.readBoolean(context,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
				false);
		if(hasLog){
			userid = PreferenceHelper.readString(context,
					SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
		}
		// The first data load is not started here directly; it comes from the auto refresh
		// scheduled inside initPtr.
		initPtr();
	}

	private void initSliderBanner() {
		// The banner spans the screen width with height width / 16 * 9.6; for a width of 1080 this
		// is 67.5 * 9.6 = 648 px.
		RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(context),
				((int) (ScreenUtils.getScreenWidth(context) * 1.0f
						/ 16 * 9.6f)));
		sliderBanner.setLayoutParams(lyp);
		// A fresh adapter is built over the same SliderBanner on every refresh.
		mainSliderBanner = new MainSliderBannerOne(sliderBanner);

	}

	/**
	 * 获取界面的详细数据
	 */
	private void getDetailData() {
		/**
		 * 获取从上一个界面传递过来的数值gp_id
		 */
		gp_id = getTextFromBundle("gp_id");
		/**
		 * 0元购商品的详情
		 */
		RequestTask.getInstance().getZeroGoodsDetail(this,
				getTextFromBundle("gp_id"), new onRequestListener());
		// onDone calls play on mainSliderBanner, so this call must have created it before any
		// response is handled.
		initSliderBanner();

		// The refresh header is closed right after the request is issued, not from the response
		// handler.
		ptr_view.refreshComplete();

	}

	@OnClick({ R.id.btn_goods_nowJoin, R.id.rl_pic_detail, R.id.rl_join_record,
			R.id.rl_old_record, R.id.rl_old_share })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goods_nowJoin:
			// These values come from the last handled response; before one arrives the strings are
			// null and progress is 0.
			Bundle bundle = new Bundle();
			bundle.putString("flag", "详情界面跳转");
			bundle.putString("title", title);
			bundle.putString("goodsName", goodsName);
			bundle.putString("allNeed", allNeed);
			bundle.putString("joinCount", joinCount);
			bundle.putDouble("progress", result);
			bundle.putString("description", description);
			// gp_id is read again from the launching bundle rather than from the field set in
			// getDetailData.
			bundle.putString("gp_id", getTextFromBundle("gp_id"));
			openActivity(ZeroNowJoinActivity.class, bundle);
			break;
		/**
		 * 点击参与记录
		 */
		case R.id.rl_join_record:
			Bundle bundle2 = new Bundle();
			bundle2.putString("gp_id", getTextFromBundle("gp_id"));
			bundle2.putString("key","0");
			openActivity(JoinUserActivity.class, bundle2);
			break;
		/**
		 * 点击图片详情
		 */
		case R.id.rl_pic_detail:
			Bundle bundle4 = new Bundle();
			bundle4.putString("title", title);
			bundle4.putString("goodsName", goodsName);
			bundle4.putString("allNeed", allNeed);
			bundle4.putString("joinCount", joinCount);
			bundle4.putDouble("progress", result);
			bundle4.putString("description", description);
			bundle4.putString("gp_id", gp_id);
			openActivity(ZeroImagTextDetailsActivity.class, bundle4);
			break;
		/**
		 * 点击往期揭晓
		 */
		case R.id.rl_old_record:
			// Phase "1" is the first period, which has no earlier draw to list. Before the detail
			// arrives title is null and the tap is ignored.
			if (title == null) {
				break;
			}
			if(title.equals("1")){
				Toast.makeText(this, "该商品还未有中奖记录", Toast.LENGTH_SHORT).show();
			}else{
				Bundle bundle3 = new Bundle();
				bundle3.putString("goods_id", goodsId);
				bundle3.putString("key","0");
				openActivity(OldAnnouncedActivity.class, bundle3);
			}
			break;
		/**
		 * 点击往期晒单
		 */
		case R.id.rl_old_share:
			// goodsId is null until a response has been handled, so an early tap opens the screen
			// without a goods id.
			Bundle bundle5 = new Bundle();
			bundle5.putString("goods_id", goodsId);
			bundle5.putString("key","0");
			openActivity(OldShareActivity.class, bundle5);
			break;
		}
	}

	/**
	 * 下拉刷新
	 */
	private void initPtr() {
		// header
		ptrHeader = new PtrHeader(this);
		// The header is both installed as the view and registered as a UI handler so that it is
		// drawn and also follows the pull state.
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);

		ptr_view.disableWhenHorizontalMove(true);

		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Loading starts 500 ms after the refresh begins, whether the refresh was pulled
				// by hand or triggered automatically.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getDetailData();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		// Triggers the first refresh 100 ms after posting, which in turn runs getDetailData about
		// 500 ms later.
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType type) {
			super.onDone(request, response, type);
			// The response carries "info" for the current period, "prev_winner" for the previous
			// period's winner, and "now_time", which is compared below with the winner's announce
			// time.
			JsonData jsonData = JsonData.create(response);
			// get{商品}
			JsonData data = jsonData.optJson("info");
			// 往期中奖
			JsonData data2 = jsonData.optJson("prev_winner");
			int now_time = jsonData.optInt("now_time");
			final String win_user_id = data2.optString("win_user_id");
			
			// A missing or empty info object leaves every field and view as it was after the
			// previous response.
			if (data != null && data.length() > 0) {
				joinCount = data.optString("buy_count");// 已参与人数
				title = data.optString("phase");// 第几期
				goodsId = data.optString("goods_id");
				allNeed = data.optString("price");// 总需人数
				goodsName = data.optString("name");// 商品名字
				description = data.optString("description");// 描述
				mainSliderBanner.play(data.optJson("banner"), true);
				tv_goods_introduction.setText(description);
				tv_goods_title_join.setText("第"+title+"期");// 期数
				tv_goods_detail_data.setText(goodsName);
				tv_goods_allPeople.setText("总需人数：" + allNeed);
				tv_goods_alreadyJoin.setText("已参与：" + joinCount);
				// Compared as strings: when buy_count equals price, for example "50" and "50",
				// every slot is taken, so the buy buttons are hidden and the next-period notice is
				// shown.
				if(allNeed.equals(joinCount)){
					ll_buy.setVisibility(View.GONE);
					tv_join_next.setVisibility(View.VISIBLE);
				}else{
					ll_buy.setVisibility(View.VISIBLE);
					tv_join_next.setVisibility(View.GONE);
				}
				// The listener captures win_user_id from this response; each new response installs
				// a fresh listener carrying the newest id.
				ll_win_user.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ZeroGoodsDetailActivity.this,HisCenterActivity.class);
						intent.putExtra("win_id", win_user_id);
						startActivity(intent);
					}
				});
				
				// Both fields must be integer strings, because parseInt throws otherwise; holding
				// them as doubles keeps the division below from truncating to 0.
				double all = Integer.parseInt(allNeed);
				double join = Integer.parseInt(joinCount);// 购买人数

				// With price 50 and buy_count 20 this gives 20 / 50 * 100 = 40.0.
				result = join / all * 100;
				progressBarPeople.setMax(100);
				// The cast truncates, so 33.3 shows as 33 on a bar whose maximum is 100.
				progressBarPeople.setProgress((int) result);

				if (title.equals("1")) {
					// 第一期没有往期中奖
					ll_win_user.setVisibility(View.GONE);
				} else {
					ll_win_user.setVisibility(View.VISIBLE);
				}
			}
			// Fills the previous-winner panel only when prev_winner has content.
			if(data2 != null&&data2.length()>0){
			String buy_count = data2.optString("buy_count");
			String phone = data2.optString("phone");
			String lucky_number = data2.optString("lucky_number");
			// A positive difference means the announce time lies after now_time, so placeholders
			// are shown; zero or less shows the actual winner.
			int detime =data2.optInt("unix_announceOn") -now_time;
			String buyOn = data2.optString("buyOn");
			String avatar = data2.optString("avatar");
			if(detime>0){
				tv_win_title.setText("获奖用户："+"敬请期待");
				tv__win_join_num.setText("参加次数："+"计算中...");
				tv_win_num.setText("幸运号码："+"计算中...");
				tv_win_time.setText("参与时间："+"计算中...");
				imag_win_pic.setImageResource(R.drawable.user_pic_def);
			}else{
			tv_win_title.setText("获奖用户："+phone);
			tv__win_join_num.setText("参加次数："+buy_count+"次");
			tv_win_num.setText("幸运号码："+lucky_number);
			tv_win_time.setText("参与时间："+buyOn);
			// The avatar path is appended to the image root; an empty or missing path falls back
			// to the default user picture.
			if(avatar != null &&avatar.length()>0){
				ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGR_ROOT+avatar, imag_win_pic, 0);
			}else{
				imag_win_pic.setImageResource(R.drawable.user_pic_def);
			}
			}
			}
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

	}
}
