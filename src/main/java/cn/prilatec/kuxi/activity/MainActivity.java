/*
 * Runs the home screen: an image carousel, a strip of at most three newest records and a grid of
 * today's hot items, all filled from one main request. Every refresh (pull-down, the delayed
 * auto-refresh in initPtr, the go-to-top button, or a record holder reporting "刷新") sets mPage to
 * 1, empties the adapters and calls getData. getData sends the stored user id, or 0, with the page
 * and app version. OnRequestListener parses the JSON into the adapters and caches the raw
 * response; a page-1 failure rebuilds the screen from that cache. Scrolling to the bottom requests
 * the next page once the grid holds a full page of eight.
 */
package cn.prilatec.kuxi.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.binner.SliderBanner;
import cn.prilatec.kuxi.adapter.MainSliderBanner;
import cn.prilatec.kuxi.cache.ACache;
import cn.prilatec.kuxi.contants.Constants;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.engine.CommonFunctions;
import cn.prilatec.kuxi.entity.MainViewPagerInfoDate;
import cn.prilatec.kuxi.entity.NewRecordEntity;
import cn.prilatec.kuxi.entity.TodayHotEnity;
import cn.prilatec.kuxi.holder.MainNewRecordHolder;
import cn.prilatec.kuxi.holder.TodayHotHolder;
import cn.prilatec.kuxi.interfaces.OnAddToCartAnimationFinishListener;
import cn.prilatec.kuxi.interfaces.OnAddToCartClickListener;
import cn.prilatec.kuxi.interfaces.OnInitPtrClickListener;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.utils.CommonUtils;
import cn.prilatec.kuxi.utils.JsonComparator;
import cn.prilatec.kuxi.view.BottomScrollView;
import cn.prilatec.kuxi.view.HorizontalListView;
import cn.prilatec.kuxi.widget.CompatibleGridViewWithScrollview;
import cn.prilatec.kuxi.widget.PtrHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.LinePageIndicator;
import com.xdroid.common.utils.ImageUtils;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ScreenUtils;
import com.xdroid.common.utils.SystemUtils;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.widget.ptr.PtrDefaultHandler;
import com.xdroid.widget.ptr.PtrFrameLayout;
import com.xdroid.widget.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for the end of the add-to-cart animation reported by CommonFunctions, for cart clicks
 * from TodayHotHolder, and for plain clicks, which only the share button routes here.
 */
