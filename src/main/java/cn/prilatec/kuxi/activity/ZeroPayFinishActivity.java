/*
 * Confirms a zero-payment order and then lists the lucky numbers bought with it. onCreate reads
 * the order number, shows a progress dialog and sends the first check. OncheckRequestListener then
 * either stops polling and calls getdata, or starts a Timer whose ticks reach the handler as
 * message 16384. Each tick lowers mTimerId from 15, and the handler sends the check again while
 * the value is above zero; at zero it gives up and opens JoinRecordActivity. closeTimer resets
 * this shared countdown state, and onDestroy calls it so the loop stops with the screen.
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
 * 支付完成
 * 
 * 
 */
public class ZeroPayFinishActivity extends BaseActivity {

	private Button btn_to_join;
	private Button btn_goon;
	private ListView lv_lucky_info;
	private String order_no;
	private String user_id;
	private ProgressDialog progressDialog;
	private List<LuckNumEntity> mLuckNumList = new ArrayList<LuckNumEntity>();
	private Timer timer;
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		// order_no must be read before getCheckdata, which puts it in the check request.
		order_no = getTextFromBundle("order_no");

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在处理");
		// The dialog stays up until a check returns errorCode "0" or the countdown ends. A failed
		// check starts the polling countdown instead.
		progressDialog.show();
		getCheckdata();

		user_id = PreferenceHelper.readString(context,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
		initListener();
		Constants.REFRESH_TAG = 1;
	}

	/**
	 * Fetches the purchase list for this user and order. It is called only after a check succeeds,
	 * and OnRequestListener fills the list view from the reply.
	 */
	private void getdata() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user_id);
		map.put("order_no", order_no);
	
		RequestTask.getInstance().doGetZeroLuckyNum(this,
				map, new OnRequestListener());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 16384:
				// 倒计时结束则跳转参与记录，否则再次查询支付结果
				if (msg.arg1 == 0) {
					closeTimer();
					progressDialog.dismiss();
					openActivity(JoinRecordActivity.class);
				} else {
					getCheckdata();
				}
				break;
			}
			super.handleMessage(msg);
		};
		
	};
	 
	/**
	 * Ticks left in the countdown. The first tick comes after 1000 ms and then one every 2000 ms,
	 * so 15 ticks bring it to 0 at about 1000 + 14 × 2000 = 29000 ms.
	 */
	private int mTimerId = 15;

	private void startTimer() {
		// This guard keeps a single timer running, since every failed check calls startTimer again
		// during the countdown. Once the screen is destroyed no new timer starts.
		if (timerTask == null && !isDestroyed()) {
			timerTask = new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = 16384;
					// Runs on the Timer thread; the value travels in arg1 so the handler makes the
					// decision on the main thread.
					mTimerId = mTimerId - 1;
					msg.arg1 = mTimerId;
					handler.sendMessage(msg);
				}
			};
			timer = new Timer();
			// First tick after 1 s, then every 2 s.
			timer.schedule(timerTask, 1000, 2000);
		}
	}

	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			// Clearing the task lets the startTimer guard create a fresh timer on the next failed
			// check.
			timerTask = null;
		}
		// Resetting to 15 gives the next polling round the full countdown.
		mTimerId = 15;
		handler.sendEmptyMessage(69632);
	}

	@Override
	protected void onDestroy() {
		closeTimer();
		super.onDestroy();
	}

	private class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String result,
				DataType type) {
			super.onDone(request, result, type);
			try {
				JSONObject json = new JSONObject(result);
				// Each purchase_list entry becomes one LuckNumEntity; entries parsed before a
				// JSONException stay in mLuckNumList and are still shown below.
				JSONArray array = json.getJSONArray("purchase_list");
	
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					
					String sole_numbers = obj.getString("sole_numbers");
					String phase = obj.getString("phase");
					String name = obj.getString("name");
					
					LuckNumEntity celldata = new LuckNumEntity(phase, sole_numbers, name);
					
					mLuckNumList.add(celldata);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
             
			
			// A new adapter is set on every reply, wrapping the same mLuckNumList field.
			LuckyNumberAdapter span = new LuckyNumberAdapter(mLuckNumList,ZeroPayFinishActivity.this);
			lv_lucky_info.setAdapter(span);
			Log.e("mLuckNumList", "" + mLuckNumList);

		}
	}

	private class OncheckRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String result,
				DataType type) {

			super.onDone(request, result, type);

			JsonData jsonData = JsonData.create(result);
			String errorCode = jsonData.optString("errorCode");

			// Success ends the countdown and the dialog before the purchase list is requested; any
			// other code starts the timer, or leaves the running one in place.
			if (errorCode.equals("0")) {
				closeTimer();
				progressDialog.dismiss();
				getdata();

			} else {

				startTimer();
			}
		}
	}

	private void initView() {
		setTitleView("支付成功");
		setContentView(R.layout.activity_pay_finish);
		btn_goon = (Button) findViewById(R.id.btn_goon);
		btn_to_join = (Button) findViewById(R.id.btn_to_join);
		lv_lucky_info = (ListView) findViewById(R.id.lv_lucky_info);
	}

	private void getCheckdata() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("order_no", order_no);
		
		RequestTask.getInstance().doZeroCheckLuckyNum(
				this, map, new OncheckRequestListener());

	}

	private void initListener() {
		btn_goon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("info1===", "click");
				Intent intent = new Intent(ZeroPayFinishActivity.this,
						HomeActivity.class);
				// jump_index 0 is passed to HomeActivity as an extra; its meaning lies with that
				// screen.
				intent.putExtra("jump_index", 0);
				startActivity(intent);
			}
		});

		btn_to_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ZeroPayFinishActivity.this,
						JoinRecordActivity.class);
				startActivity(intent);
			}
		});
	}
}
