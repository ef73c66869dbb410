/*
 * Lets a user join one phase of a zero-price item. initView fills the fields and labels from the
 * launching bundle, and only the listed flag values load it; onCreate then shows the odds for a
 * single purchase. The refresh frame loads the item detail through getData, whose
 * PiconRequestListener updates the banner and the joined count. onRestart reloads the detail and
 * rereads the login state. The commit button sends a join request when logged in and opens the
 * login page otherwise; onCommitRequestListener acts on the returned code and opens
 * ZeroPayFinishActivity with the order number on code 3.
 */
package cn.prilatec.kuxi.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ScreenUtils;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.widget.ptr.PtrDefaultHandler;
import com.xdroid.widget.ptr.PtrFrameLayout;
import com.xdroid.widget.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ZeroNowJoinActivity extends BaseActivity {
	private String flag;
	protected String gp_id;
	private int i_gp_id;
	private ImageView[] mImageViews;
	private MainSliderBannerOne mainSliderBanner;
	@ViewInject(R.id.slider_banner)
	private SliderBanner sliderBanner;
	@ViewInject(R.id.rl_ailpay)
	private RelativeLayout rl_pay;
	@ViewInject(R.id.rl_kubi)
	private RelativeLayout rl_kubi;
	@ViewInject(R.id.rl_ap)
	private RelativeLayout rl_ap;
	@ViewInject(R.id.ll_ap)
	private LinearLayout ll_ap;
	@ViewInject(R.id.tv_goods_introduction)
	private TextView tv_goods_introduction;
	@ViewInject(R.id.tv_goods_detail_data)
	private TextView tv_goods_detail_data;
	private String title;
	private String goodsName;
	private String allNeed;
	private String joinCount;
	private double result;
	private String description;
	// 第几期商品
	@ViewInject(R.id.tv_goods_title_join)
	private TextView tv_goods_title_join;
	// 总参与人数
	@ViewInject(R.id.tv_goods_allPeople)
	private TextView tv_goods_allPeople;
	// 已参与人数
	@ViewInject(R.id.tv_goods_alreadyJoin)
	private TextView tv_goods_alreadyJoin;
	private int i_data;
	private int newdata;
	@ViewInject(R.id.img_kubi)
	private ImageView img_kubi;
	// 支付宝支付
	@ViewInject(R.id.img_pay)
	private ImageView img_pay;
	@ViewInject(R.id.tv_allMoney)
	private TextView tv_allMoney;
	@ViewInject(R.id.tv_buy_num)
	private TextView tv_buy_num;
	@ViewInject(R.id.tv_Prompt)
	private TextView tv_Prompt;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	private PtrHeader ptrHeader;
	// 中奖概率
	@ViewInject(R.id.tv_winProbability)
	private TextView tv_winProbability;
	// 购买商品数量
	@ViewInject(R.id.tv_buy_number)
	private TextView tv_buy_number;
	EditText cont;
	private SharedPreferences sp;
	/**
	 * Login flag from shared preferences, set in onCreate before any click can read it and set
	 * again in onRestart.
	 */
	Boolean hasLog;
	private String userId;
	private TextView tv_all_goods_image_count;
	private TextView tv_current_goods_image_item;
	@ViewInject(R.id.progressBarPeople)
	private ProgressBar progressBarPeople;
	/**
	 * Joined count from the last detail response; it stays 0 until one arrives.
	 */
	private int buy_count;
	int dialogNum = 0;

	/**
	 * Scans every installed package for the Alipay client's package name, using this activity's
	 * package manager.
	 */
	public Boolean isInstalled(Context context) {
		PackageManager pm = getPackageManager();
		List<PackageInfo> infos = pm.getInstalledPackages(0);
		for (PackageInfo info : infos) {
			if (info.packageName.equals("com.eg.android.AlipayGphone")) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refetches each time the activity returns from stopped, so the joined count is current;
		// the login state is read again too, e.g. after logging in from the commit button.
		getData();
		hasLog = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.HAS_LOGGED, false);
		// Unlike onCreate, this reads userId whether or not the user is logged in; it defaults to
		// an empty string.
		userId = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.USERID, "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 详情尚未返回时没有人数，无法参与，直接关闭
		if (getTextFromBundle("allNeed") == null || getTextFromBundle("joinCount") == null) {
			finish();
			return;
		}
		setTitleView("立即参与", true);
		setContentView(R.layout.activity_now_join);
		// Must come before initView, which writes to the injected views.
		ViewUtils.inject(this);
		initView();
		rl_ap.setVisibility(View.GONE);
		ll_ap.setVisibility(View.GONE);
		// Login state and userId are read here and again in onRestart.
		hasLog = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.HAS_LOGGED, false);
		if (hasLog) {
			userId = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME,
					SPConstants.USERID, "");
		}
		// Starting total label for one item at zero cost.
		tv_allMoney.setText("共参与1件商品   总计0元");
		initSliderBanner();
		initPtr();
		double winProbability;
		// Odds of a single purchase as a percentage; for example, allNeed 200 gives 1/200*100 =
		// 0.5, shown as 0.50%.
		winProbability = 1.0f / Integer.parseInt(allNeed) * 100.0f;
		String win = String.format("%.2f", winProbability);
		tv_buy_number.setText("购买商品数量：1件");
		tv_winProbability.setText("中奖概率：" + win + "%");

		tv_buy_num.setClickable(false);
	}

	protected void getData() {
		// Fetches the item detail for gp_id; PiconRequestListener handles the reply and ends the
		// refresh.
		RequestTask.getInstance().getZeroGoodsDetail(this, gp_id, new PiconRequestListener());
	}

	/**
	 * 跳转
	 * 
	 * @param v
	 */
	@OnClick({ R.id.btn_nowCommit, R.id.tv_buy_num })
	@SuppressLint("DefaultLocale")
	protected void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nowCommit:
			// Sends user_id and gp_id; NowJoinActivity's commit adds the chosen quantity.
			if (hasLog) {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("user_id", userId);
				map.put("gp_id", gp_id);
				commit(map);
			} else {
				// When not logged in, opens the login page; onRestart rereads the login state when
				// this activity comes back.
				openActivity(LoginActivity.class);
			}

			break;
		// Clicks on tv_buy_num land here and do nothing.
		default:
			break;
		}
	}

	protected void commit(Map<String, Object> map) {
		// onCommitRequestListener handles the reply.
		RequestTask.getInstance().doZeroCommitGoods(this, map, new onCommitRequestListener());
	}

	/**
	 * 判断字符串是否匹配正则
	 * 
	 * @param regex
	 * @param orginal
	 * @return
	 */
	private static boolean isMatch(String regex, String orginal) {
		// Null or whitespace-only input never matches; other input is matched untrimmed, so
		// leading or trailing spaces make it fail.
		if (orginal == null || orginal.trim().equals("")) {
			return false;
		}
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(orginal);
		return matcher.matches();
	}

	public static boolean isPositiveInteger(String orginal) {
		// Allows an optional leading plus, then a first digit 1-9 and any further digits: +12 and
		// 12 match, while 012 and 0 do not.
		return isMatch("^\\+{0,1}[1-9]\\d*", orginal);
	}

	@SuppressLint("DefaultLocale")
	private void initView() {
		// 各个模块的个传的不同的flag
		flag = getTextFromBundle("flag");
		// Only these flag values load the bundle; for any other flag these fields stay null.
		if (flag.equals("手机页面跳转") || flag.equals("详情界面跳转") || flag.equals("电脑页面跳转")
				|| flag.equals("相机页面跳转") || flag.equals("其他页面跳转") || flag.equals("图文界面跳转")
				|| flag.equals("搜索页面跳转") || flag.equals("参与详情页面")) {
			title = getTextFromBundle("title");
			goodsName = getTextFromBundle("goodsName");
			allNeed = getTextFromBundle("allNeed");
			joinCount = getTextFromBundle("joinCount");

			result = getDoubleFromBundle("progress");
			gp_id = getTextFromBundle("gp_id");
			description = getTextFromBundle("description");
			int joinInt = Integer.parseInt(joinCount);
			int allInt = Integer.parseInt(allNeed);

			// Places still open in this phase; for example, 200 needed minus 30 joined gives 170.
			residue = allInt - joinInt;
			tv_goods_title_join.setText("第" + title + "期");
			tv_goods_detail_data.setText(goodsName);
			tv_goods_allPeople.setText("总需人数：" + allNeed);
			tv_goods_introduction.setText(description);
			// progress arrives as a percentage worked out by the caller, such as
			// ZeroJoinDetailActivity's joined/needed*100.
			progressBarPeople.setProgress((int) result);

			double one;
			one = 1.0 / (float) (Integer.parseInt(allNeed)) * 100;
			String all = String.format("%.2f", one);
		}
	}

	int residue;

	/**
	 * 判断输入的框的数字是否正确
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isNumeric(String value) {
		// Walks from the last character down to the first. An empty string skips the loop and
		// returns true, and Character.isDigit also accepts non-ASCII digits.
		for (int i = value.length(); --i >= 0;) {
			if (!Character.isDigit(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private void initPtr() {
		ptrHeader = new PtrHeader(this);
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);

		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// Waits 500 ms before loading; PiconRequestListener.onDone calls refreshComplete.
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
		// Starts the first load through autoRefresh, which runs onRefreshBegin.
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	private void initSliderBanner() {
		// Full screen width by width/16*9.6; for example, 1080 px gives 648 px.
		RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(context), (int) (ScreenUtils.getScreenWidth(context)
						* 1.0f / 16 * 9.6f));
		sliderBanner.setLayoutParams(lyp);
		mainSliderBanner = new MainSliderBannerOne(sliderBanner);
	}

	private List<String> strings;

	protected class PiconRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData data = JsonData.create(response);
			// The item detail sits under the info key.
			data = data.optJson("info");
			if (data != null && data.length() > 0) {
				String pic = data.optString("pictures");
				buy_count = data.optInt("buy_count");
				strings = new ArrayList<String>();
				// Splits on a literal | character: a|b gives two entries, and an empty string
				// gives one empty entry.
				String[] picArray = pic.split("[|]");
				for (int i = 0; i < picArray.length; i++) {
					String picUrl = picArray[i];
					strings.add(picUrl);
				}

				// The banner is driven by the banner JSON, not by the split picture list.
				mainSliderBanner.play(data.optJson("banner"), true);
			}
			// Runs even without info, and then shows the previous buy_count, which is 0 at first.
			tv_goods_alreadyJoin.setText("已参与：" + buy_count);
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

	int num;
	/**
	 * A new instance is created for each commit, so order_no starts null each time.
	 */
	private class onCommitRequestListener extends OnRequestListenerAdapter<Object> {
		private String order_no;
		private String amount;

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			String code = jsonData.optString("code");
			try {
				// Parsed separately because getString throws when order_no is missing; the
				// exception is caught and order_no stays null.
				JSONObject jsonObject = new JSONObject(response);
				order_no = jsonObject.getString("order_no");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Codes 0 and 2 only show the server message; code 3 also opens the pay-finish page
			// with order_no.
			if (code.equals("0")) {
				ToastUtils.show(context, jsonData.optString("message"));

			}
			if (code.equals("3")) {
				ToastUtils.show(context, jsonData.optString("message"));
				Bundle bundle = new Bundle();
				bundle.putString("order_no", order_no);
				openActivity(ZeroPayFinishActivity.class, bundle);
			}
			if (code.equals("2")) {
				ToastUtils.show(context, jsonData.optString("message"));
			}
		}
	}

	int newnumber;
	private int old_amount;
	Dialog dialog;
	String newNumber;

	/**
	 * 获取SDK版本号
	 */
	public void getSDKVersion() {
		// Shows the Alipay SDK version as a short toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}
}
