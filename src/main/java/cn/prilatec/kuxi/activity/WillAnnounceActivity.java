/*
 * Shows one period's announcement and winner. onCreate reads gp_id, title, goods name and key from
 * the launching bundle and sets up pull-to-refresh, which refreshes automatically; each refresh
 * calls getData, and key picks which RequestTask call is made. onRequestListener.onDone fills in
 * the goods details, the banner and the join-next controls, and pairs the sole numbers with their
 * phones. If the announce time is still ahead it starts a one-second timer, otherwise it shows the
 * winner section. Each tick reaches the views through three main-thread handlers, and the click
 * handlers pass key, gp_id, next_gp_id or goods_id on to other screens.
 */
package cn.prilatec.kuxi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.prilatec.kuxi.contants.Constants;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.utils.Utils;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WillAnnounceActivity extends BaseActivity{
	static final String tag="tag";
	private String key;
	private Map<String, String> map;
	private Timer timerLuck;
	long time;
	private List<String>kList;
	private List<String>vlist;
	private List<String> strings;
	String[] karray;
	String[] varray;
	private TimerTask timerTaskLuck;
	long 	timedate ;
	int counter;
	private String goodsName;
	private String gp_id;
	@ViewInject(R.id.tv_join_next_01)                  private TextView tv_join_next_01;
	String buyCount;
	String joinTime;
	String lucky_number;
	String pic;
	String lucky_phone;
	String winnerId;
	int announceOn;
	private String next_gp_id;

	@ViewInject(R.id.tv_announce_alreadyJoin)          private TextView tv_announce_alreadyJoin;
	@ViewInject(R.id.progressBarPeople)                private ProgressBar progressBarPeople;
	@ViewInject(R.id.tv_time)                          private TextView tv_time;
	@ViewInject(R.id.btn_JoinNext)                     private Button btn_JoinNext;
	@ViewInject(value = R.id.rl_join_record)           private RelativeLayout rl_join_record;
	@ViewInject(value = R.id.rl_old_record)            private RelativeLayout rl_old_record;
	@ViewInject(value = R.id.rl_old_share)             private RelativeLayout rl_old_share;
	@ViewInject(value = R.id.ptr_view)                 private PtrFrameLayout ptr_view;
	private PtrHeader ptrHeader;
	private String   flag=null;
	private String goodsId;
	@ViewInject(value = R.id.tv_all_goods_image_count) private TextView tv_all_goods_image_count;
	@ViewInject(R.id.tv_join_next)                     private TextView tv_join_next;
	@ViewInject(R.id.tv_current_goods_image_item)      private TextView tv_current_goods_image_item;
	@ViewInject(R.id.tv_announce_title_join)           private TextView tv_announce_title_join;
	private String title;
	@ViewInject(R.id.tv_announce_detail_data)          private TextView tv_announce_detail_data;
	@ViewInject(R.id.tv_announceCountdown)             private TextView tv_announceCountdown;
	@ViewInject(R.id.tv_announce_introduction)         private TextView tv_announce_introduction;
	@ViewInject(R.id.tv_announce_allPeople)            private TextView tv_announce_allPeople;

	@ViewInject(value = R.id.slider_banner)            private SliderBanner sliderBanner;
	private ImageView[] mImageViews;
	private MainSliderBannerOne mainSliderBanner;
	@ViewInject(R.id.ll_root)                          private LinearLayout ll_jiexiao;
	@ViewInject(R.id.rl)                               private RelativeLayout rl_root;
	@ViewInject(R.id.rl_root_time)                     private RelativeLayout rl_daojishi;
	@ViewInject(R.id.tv_win_title)                     private TextView  tv_win_title;
	@ViewInject(R.id.tv_win_num)                       private TextView  tv_win_num;
	@ViewInject(R.id.tv_win_time)                      private TextView  tv_win_time;
	@ViewInject(R.id.tv__win_join_num)                 private TextView tv__win_join_num;
	@ViewInject(R.id.imag_win_pic)                     private ImageView imag_win_pic;
	@ViewInject(R.id.rl_user)                          private LinearLayout  rl_user;
	@ViewInject(R.id.tv_userPhone)                     private TextView tv_userPhone;
	@ViewInject(R.id.tv_luckyNum)                      private TextView tv_luckyNum;
	/**
	 * Created on the activity's thread, so the timer thread can post message 2000 with a phone
	 * string and have it written to tv_userPhone safely; a null payload clears the text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler userHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2000:
				if (msg.obj != null) {
					tv_userPhone.setText(msg.obj+"");
				}else {
					tv_userPhone.setText("");
				}
				break;
			}
			super.handleMessage(msg); 
		}


	};
	/**
	 * Same pattern as userHandler for message 3000, writing the lucky number to tv_luckyNum;
	 * unlike userHandler it does not call super.handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler luckHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3000:
				if (msg.obj != null) {
					tv_luckyNum.setText(msg.obj+"");
				}else {
					tv_luckyNum.setText("");
				}
				break;
			
			}
			
		}
	};
	@Override                                          
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("最新喜报",true);
		setContentView(R.layout.activity_will_announce);
		ViewUtils.inject(this);
		LinearLayout ll_root=(LinearLayout) findViewById(R.id.ll_root);
		// The login flag is read once and captured as final, so logging in while this screen stays
		// open does not change what the click listener sees.
		final Boolean has_login = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false);
		ll_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(has_login){
					Intent intent = new Intent(WillAnnounceActivity.this,HisCenterActivity.class);
					Bundle bundle = new Bundle();
					// winnerId comes from the latest response; before any response arrives it is
					// still null.
					bundle.putString("win_id", winnerId);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(context, "登陆后可查看！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		flag=this.getTextFromBundle("flag");
		// key must be present in the bundle, because getData and the join-next click both call
		// equals on it.
		key=getTextFromBundle("key");
		if(flag!=null&&flag.equals("首页")){
			gp_id = getTextFromBundle("gp_id");
			title = this.getTextFromBundle("title");
			 goodsName = this.getTextFromBundle("goodsName");

			initPtr();
		}else{
			gp_id = getTextFromBundle("gp_id");
			title = this.getTextFromBundle("title");
			goodsName=this.getTextFromBundle("goodsName");
			initPtr();
		}

		// onDone uses mainSliderBanner, and that only happens after the posted autoRefresh (100
		// ms) plus the 500 ms fetch delay, so this same-thread setup always finishes first.
		initSliderBanner();
	}
	private void initSliderBanner() {
		// Height is width/16*9.6; for example, a 1080-pixel-wide screen gives 1080/16 = 67.5,
		// times 9.6 = 648 pixels.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context), (int)(ScreenUtils.getScreenWidth(context)*1f/16*9.6f));
		sliderBanner.setLayoutParams(layoutParams);
		mainSliderBanner = new MainSliderBannerOne(sliderBanner);
	}

	private void getData(String key){
		// Only the exact value "1" selects getAnnounced; every other key, "0" included, uses
		// getZeroAnnounced, and both deliver to a new onRequestListener.
		if(key.equals("1")){
			RequestTask.getInstance().getAnnounced(this, gp_id, new onRequestListener());
		}else {
			RequestTask.getInstance().getZeroAnnounced(this, gp_id, new onRequestListener());
		}
	}
	private class onRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		@SuppressLint("SimpleDateFormat")
		public void  onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			// announce_info and sole_numbers are read independently, so either may be absent
			// without affecting the other block.
			JsonData jsonData = JsonData.create(response);
			JsonData data = jsonData.optJson("announce_info");
			// When announce_info is missing or empty, every field below keeps the value from the
			// previous response.
			if(data!=null&&data.length()>0){
				gp_id = data.optString("gp_id");
				lucky_number = data.optString("lucky_number");
				lucky_phone = data.optString("lucky_phone");
				announceOn = data.optInt("announceOn");
				buyCount =data.optString("buy_count");
				joinTime = data.optString("buy_on");
				pic = data.optString("avatar");
				// announceOn and nowTime are subtracted directly and the difference is counted
				// down one unit per one-second tick, so the server must send both in seconds on
				// the same clock.
				nowTime =data.optInt("now_time");
				goodsId = data.optString("goods_id");
				winnerId = data.optString("winner_id");
				next_gp_id=data.optString("next_gp_id");
				String description=data.optString("description");
				data.optString("pictures");
				String price =data.optString("price");
				mainSliderBanner.play(data.optJson("banner"), true);
				// title comes from the launching bundle, not from the response.
				tv_announce_title_join.setText("第"+title+"期");
				tv_announce_detail_data.setText(goodsName);
				tv_announce_introduction.setText(description);
				tv_announce_allPeople.setText("总需人数："+price);
				tv_announce_alreadyJoin.setText("已参与："+price);
				// Integer.parseInt throws NumberFormatException on a non-integer price such as an
				// empty string or "12.5".
				double all=Integer.parseInt(price);
				double join=Integer.parseInt(price);
				// Gives the percentage for a bar capped at 100; for example, join 30 of all 120 is
				// 30/120*100 = 25.
				double result=join/all*100;
				progressBarPeople.setMax(100);
				progressBarPeople.setProgress((int)result);
			}
			
			// A next_gp_id of "0" means there is no next period, so the join button is hidden and
			// the alternate label is shown instead. Without announce_info it is null and neither shows.
			if("0".equals(next_gp_id)){
				btn_JoinNext.setVisibility(View.GONE);
				tv_join_next.setVisibility(View.GONE);
				tv_join_next_01.setVisibility(View.VISIBLE);
				rl_root.setVisibility(View.VISIBLE);

			}else if(next_gp_id!=null){
				tv_join_next.setText("本期已结束，点击参与下一期");	
				btn_JoinNext.setVisibility(View.VISIBLE);
				rl_root.setVisibility(View.VISIBLE);
				tv_join_next_01.setVisibility(View.GONE);
			}
			// Each entry maps its sole_number to its phone, so a number that appears twice keeps
			// the last phone seen.
			final JsonData soleJonArray = jsonData.optJson("sole_numbers");
			map = new HashMap<String, String>();
			if(soleJonArray!=null&&soleJonArray.length()>0){
				for (int i = 0; i < soleJonArray.length(); i++) {
					JsonData itemData=soleJonArray.optJson(i);
					String phone=itemData.optString("phone");
					String num=itemData.optString("sole_number");
					map.put(num,phone );
				}
				// Keys and values are copied out of the same unmodified map, and the timer reads
				// both arrays with one shared counter to show a number beside a phone.
				kList=new ArrayList<String>();
				for (String key : map.keySet()) {
					kList.add(key);
				}
				System.out.println(kList);
				int size=kList.size();
				karray=kList.toArray(new String[size]);
				String Num="";
				for (int i = 0; i < karray.length; i++) {
					Num+=karray[i];
				}
				vlist=new ArrayList<String>();
				for (String values : map.values()) {
					vlist.add(values);
				}
				int vsize=vlist.size();
				varray=vlist.toArray(new String[vsize]);
				String phone="";
				for (int i = 0; i < varray.length; i++) {
					phone+=varray[i];
				}

				// This only runs when sole_numbers is non-empty, which keeps karray and varray
				// non-empty for the modulo in startTimer. For example, announceOn 1000 and nowTime
				// 940 give a 60-second countdown; a gap of zero or less shows the result at once.
				if(announceOn-nowTime>0){
					time_one= announceOn-nowTime;
					ll_jiexiao.setVisibility(View.GONE);
					rl_daojishi.setVisibility(View.VISIBLE);
					rl_user.setVisibility(View.VISIBLE);
					tv_time.setText(Utils.cal(time_one));
					startTimer();
				}else{
					showResult(); 
				}
			}
			// Called after every response, even one without data, so the pull header always
			// closes.
			ptr_view.refreshComplete();
		}
	}
	/**
	 * Bound by ViewUtils.inject in onCreate; the four view ids route to the branches below.
	 */
	@OnClick({R.id.btn_JoinNext,R.id.rl_join_record,R.id.rl_old_record,R.id.rl_old_share})
	private void OnClick(View v){
		switch(v.getId()){
		case R.id.rl_join_record:
			Bundle bundle1 = new Bundle();
			bundle1.putString("key", key);
			bundle1.putString("gp_id", gp_id);
			openActivity(JoinUserActivity.class, bundle1);	
			break;
		case R.id.btn_JoinNext:
			// This tests for "0" while getData tests for "1", so a key of "0" opens the zero-goods
			// detail and any other key opens the regular goods detail.
			if(key.equals("0")){
				Intent intent1 = new Intent();
				Bundle bundle1n=new Bundle();
				// next_gp_id comes from the last response; the button is only made visible when it
				// is non-null and not "0".
				bundle1n.putString("gp_id", next_gp_id);
				intent1.putExtras(bundle1n);
				intent1.setClass(context, ZeroGoodsDetailActivity.class);
				context.startActivity(intent1);
			}else{
				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("gp_id", next_gp_id);
				intent.putExtras(bundle);
				intent.setClass(context, GoodsDetailActivity.class);
				context.startActivity(intent);

			}
			break;
		case R.id.rl_old_record:
			Bundle bundle2 = new Bundle();
			bundle2.putString("key", key);
			bundle2.putString("goods_id", goodsId);

			openActivity(OldAnnouncedActivity.class, bundle2);
			break;
		case R.id.rl_old_share:
			Bundle bundle3 = new Bundle();
			bundle3.putString("key", key);
			bundle3.putString("goods_id", goodsId);

			openActivity(OldShareActivity.class, bundle3);	
			break;
		}
	}
	private void initPtr() {
		// The header is both the header view and a UI handler, so it follows the pull state.
		// Horizontal drags are ignored so they do not start a refresh.
		ptrHeader = new PtrHeader(this);
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		ptr_view.disableWhenHorizontalMove(true);

		ptr_view.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// Every pull issues a fresh request 500 ms after the refresh begins; the result
				// arrives in onDone.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getData(key);
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh is allowed only when the content cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// Posting autoRefresh lets layout finish first; the auto refresh goes through
		// onRefreshBegin, which triggers the first load.
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);
	}
	int flagtime=0;
	int hour=-1,minute=-1,second=-1;
	private Timer timer;
	private TimerTask timerTask;
	private int nowTime;
	private Timer timerUser;
	private TimerTask timerTaskUser;
	private int time_one;
	int keyIndex=0;
	int valueIndex=0;
	/**
	 * Schedules a message with what 0 every second on a new Timer, starting immediately, and
	 * overwrites the timer and timerTask fields.
	 */
	private void start() {
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msgThree = new Message();
				msgThree.what = 0;
				handler.sendMessage(msgThree);
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);
	}
	private void startTimer() {
		// A non-null timerTask means a countdown is already running, so later refreshes do not
		// start a second one; closeTimer clears the field so a new one can start.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = Constants.EXECUTE_LOADING;
					// The decrement happens on the timer thread before sending, so a start of 60
					// sends 59 first and sends 0 on the 60th tick.
					msg.arg1 = --time_one;
					handler.sendMessage(msg);
					// counter wraps through the arrays; with three numbers the indices go 0, 1, 2,
					// 0. It is incremented once per tick, after both reads, so each phone stays
					// paired with its number.
					userHandler.obtainMessage(2000, varray[counter % varray.length]).sendToTarget();
					luckHandler.obtainMessage(3000, karray[counter++ % karray.length]).sendToTarget();
				}
			};
			timer = new Timer();
			timer.schedule(timerTask, 1, 1000);
		}
	}
	/**
	 * Runs on the main thread, where the views may be touched. Only an exact 0 ends the countdown,
	 * and that is reached because time_one starts positive and drops by one per tick.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.EXECUTE_LOADING:
				tv_time.setText(Utils.cal(msg.arg1));
				if(msg.arg1==0){
					closeTimer();
					showResult();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Hides the countdown and the cycling user rows and fills the winner section from the fields
	 * of the last response. An empty or null avatar falls back to the default drawable.
	 */
	private void showResult(){
		rl_daojishi.setVisibility(View.GONE);
		rl_user.setVisibility(View.GONE);
		ll_jiexiao.setVisibility(View.VISIBLE);
		tv_win_title.setText("获奖用户："+lucky_phone);
		tv__win_join_num.setText("参加次数："+buyCount);
		tv_win_num.setText("幸运码："+lucky_number);
		tv_win_time.setText("参与时间："+joinTime);
		if(pic!=null&&pic.length()>0){
			// The avatar value is a path appended to the image root, drawn with a corner radius of
			// 0.
			ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGR_ROOT+pic, imag_win_pic, 0);
		}else {
			imag_win_pic.setImageResource(R.drawable.user_pic_def);
		}
	}
	/**
	 * Cancelling stops future ticks, and nulling timerTask re-enables startTimer.
	 */
	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		handler.sendEmptyMessage(Constants.EXECUTE_FINISH);
	}

	/**
	 * Returns startDate minus endDate in whole seconds, positive when startDate is later; integer
	 * division truncates, so 2500 ms gives 2.
	 */
	public  static long getSecond(Date startDate, Date endDate) {
		long start = startDate.getTime();
		long end = endDate.getTime();
		long step = (start - end) / 1000;
		System.out.println("aaaaaaaaaaaa"+step);
		return step;

	}
	/**
	 * For at most 300 seconds, splits the value into days, hours, minutes and seconds, then
	 * returns what is left of a 300-second window as minutes followed directly by seconds. For
	 * example, 75 gives nMinute 1 and nSecond 15, so 300 - 75 = 225, which is 3 minutes and 45
	 * seconds, returned as "345". Seconds are not zero-padded, so 295 gives "05". Larger values
	 * return a fixed string.
	 */
	public static String getBeapartDate(long beapartDate) {   
		System.out.println("mmmmmmmmmm"+beapartDate);
		if (beapartDate <=300) {      
			int nDay= (int) beapartDate/86400;
			int nHour=(int)(beapartDate-nDay*24*60*60)/3600;
			int nMinute=(int)(beapartDate-nDay*24*60*60-nHour*60*60)/60;
			int nSecond=(int)beapartDate-nDay*24*60*60-nHour*60*60-nMinute*60;
			int resultOne=300-(nMinute*60+nSecond);
			int fen=resultOne/60;
			int miao=resultOne%60;
			System.out.println("两个日期差："+resultOne);
			System.out.println("计算前分"+nMinute+"秒"+nSecond);
			System.out.println("分"+fen+"秒"+miao);
			String s=fen+""+miao;
			return s; 
		}
		else
		{      
			return "66";  
		}
	}
}