public class MainActivity extends BaseActivity implements
		OnAddToCartAnimationFinishListener,
		OnAddToCartClickListener<TodayHotEnity>, View.OnClickListener {

	@ViewInject(R.id.listview_new_battlefield)
	private HorizontalListView listView_new;
	@ViewInject(R.id.rl_new)
	private RelativeLayout rl_new;
	@ViewInject(R.id.rl_today)
	private RelativeLayout rl_today;
	@ViewInject(R.id.gridView)
	private CompatibleGridViewWithScrollview gridView;
	@ViewInject(R.id.slider_banner)
	private SliderBanner sliderBanner;
	@ViewInject(R.id.editext_keywords)
	private TextView editext_keywords;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	@ViewInject(R.id.indicator)
	private LinePageIndicator indicator;

	/**
	 * Wraps sliderBanner. It is built in initSliderBanner, which must run before any response
	 * arrives because both response paths call play on it.
	 */
	private MainSliderBanner mainSliderBanner;
	List<NewRecordEntity> mNewRecordList = new ArrayList<NewRecordEntity>();
	private ListViewDataAdapter<NewRecordEntity> newRecordAdapter;
	private ListViewDataAdapter<TodayHotEnity> todayHotAdapter;
	/**
	 * goods_name and phone are overwritten for each parsed record, so after parsing they hold the
	 * values of the last record that had a gp_id.
	 */
	String goods_name;
	String phone;
	String picture;
	private List<MainViewPagerInfoDate> mainViewPagerInfoDate = new ArrayList<MainViewPagerInfoDate>();
	/**
	 * Stores the latest raw main response under the key "today_hot". onRequestFailed reads it back
	 * when page 1 fails.
	 */
	private ACache mCache;
	private PtrHeader ptrHeader;
	private String userid = null;
	/**
	 * Re-read from preferences on every getData call. The parsing code also uses it to decide
	 * whether a hot item gets a status.
	 */
	Boolean hasLog;
	/**
	 * One-based page number, sent as a string. A refresh resets it to 1, a bottom scroll
	 * increments it, and a failed later page decrements it.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		ShareSDK.initSDK(this);// 分享
		bt_share = (Button) findViewById(R.id.bt_share);
		bt_share.setOnClickListener(this);
		Button btn_gotop = (Button) findViewById(R.id.btn_gotop);
		final BottomScrollView sc_scroll = (BottomScrollView) findViewById(R.id.sc_scroll);
		// Registers this activity for the animation-finish callback. Its handler is empty.
		CommonFunctions.getInstance().setOnAddToCartAnimationFinishListener(
				this);
		btn_gotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Scrolls to the top, then starts a full refresh through initPtr, which resets to
				// page 1.
				sc_scroll.fullScroll(View.FOCUS_UP);
				initPtr();
			}
		});
		// Set up before initPtr, because the auto-refresh posted there leads to onDone, which
		// writes to the cache.
		mCache = ACache.get(this);
		// The adapters and the banner must exist before initPtr, because the refresh runnable
		// calls removeAll on both adapters and the response handler plays the banner.
		intiNewRecord();
		initSliderBanner();
		initPtr();
		sc_scroll.setOnScrollToBottomLintener(new BottomScrollView.OnScrollToBottomListener() {

			@Override
			public void onScrollBottomListener(boolean isBottom) {
				if (isBottom) {
					// Pages hold eight hot items, so another page is requested only when the last
					// visible grid index is exactly mPage*8-1. For example, with mPage 1 and eight
					// items, index 7 moves to page 2. A short page never reaches that index, so
					// loading stops.
					if (gridView.getLastVisiblePosition() == (mPage * 8 - 1)) {
						mPage++;
						// Only the newest-record strip is emptied before the next page. Hot items
						// are appended, so the grid grows page by page while the strip is refilled
						// with up to three records.
						newRecordAdapter.removeAll();
						getData();
					}
				}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕获返回键的方法1

		boolean handled = false;
		// Only the first back press finishes the activity. Auto-repeat events of a held key, and
		// all other keys, go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/** 初始化新记录 */
	private void intiNewRecord() {
		// 最新记录listView
		newRecordAdapter = new ListViewDataAdapter<NewRecordEntity>(); // 创建一个数据适配器
		newRecordAdapter.setViewHolderClass(this, MainNewRecordHolder.class);
		// The listener is stored through a static setter on the holder class. Only the type string
		// "刷新" triggers a refresh; any other type is ignored.
		MainNewRecordHolder.setOnInitPtrClickListener(new OnInitPtrClickListener() {

			@Override
			public void onInitPtrClickListener(String type) {
				if (type.equals("刷新")) {
					initPtr();
				}
			}
		});
		listView_new.setAdapter(newRecordAdapter);

		// 今日热门grideView
		todayHotAdapter = new ListViewDataAdapter<TodayHotEnity>(); // 创建一个数据适配器
		todayHotAdapter.setViewHolderClass(this, TodayHotHolder.class);
		// Also a static setter, so cart clicks from every TodayHotHolder reach onAddToCartClick
		// here.
		TodayHotHolder.setOnAddToCartClickListener(this);
		gridView.setAdapter(todayHotAdapter);
	}

	/** 初始化轮播 */
	private void initSliderBanner() {
		// Full screen width, height width/16*9.6. For example, 1080 px wide gives 1080/16 = 67.5,
		// times 9.6 = 648 px high.
		RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(context),
				(int) (ScreenUtils.getScreenWidth(context) * 1.f / 16 * 9.6F));
		sliderBanner.setLayoutParams(lyp);
		mainSliderBanner = new MainSliderBanner(sliderBanner);
	}

	/**
	 * Bound through xUtils annotations. Both tiles open HomeActivity with the flag "首页": the
	 * newest tile passes jump_index 2 and the today tile passes 1.
	 */
	@OnClick({ R.id.rl_new, R.id.rl_today, R.id.editext_keywords })
	private void Onclick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		/** 最新揭晓 */
		case R.id.rl_new:
			bundle = new Bundle();
			bundle.putString("flag", "首页");
			bundle.putInt("jump_index", 2);
			openActivity(HomeActivity.class, bundle);
			break;
		/** 今日热门 */
		case R.id.rl_today:
			bundle = new Bundle();
			bundle.putString("flag", "首页");
			bundle.putInt("jump_index", 1);
			openActivity(HomeActivity.class, bundle);
			break;
		/** 查找商品搜索界面 */
		case R.id.editext_keywords:
			openActivity(SearchActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Each call builds a new header, installs a new refresh handler and posts an auto-refresh, so
	 * every caller ends in a page-1 reload.
	 */
	private void initPtr() {

		// header
		ptrHeader = new PtrHeader(this);
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		// Keeps horizontal swipes on the carousel and the horizontal strip from starting a pull.
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// After 500 ms, the runnable resets the page and clears all lists on the UI thread
				// before issuing the request.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage = 1;
						newRecordAdapter.removeAll();
						todayHotAdapter.removeAll();
						mainViewPagerInfoDate.clear();
						getData();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Defers to the library's default check of whether the content can be pulled down.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// autoRefresh drives onRefreshBegin, so the request goes out roughly 600 ms after
				// initPtr is called.
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	private void getData() {
		// The login flag defaults to false when it has never been stored.
		hasLog = PreferenceHelper.readBoolean(context,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
				false);
		String currentVersionCode = SystemUtils.getAppVersion(this);
		if (hasLog) {
			userid = PreferenceHelper.readString(context,
					SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user_id", userid);
			// A logged-in user sends the stored id string, or "" if none is stored. Otherwise the
			// integer 0 is sent, which the Object-typed map allows.
			RequestTask.getInstance().doMain(this, map,
					mPage + "", currentVersionCode, new OnRequestListener());

		} else {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user_id", 0);
			RequestTask.getInstance().doMain(this, map,
					mPage + "", currentVersionCode, new OnRequestListener());
		}
	}

	/**
	 * A new listener is created for each request. onDone parses the response and onRequestFailed
	 * falls back to the cache.
	 */
	private class OnRequestListener extends
			OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			dismissProgressDialog();
			JsonData jsonData = JsonData.create(response);
			List<NewRecordEntity> list = new ArrayList<NewRecordEntity>();
			String status;
			// 最新喜报
			mCache.put("today_hot", response);
			if (response != null) {
				// The carousel is replayed from the banner array of each response, including later
				// pages.
				mainSliderBanner.play(jsonData.optJson("banner"), true);
				JsonData newest_record_data = jsonData
						.optJson("newest_record");
				// The response-level now_time is shared by all records and passed into each entity
				// alongside that record's announceOn.
				int nowtime = jsonData.optInt("now_time");
				for (int i = 0; i < newest_record_data.length(); i++) {
					JsonData itemData = newest_record_data.optJson(i);
					String gp_id = itemData.optString("gp_id");
					// Records without a gp_id are skipped.
					if (gp_id != null && gp_id.length() > 0) {
						// 获取data里的各属性值
						goods_name = itemData.optString("goods_name");
						phone = itemData.optString("phone");
						String pic = itemData.optString("pic");
						String title = itemData.optString("phase");
						int oldtime = itemData.optInt("announceOn");
						String flag = itemData.optString("flag");
						NewRecordEntity newRecordEntity = new NewRecordEntity(
								goods_name, phone, gp_id, title, oldtime,
								nowtime, pic, flag);
						// 保存各属性值
						list.add(newRecordEntity);
					}
				}
				JsonComparator pComparator = new JsonComparator();
				// Sorted with JsonComparator before the strip takes its records.
				Collections.sort(list, pComparator);
				// Only the first three sorted records are shown. With five records, indices 0 to 2
				// are appended; with three or fewer, the else branch appends them all.
				if (list.size() > 3) {
					newRecordAdapter.append(list.get(0));
					newRecordAdapter.append(list.get(1));
					newRecordAdapter.append(list.get(2));
				} else {
					newRecordAdapter.append(list);
				}
				// 今日热门
				JsonData top_today_data = jsonData.optJson("top_today");
				for (int j = 0; j < top_today_data.length(); j++) {
					JsonData itemData = top_today_data.optJson(j);
					String joinName = itemData.optString("buy_count");
					String goodsName = itemData.optString("name");
					String goodsAll = itemData.optString("price");
					String title = itemData.optString("phase");
					String pic = itemData.optString("pic");
					String gp_id = itemData.optString("gp_id");
					// Only logged-in users get the per-item status, passed to the seven-argument
					// constructor. Guests use the six-argument one.
					if (hasLog) {
						status = itemData.optString("status");
						TodayHotEnity todayHotEnity = new TodayHotEnity(title,
								goodsName, joinName, goodsAll, pic, gp_id,
								status);
						todayHotAdapter.append(todayHotEnity);
					} else {
						TodayHotEnity todayHotEnity = new TodayHotEnity(title,
								goodsName, joinName, goodsAll, pic, gp_id);
						todayHotAdapter.append(todayHotEnity);
					}
				}
			}
			// Runs for a null response too, so the refresh header always closes.
			ptr_view.refreshComplete();
		}

		@Override
		public void onRequestFailed(String error) {
			// A failure on page 1 redraws everything from the cached last response. On later pages
			// a toast appears and mPage steps back, so scrolling to the bottom again asks for the
			// same page and refills the newest records cleared for it.
			if (mPage == 1) {
				JsonData jsonDataCache = JsonData.create(mCache
						.getAsString("today_hot"));
				List<NewRecordEntity> list = new ArrayList<NewRecordEntity>();
				String status;
				mainSliderBanner.play(jsonDataCache.optJson("banner"), true);
				JsonData newest_record_data = jsonDataCache
						.optJson("newest_record");
				int nowtime = jsonDataCache.optInt("now_time");
				for (int i = 0; i < newest_record_data.length(); i++) {
					JsonData itemData = newest_record_data.optJson(i);
					String gp_id = itemData.optString("gp_id");
					if (gp_id != null && gp_id.length() > 0) {
						// 获取data里的各属性值
						goods_name = itemData.optString("goods_name");
						phone = itemData.optString("phone");
						String pic = itemData.optString("pic");
						String title = itemData.optString("phase");
						int oldtime = itemData.optInt("announceOn");
						String flag = itemData.optString("flag");
						NewRecordEntity newRecordEntity = new NewRecordEntity(
								goods_name, phone, gp_id, title, oldtime,
								nowtime, pic, flag);
						// 保存各属性值
						list.add(newRecordEntity);
					}
				}
				JsonComparator pComparator = new JsonComparator();
				Collections.sort(list, pComparator);
				if (list.size() > 3) {
					newRecordAdapter.append(list.get(0));
					newRecordAdapter.append(list.get(1));
					newRecordAdapter.append(list.get(2));
				} else {
					newRecordAdapter.append(list);
				}
				JsonData top_today_data = jsonDataCache.optJson("top_today");
				for (int j = 0; j < top_today_data.length(); j++) {
					JsonData itemData = top_today_data.optJson(j);
					String joinName = itemData.optString("buy_count");
					String goodsName = itemData.optString("name");
					String goodsAll = itemData.optString("price");
					String title = itemData.optString("phase");
					String pic = itemData.optString("pic");
					String gp_id = itemData.optString("gp_id");
					if (hasLog) {
						status = itemData.optString("status");
						TodayHotEnity todayHotEnity = new TodayHotEnity(title,
								goodsName, joinName, goodsAll, pic, gp_id,
								status);
						todayHotAdapter.append(todayHotEnity);
					} else {
						TodayHotEnity todayHotEnity = new TodayHotEnity(title,
								goodsName, joinName, goodsAll, pic, gp_id);
						todayHotAdapter.append(todayHotEnity);
					}
				}
				ptr_view.refreshComplete();
			} else {
				Toast.makeText(MainActivity.this, "网络异常！", Toast.LENGTH_SHORT)
						.show();
				mPage--;
			}
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}
	}

	@Override
	public void OnAddToCartAnimationFinish() {

	}

	/**
	 * Builds a flying image from the product drawable: a bitmap of 160x120 dp with rounded corners
	 * of radius 360, shown at 100x100 dp, starting where the clicked view sits in the window.
	 */
	@Override
	public void onAddToCartClick(final int postion, View v,
			TodayHotEnity entityData, Drawable productDrawable,
			Boolean mHasOption) {
		// 根据坐标创建一个新的ImageView
		ImageView buyImg = new ImageView(context);
		buyImg.setImageBitmap(ImageUtils.getRoundedCornerBitmap(
				CommonUtils.drawableToBitmap(productDrawable,
						(int) ScreenUtils.dpToPx(context, 160),
						(int) ScreenUtils.dpToPx(context, 120)), 360f));

		// 设置宽高
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) ScreenUtils.dpToPx(context, 100),
				(int) ScreenUtils.dpToPx(context, 100));
		// 获取点击view的坐标

		int[] start_location = new int[2];
		// Window coordinates are used so the start point matches where the view appears on screen.
		v.getLocationInWindow(start_location);
		// 判断左侧还是右侧
		if (postion % 2 == 0) {
			// 结束坐标 右侧
			int endX = ScreenUtils.getScreenWidth(context) / 5 * 4;
			int endY = (int) (ScreenUtils.getScreenHeight(context) - ScreenUtils
					.dpToPx(context, 45));
			CommonFunctions.getInstance().setAddToCartAnimationRight(
					MainActivity.this, buyImg, lp, start_location, endX, endY);
		} else {
			// 结束坐标 左侧
			int endX = ScreenUtils.getScreenWidth(context)
					- ScreenUtils.getScreenWidth(context) / 5 * 4;
			int endY = (int) (ScreenUtils.getScreenHeight(context) - ScreenUtils
					.dpToPx(context, 45));
			CommonFunctions.getInstance().setAddToCartAnimation(
					MainActivity.this, buyImg, lp, start_location, endX, endY);
		}
	}

	@Override
	protected void onResume() {
		// Every return to the screen reloads page 1 through initPtr. Constants.REFRESH_TAG is
		// reset to 0 each time.
		initPtr();
		Constants.REFRESH_TAG = 0;
		super.onResume();
		// Paired with MobclickAgent.onPause below to bracket the analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Assigned in onCreate. It is the only view wired to this class's onClick.
	 */
	private Button bt_share;
	private String banner_path;

	/**
	 * Opens the one-key share panel with fixed title, text, image and links. ShareSDK is
	 * initialised in onCreate before any click can arrive.
	 */
	@Override
	public void onClick(View arg0) {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.shop.example/api/apk/dl");
		// text是分享文本
		oks.setText("一元中大奖，快来酷喜乐购试试你的人品吧！http://www.shop.example/api/apk/dl");
		// imageUrl图片网络地址
		oks.setImageUrl("http://www.shop.example/bundles/website/images/m_logo.png");
		// url是分享内容的链接
		oks.setUrl("http://www.shop.example/api/apk/dl");
		// comment是我对这条分享的评论
		oks.setComment("一元就能中大奖，太棒啦！");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.shop.example/api/apk/dl");

		// 启动分享GUI
		oks.show(this);
	}

}
