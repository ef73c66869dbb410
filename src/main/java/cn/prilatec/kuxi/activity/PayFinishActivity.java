/*
 * After an online payment, waits for the server to confirm the order and then lists the lucky
 * numbers bought. onCreate shows a progress dialog and checks order_no; if errorCode is not "0",
 * startTimer posts a message from a timer thread to the main-thread handler, which checks again.
 * Once a check returns "0", the timer is closed, the dialog dismissed and getdata fills the list
 * from purchase_list. mTimerId caps the retries; when it reaches zero the screen opens
 * JoinRecordActivity instead. closeTimer resets the counter and is also called on destroy.
 */
package cn.prilatec.kuxi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.adapter.LuckyNumberAdapter;
import cn.prilatec.kuxi.contants.Constants;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.entity.LuckNumEntity;
import cn.prilatec.kuxi.event.EventFactory;
import cn.prilatec.kuxi.request.RequestTask;

import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线支付完成后的结果页面，显示本次购买的幸运号码
 *
 */
public class PayFinishActivity extends BaseActivity {

	private ListView lv_lucky_info;
	private List<LuckNumEntity> mLuckNumList = new ArrayList<LuckNumEntity>();
	private String order_no;//生成订单返回的订单号
	private String user_id;
	private ProgressDialog progressDialog;
	private Timer timer;
	private TimerTask timerTask;
	private Button btn_goon;
	private Button btn_to_join;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		order_no = getTextFromBundle("order_no");
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在处理");
		progressDialog.show();
		// The check request sends only order_no; user_id, read just below, is first needed by
		// getdata, which is called from the check response.
		getCheckdata();
		user_id =PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME,SPConstants.USERID,"");
		initListener();
		Constants.REFRESH_TAG=1;
	}
	private void getdata() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user_id);
		map.put("order_no", order_no);
		RequestTask.getInstance().doGetLuckyNum(this, map , new OnRequestListener());
	}
	private void getCheckdata() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("order_no", order_no);
		RequestTask.getInstance().doCheckLuckyNum(this, map , new OncheckRequestListener());
	}
	private void initView() {
		setTitleView("支付成功");
		
		setContentView(R.layout.activity_pay_finish);
		btn_goon=(Button) findViewById(R.id.btn_goon);
		btn_to_join=(Button) findViewById(R.id.btn_to_join);
	    lv_lucky_info = (ListView) findViewById(R.id.lv_lucky_info);
		
	}
	private void initListener() {
		
		
		btn_goon.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View arg0) {
		 	 Log.e("info1===", "click");
        	 Intent i = new Intent(PayFinishActivity.this,HomeActivity.class);
        	 i.putExtra("jump_index", 1);
        	 startActivity(i);
   		
        	 // Both buttons navigate first and then send a cart count of 0 through EventFactory.
        	 int count=0;
		     EventFactory.sendUpdateCartCount(count);
		 }
	  });
		
		
		btn_to_join.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View arg0) {
		 	 Log.e("info1===", "click");
        	 Intent i = new Intent(PayFinishActivity.this,JoinRecordActivity.class);
        	 startActivity(i);
        	 int count=0;
		     EventFactory.sendUpdateCartCount(count);
		 }
	 });
	
		
	}
	
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			// A JSON error stops the loop early; items parsed so far stay in the list and the
			// adapter is still set.
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray array = obj.getJSONArray("purchase_list");
				
				for(int i=0;i<array.length();i++){
					JSONObject o = array.getJSONObject(i);
					
					String sole_numbers = o.getString("sole_numbers");
					String phase = o.getString("phase");
					String name = o.getString("name");
				
					LuckNumEntity likeNum = new LuckNumEntity(phase,sole_numbers,name);
					mLuckNumList.add(likeNum);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A new adapter is built on each response, while mLuckNumList keeps growing across
			// calls.
			LuckyNumberAdapter adapter = new LuckyNumberAdapter(mLuckNumList, PayFinishActivity.this);
			lv_lucky_info.setAdapter(adapter);
			Log.e("mLuckNumList", ""+mLuckNumList);
		
		}
	}
	
	private class OncheckRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jd = JsonData.create(response);
			String errorCode = jd.optString("errorCode");
			
			if(errorCode.equals("0")){
				closeTimer();
				progressDialog.dismiss();
				getdata();
			}else{
				// startTimer does nothing while a task exists, so repeated non-zero check
				// responses do not stack timers.
				startTimer();
			}
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 16384://定时查询支付结果
				// arg1 is the counter after decrement. Starting at 15, ticks yield 14 down to 1,
				// each causing a re-check, and the fifteenth tick yields 0 and stops, which is
				// about 29 seconds (1s + 14 × 2s) after polling began.
				if(msg.arg1 == 0){
					closeTimer();//关闭定时器
					
					//跳转到参与记录页面
					PayFinishActivity.this.openActivity(JoinRecordActivity.class);
				}else{
					getCheckdata();
					
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private int mTimerId = 15;//剩余查询次数
	
	private void startTimer(){
		// Stops polling from starting again once the activity is destroyed.
		if(timerTask==null && !isDestroyed()){//界面销毁后不再查询
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 16384;
					// run executes on the Timer thread; the handler was created on the main
					// thread, so UI work and new requests happen there.
					msg.arg1 = --mTimerId;
					handler.sendMessage(msg);
				}
			};
			
			timer = new Timer();
			timer.schedule(timerTask, 1000,2000);
		}
	}
	
	private void closeTimer(){
		if (timer != null)
		{
			// Cancelling stops further runs, and clearing timerTask lets a later startTimer create
			// a fresh task.
			timer.cancel();
			timer = null;
		}
		if (timerTask != null)
		{
			timerTask = null;
		}
		// Reset so the next round of polling again gets 15 attempts.
		mTimerId = 15;
		// No case in handleMessage matches this what value, so it reaches the default branch.
		handler.sendEmptyMessage(69632);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops the timer thread from posting messages after the screen is gone.
		closeTimer();
		super.onDestroy();
	}

}
