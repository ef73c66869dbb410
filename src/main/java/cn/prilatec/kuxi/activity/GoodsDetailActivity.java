/*
 * Shows one goods item for a phase and lets the user join it, add it to the cart or open related
 * record pages. Loading runs through pull-to-refresh: initPtr triggers an automatic refresh, the
 * refresh handler calls getDetailData, and the server response arrives in
 * onRequestListener.onDone. onDone fills the text views, the progress bar, the winner row and the
 * banner, and stores the item fields. OnClick reuses those stored fields in its bundles and
 * requests, so its targets get null values until a response has arrived. The join and add-to-cart
 * replies are handled by two smaller listeners that either navigate or broadcast the new cart
 * count.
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
import cn.prilatec.kuxi.event.EventFactory;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends BaseActivity {

	@ViewInject(R.id.rl_pic_detail)
	private RelativeLayout rl_join_record;

	@ViewInject(R.id.rl_pic_detail)
	private RelativeLayout rl_pic_detail;

	@ViewInject(R.id.rl_old_record)
	private RelativeLayout rl_old_record;

	@ViewInject(R.id.rl_old_share)
	private RelativeLayout rl_old_share;

	@ViewInject(R.id.tv_goods_introduction)
	private TextView tv_goods_introduction;

	@ViewInject(R.id.tv_goods_title_join)
	private TextView tv_goods_title_join;

	@ViewInject(R.id.tv_goods_detail_data)
	private TextView tv_goods_detail_data;

	@ViewInject(R.id.tv_goods_allPeople)
	private TextView tv_goods_allPeople;

	@ViewInject(R.id.tv_goods_alreadyJoin)
	private TextView tv_goods_alreadyJoin;

	@ViewInject(R.id.tv__win_join_num)
	private TextView tv__win_join_num;

	@ViewInject(R.id.tv_win_num)
	private TextView tv_win_num;

	@ViewInject(R.id.tv_win_time)
	private TextView tv_win_time;

	@ViewInject(R.id.tv_win_title)
	private TextView tv_win_title;

	@ViewInject(R.id.imag_win_pic)
	private ImageView imag_win_pic;

	@ViewInject(R.id.progressBarPeople)
	private ProgressBar progressBarPeople;

	@ViewInject(R.id.slider_banner)
	private SliderBanner sliderBanner;

	@ViewInject(R.id.btn_goods_joinCarts)
	private Button btn_goods_joinCarts;

	@ViewInject(R.id.btn_goods_nowJoin)
	private Button btn_goods_nowJoin;
	
	@ViewInject(R.id.ll_win_user)
	private LinearLayout ll_win_user;
	
	private PtrHeader ptrHeader;
	
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view; 

	private MainSliderBannerOne mainSliderBanner;
	private ImageView[] mImageViews;
	private List<String> strings;
	/**
	 * hasLog and userid are read once in onCreate and not re-read in onResume, so they reflect the
	 * login state at the moment the screen was created.
	 */
	Boolean hasLog;

	/**
	 * These fields are filled from the "info" object in onDone; title holds the phase and goodsId
	 * the goods id.
	 */
	private String goodsId;
	private String userid;
	private String joinCount;
	private String allNeed;
	private String goodsName;
	private String title;
	private String description;
	private String gp_id;
	/**
	 * Joined count as a percentage of the required count, computed in onDone and passed on as
	 * "progress".
	 */
	double result = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("商品详情", true);
		setContentView(R.layout.activity_goods_details);
		ViewUtils.inject(this);
		hasLog = PreferenceHelper.readBoolean(context,
				SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.HAS_LOGGED,false);
		
		if (hasLog) {
			
			// userid stays null when the user is not logged in.
			userid = PreferenceHelper.readString(context,
					 SPConstants.SHARED_PREFERENCE_NAME,
					 SPConstants.USERID, "");
		}
		// No request is made directly here; the first load comes from the auto-refresh scheduled
		// in initPtr.
		initPtr();
	}

	private void initSliderBanner() {

		// The banner is screen-wide with height width / 16 * 9.6; for example a 1080 px screen
		// gives 1080 / 16 * 9.6 = 648 px.
		RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(context), (int) (ScreenUtils
						.getScreenWidth(context) * 1.0f / 16 * 9.6f));
		sliderBanner.setLayoutParams(lyp);


		// Each refresh wraps the same SliderBanner in a new MainSliderBannerOne; onDone calls play
		// on this instance, so it has to exist before a response is handled.
		mainSliderBanner = new MainSliderBannerOne(sliderBanner);

	}

	private void getDetailData() {
		
		// gp_id comes from the launching bundle and is kept for the add-to-cart and picture-detail
		// paths.
		gp_id = getTextFromBundle("gp_id");
		
		RequestTask.getInstance().getGoodsDetail(
				this, getTextFromBundle("gp_id"),new onRequestListener());

		initSliderBanner();
		
		// The refresh animation ends as soon as the request has been issued, without waiting for
		// the response.
		ptr_view.refreshComplete();

	}

	@OnClick({ R.id.btn_goods_nowJoin, R.id.btn_goods_joinCarts,
		R.id.rl_join_record, R.id.rl_pic_detail, R.id.rl_old_record,
		R.id.rl_old_share })
	private void OnClick(View v) {
		
		Bundle bundle = new Bundle();
		int id = v.getId();
		
		switch (id) {
		
		// There is no login check on this path, so user_id is sent as null for a user who is not
		// logged in; onIsShoppingCarts decides where to go next.
		case R.id.btn_goods_nowJoin:

			Map<String ,Object> map1 = new HashMap<String, Object>();
			map1.put("gp_id", getTextFromBundle("gp_id"));
			map1.put("user_id", userid);
			
			RequestTask.getInstance().getIsShoppingCarts(this, map1, new onIsShoppingCarts());
			
			break;

		case R.id.btn_goods_joinCarts:
			
			// Logged-in users get one unit added through doAddCarts, with the reply handled by
			// onAddRequestListener; anyone else is sent to the login screen.
			if (hasLog) {
				
				Map<String ,Object> map = new HashMap<String, Object>();
				map.put("user_id",userid);
				map.put("gp_id", gp_id);
				map.put("number", "1");
				
				RequestTask.getInstance().doAddCarts(this, map,
						new onAddRequestListener());
				Toast.makeText(context, "加入成功", Toast.LENGTH_SHORT).show();
				
			} else {
				openActivity(LoginActivity.class);
			
			}
			break;

		case R.id.rl_join_record:
			
			bundle.putString("gp_id",getTextFromBundle("gp_id"));
			bundle.putString("key", "1");
			openActivity(JoinUserActivity.class, bundle);

			break;

		// Forwards whatever onDone last stored, so these values are null if tapped before the
		// first response.
		case R.id.rl_pic_detail:
			
			bundle.putString("title", title);
			bundle.putString("goodsName", goodsName);
			bundle.putString("allNeed", allNeed);
			bundle.putString("joinCount", joinCount);
			bundle.putDouble("progress", result);
			bundle.putString("description", description);
			bundle.putString("gp_id",gp_id);
			openActivity(ImagTextDetailsActivity.class,bundle);
			break;

		case R.id.rl_old_record:
			
			// title holds the phase number. Phase "1" has no earlier draw, so there is no
			// past-winner page to open. Before the detail arrives title is null and the tap is ignored.
			if (title == null) {
				break;
			}
			if (title.equals("1")) {

				Toast.makeText(this, "该商品还未有中奖记录", Toast.LENGTH_SHORT).show();

			} else {
				bundle.putString("goods_id", goodsId);
				bundle.putString("key", "1");
				openActivity(OldAnnouncedActivity.class, bundle);

			}
			
			break;

		case R.id.rl_old_share:
			
			bundle.putString("goods_id", goodsId);
			bundle.putString("key", "1");
			openActivity(OldShareActivity.class, bundle);
			break;

		default:
			break;
		}

	}
	
	private void initPtr(){
		
		ptrHeader = new PtrHeader(this);
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);
		// Pulling down only starts a refresh when the content is scrolled to its top, and
		// horizontal drags are ignored.
		ptr_view.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The load starts 500 ms after the refresh begins.
				frame.postDelayed(new Runnable() {
					
					@Override
					public void run() {	

						getDetailData();
						
					}
				}, 500);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(
						frame, content, header);
			}
		});
		// The automatic refresh 100 ms after setup drives the first load through onRefreshBegin.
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

	/**
	 * Handles the goods detail reply, whose JSON has an "info" object for the item, a
	 * "prev_winner" object and a top-level "now_time".
	 */
	private class onRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onDone(XDroidRequest<?> request, final String response,
				DataType dataType) {

			super.onDone(request, response, dataType);
			final JsonData jsonData = JsonData.create(response);
			JsonData data = jsonData.optJson("info");
			JsonData data2 = jsonData.optJson("prev_winner");

			double all, join;
			String buy_count, phone, lucky_number, buyOn, avatar;
			int detime;

			int now_time = jsonData.optInt("now_time");

			final String win_user_id = data2.optString("win_user_id");

			if (data != null && data.length() > 0) {

				joinCount = data.optString("buy_count");
				title = data.optString("phase");
				goodsId = data.optString("goods_id");
				allNeed = data.optString("price");
				goodsName = data.optString("name");
				description = data.optString("description");

				mainSliderBanner.play(data.optJson("banner"), true);

				tv_goods_introduction.setText(description);
				tv_goods_title_join.setText("第" + title +"期");
				tv_goods_detail_data.setText(goodsName);
				tv_goods_allPeople.setText("总需人数：" + allNeed);
				tv_goods_alreadyJoin.setText("已参与：" + joinCount);
				
				// A new listener is set on each response, capturing this response's win_user_id
				// for the profile screen.
				ll_win_user.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						Intent intent = new Intent(GoodsDetailActivity.this,HisCenterActivity.class);
						intent.putExtra("win_id", win_user_id);
						startActivity(intent);
						
					}
				});
				 
				// Both counts are held as doubles, so the division is not truncated. Example:
				// price "120" and buy_count "30" give 30 / 120 * 100 = 25.0, shown as progress 25
				// of 100.
				all = Integer.parseInt(allNeed);
				join = Integer.parseInt(joinCount);
				result = join / all * 100;

				progressBarPeople.setMax(100);
				progressBarPeople.setProgress((int) result);
				
				// Phase "1" has no earlier draw, so the previous-winner row is hidden.
				if (title.equals("1")) {
					ll_win_user.setVisibility(View.GONE);
				}else{
					ll_win_user.setVisibility(View.VISIBLE);
				}
			}

			if (data2 != null && data2.length() > 0) {

				buy_count = data2.optString("buy_count");
				phone = data2.optString("phone");
				lucky_number = data2.optString("lucky_number");
				// Seconds left until the announcement. Example: unix_announceOn 1000 and now_time
				// 940 give 60, which is above 0, so placeholders are shown; a value of 0 or less
				// shows the winner's details.
				detime = data2.optInt("unix_announceOn") - now_time;
				buyOn = data2.optString("buyOn");
				avatar = data2.optString("avatar");

				if (detime > 0) {

					tv_win_title.setText("获奖用户：敬请期待");
					tv__win_join_num.setText("参加次数：计算中...");
					tv_win_num.setText("幸运号码：计算中...");
					tv_win_time.setText("参与时间：计算中...");
					imag_win_pic.setImageResource(R.drawable.user_pic_def);
				} else {

					tv_win_title.setText("获奖用户：" + phone);
					tv__win_join_num.setText("参加次数：" + buy_count + "次");
					tv_win_num.setText("幸运号码：" + lucky_number);
					tv_win_time.setText("参与时间：" + buyOn);

					// With no avatar path, the default picture is used instead of loading
					// Url.IMAGR_ROOT plus an empty path.
					if (avatar != null && avatar.length() > 0) {

						ImageDisplayer.getInstance().dispalyImageWithRadius(
								Url.IMAGR_ROOT + avatar, imag_win_pic, 0);

					} else {
						imag_win_pic.setImageResource(R.drawable.user_pic_def);
					}
				}
			}

		}

	}
	
	private class onAddRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, final String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			final JsonData jsonData = JsonData.create(response);

			// Only code "1" broadcasts my_goods_count through EventFactory so that cart badges can
			// update; any other reply is ignored.
			if (jsonData.optString("code").equals("1")) {
				
				
				int count = jsonData.optInt("my_goods_count");

				EventFactory.sendUpdateCartCount(count);
				

			}
		}
	}
		private class onIsShoppingCarts extends OnRequestListenerAdapter<Object> {

			@Override
			public void onDone(XDroidRequest<?> request, final String response,
					DataType dataType) {
				super.onDone(request, response, dataType);
				final JsonData jsonData = JsonData.create(response);

				String code = jsonData.optString("code");
				jsonData.optString("description");
				
				// Code "0" opens HomeActivity at jump_index 3. Any other code opens
				// NowJoinActivity with the stored item fields and the flag "详情界面跳转".
				if (code.equals("0")) {
					
					Intent intent = new Intent(GoodsDetailActivity.this,HomeActivity.class);
					intent.putExtra("jump_index", 3);
					startActivity(intent);
					
				} else {
					
					Bundle bundle3 = new Bundle();
					
					bundle3.putString("flag", "详情界面跳转");
					bundle3.putString("title", title);
					bundle3.putString("goodsName", goodsName);
					bundle3.putString("allNeed", allNeed);
					bundle3.putString("joinCount", joinCount);
					bundle3.putDouble("progress", result);
					bundle3.putString("description", description);
					bundle3.putString("gp_id", getTextFromBundle("gp_id"));
					openActivity(NowJoinActivity.class, bundle3);
					
				}
			}
		}
}
