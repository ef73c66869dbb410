/*
 * Binds a record entry into a cell one third of a stored width wide and shows either a live
 * countdown or a winner line; tapping the cell opens WillAnnounceActivity. For an item that is
 * still pending, showData stores the remaining count in time and calls startTimer. startTimer
 * starts a Timer whose task lowers the count once per second and posts each value to handler,
 * which writes it to the label on the handler's thread. When a posted value reaches 0, the handler
 * stops the timer and calls the static listener with "刷新". showData calls closeTimer first, so a
 * reused holder does not keep the previous item's countdown.
 */
package cn.prilatec.kuxi.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.WillAnnounceActivity;
import cn.prilatec.kuxi.contants.Constants;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.NewRecordEntity;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.interfaces.OnInitPtrClickListener;
import cn.prilatec.kuxi.utils.Utils;

import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.functions.holder.ViewHolderBase;

import java.util.Timer;
import java.util.TimerTask;

public class MainNewRecordHolder extends ViewHolderBase<NewRecordEntity> {

	private TextView tv_goodsUser;
	private ImageView image_getGoods;
	private RelativeLayout mRelativeLayout;
	
	private Timer timer;
	private TimerTask timerTask;
    /**
     * Static, so every holder instance shares one listener; it is set through
     * setOnInitPtrClickListener and checked for null before each call.
     */
    public static OnInitPtrClickListener onInitPtrClickListener;
	/**
	 * Remaining count of the countdown; showData writes it and the timer thread decrements it,
	 * both while holding the holder's lock.
	 */
	private int time;
	private int time_one;
	private Long time_two;
	private Context context;
	
	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_main_new_battlefield,
				null);
		image_getGoods = (ImageView) view.findViewById(R.id.image_get_goods);
		tv_goodsUser = (TextView) view.findViewById(R.id.tv_get_goods_user);
		mRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_item_mainNew);
		
		String width = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.wideth, "240");
		// The stored width string defaults to "240", so with nothing stored each cell is 240 / 3 =
		// 80 pixels wide; a non-numeric stored string makes parseInt throw NumberFormatException.
		int ww = Integer.parseInt(width) / 3; //设置宽度
		
		ViewGroup.LayoutParams pp = mRelativeLayout.getLayoutParams();
		mRelativeLayout.getLayoutParams();
		pp.width = ww;
		mRelativeLayout.setLayoutParams(pp);
		return view;
	}

	/**
	 * The no-argument constructor binds this handler to the Looper of the thread that builds the
	 * holder; the TimerTask runs on the Timer's own thread and sends every update through here
	 * rather than touching the TextView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.EXECUTE_LOADING:
				tv_goodsUser.setText(Utils.cal(msg.arg1));
				// The tick that brings the count to 0 ends the countdown and asks for a refresh;
				// starting from 3, the label shows 3, then 2, 1, 0, and the third tick triggers
				// the refresh.
				if (msg.arg1 == 0) {
					closeTimer();
					if (onInitPtrClickListener != null) {
						onInitPtrClickListener.onInitPtrClickListener("刷新");
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void showData(int position, final NewRecordEntity itemData) {
		if (itemData.getUrl() != null && itemData.getUrl().length() >0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGE_PICTURES+itemData.getUrl(), image_getGoods, 0);
		}else{
			image_getGoods.setImageResource(R.drawable.user_pic_def);
		}
		String phone = itemData.getPhone();
		// 复用的行先停掉上一条留下的倒计时，待揭晓的行下面重新开始
		closeTimer();
		// A positive difference means the item is still pending: oldtime 130 and nowtime 100 give
		// 30, which is shown at once and then counted down. Otherwise a winner line is written
		// only when the phone has exactly 11 characters.
		if (itemData.getOldtime() - itemData.getNowtime() > 0) {

			synchronized (this) {
				time = itemData.getOldtime() - itemData.getNowtime();
			}
			time_two = (long) (time * 1000);
			time_one = time * 1000;
			tv_goodsUser.setTextSize(20);
			tv_goodsUser.setText(Utils.cal(time));
			startTimer();
		} else if (phone.length() == 11) {
			// Flag "1" shows the plain goods name; any other flag puts "0元购" before the name.
			if (itemData.getFlag().equals("1")) {
				tv_goodsUser.setText("恭喜" + phone + "获得"
						+ itemData.getGoods_name());
			} else {

				tv_goodsUser.setText("恭喜" + phone + "获得"
						+ "0元购" + itemData.getGoods_name());
			}

		}
		
		 // The listener is replaced on every bind, so a tap sends the current item's ids to
		 // WillAnnounceActivity, with "首页" as the flag extra.
		 mRelativeLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();          
				bundle.putString("flag", "首页");
				bundle.putString("gp_id", itemData.getGp_id());
				bundle.putString("title", itemData.getTitle());
				bundle.putString("goodsName", itemData.getGoods_name());
				bundle.putString("key", itemData.getFlag());
				intent.putExtras(bundle);
				intent.setClass(context, WillAnnounceActivity.class);
				context.startActivity(intent);
			}
			 
		 });
	}

	private void startTimer() {
		// Only one task runs per holder. showData stops the running one first, so each bind of a
		// pending item starts a fresh task from the new value.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = Constants.EXECUTE_LOADING;
					synchronized (MainNewRecordHolder.this) {
						time--;
						msg.arg1 = time;
					}
					handler.sendMessage(msg);
				}
			};

			timer = new Timer();
			// The first tick runs after 100 ms and then every 1000 ms, so the label changes once
			// per second.
			timer.schedule(timerTask, 100, 1000);
		}
	}

	private void closeTimer() {

		if (timer != null) {
			// A cancelled Timer cannot be scheduled again, which is why startTimer builds a new
			// Timer each time.
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(16384);
		// Clearing the task lets startTimer's null check create a new task on the next pending
		// bind.
		if (timerTask != null) {
			timerTask = null;
		}
		handler.sendEmptyMessage(0x11000);
	}

	public static void setOnInitPtrClickListener(
			OnInitPtrClickListener ptrClickListener) {
		onInitPtrClickListener = ptrClickListener;
	}

}
