/*
 * Changes the account's phone number in two steps. Tapping the get-code text validates the number
 * and sends doReSetPhone with type "1". On a "0" code the text is disabled, and a Timer counts
 * down from 60 by posting messages to the main-thread Handler. The title bar's "完成" view validates
 * the number and code, then doCommit sends the phone, the code as "salt" and the stored user id.
 * On success the phone is stored and returned with result code 1. startTimer, closeTimer and the
 * Handler share the timer fields and mTimerId.
 */
package cn.prilatec.kuxi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Constants;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ScreenUtils;
import com.xdroid.common.utils.StringUtils;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SetNumActivity extends BaseActivity {

	@ViewInject(R.id.et_new_num)
	private EditText et_new_num;
	@ViewInject(R.id.ed_new_code)
	private EditText ed_new_code;
	@ViewInject(R.id.tv_new_get_code)
	private TextView tv_new_get_code;
	String phone;
	String code;
	private Timer timer;
	private TimerTask timerTask;
	String userId = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 倒计时
			case Constants.EXECUTE_LOADING:
				// arg1 is the seconds left. At 0, closeTimer resets the counter and sends
				// EXECUTE_FINISH, which replaces this text.
				tv_new_get_code.setText(msg.arg1
						+ "秒后重新获取");

				if (msg.arg1 == 0) {
					closeTimer();
					tv_new_get_code.setTextColor(getResources().getColor(
							R.color.white));
					tv_new_get_code.setClickable(true);
				}
				break;
			// 计时结束
			case Constants.EXECUTE_FINISH:
				tv_new_get_code.setText("重新获取验证码");
				tv_new_get_code.setTextColor(getResources().getColor(
						R.color.white));
				tv_new_get_code.setClickable(true);
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Seconds remaining. It is decremented before each tick is sent, so the first message carries
	 * 59, and closeTimer resets it to 60.
	 */
	private int mTimerId = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_num);
		ViewUtils.inject(this);
		// This is an empty string when no user id is stored, and it is sent as "user_id" on
		// commit.
		userId = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.USERID, "");
		
		// checkFormPhone and checkForm read both fields again before each request, so these first
		// values are replaced.
		phone = et_new_num.getText().toString().trim();
		code = ed_new_code.getText().toString().trim();
		initTitleBar();
	}

	@OnClick({ R.id.tv_new_get_code })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.tv_new_get_code:
			// getData sends the phone field that checkFormPhone has just refreshed, so the check
			// must run first.
			if (checkFormPhone()) {
				getData();
			}
			break;
		}
	}

	private void getData() {
		String type = "1";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("type", type);
		RequestTask.getInstance().doReSetPhone(this, map, new onRequestListener());
	}

	private void initTitleBar() {
		setTitleView("号码设置");
		TextView editTextView = new TextView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) ScreenUtils.dpToPx(context, 40), RelativeLayout.LayoutParams.MATCH_PARENT);
		editTextView.setLayoutParams(lp);
		editTextView.setGravity(Gravity.CENTER);
		editTextView.setTextColor(getResources().getColor(R.color.black));
		editTextView.setTextSize(14);
		editTextView.setText("完成");
		com.xdroid.common.utils.ViewUtils.setPadding(editTextView, 0, 0, 20, 0);
		editTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkForm()) {
					commit();
				}
			}
		});
		getTitleBar().addRightView(editTextView);

	}

	private void commit() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("salt", code);
		map.put("user_id", userId);
		RequestTask.getInstance().doCommit(this, map,
				new CommitOnRequestListener());
	}

	/**
	 * Checks run in order: empty number, invalid number, empty code, and only the first failure is
	 * shown as a toast. The method also refreshes phone and code, which commit then sends.
	 */
	private Boolean checkForm() {
		// 表单校验
		Boolean result = true;
		phone = et_new_num.getText().toString().trim();
		code = ed_new_code.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.show(context, "手机号不能为空");
			result = false;
		} else if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(context, "请输入合法的手机号");
			result = false;
		} else if (StringUtils.isEmpty(code)) {
			ToastUtils.show(context, "请输入验证码");
			result = false;
		}
		return result;
	}

	private Boolean checkFormPhone() {
		// 表单校验
		Boolean result = true;
		phone = et_new_num.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.show(context, "手机号不能为空");
			result = false;
		} else if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(context, "请输入合法的手机号");
			result = false;
		}
		return result;
	}

	/**
	 * The null check on timerTask keeps a second call from starting another timer while one runs.
	 * With a 100 ms delay and a 1 s period, the tick carrying 0 arrives about 59.1 s after start
	 * (100 + 59 × 1000 ms).
	 */
	public void startTimer() {
		// 获取验证码
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = Constants.EXECUTE_LOADING;
					msg.arg1 = --mTimerId;
					// 计数，60秒后自动销毁Timer
					handler.sendMessage(msg);
				}
			};

			timer = new Timer();
			timer.schedule(timerTask, 100, 1000);// 每隔一秒发送一次handler
		}
	}

	/**
	 * Clearing both fields lets startTimer create a fresh timer later. mTimerId goes back to 60,
	 * and EXECUTE_FINISH restores the "重新获取验证码" label.
	 */
	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		mTimerId = 60;
		handler.sendEmptyMessage(Constants.EXECUTE_FINISH);
	}

	@Override
	protected void onDestroy() {
		// Stops the Timer before the activity goes, so no further ticks are posted to the Handler.
		closeTimer();
		super.onDestroy();
	}

	private class CommitOnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			dismissProgressDialog();
			JsonData jsonData = JsonData.create(response);
			// The countdown is stopped and the get-code text re-enabled whatever the result code
			// is.
			closeTimer();
			tv_new_get_code.setTextColor(getResources().getColor(R.color.white));
			tv_new_get_code.setClickable(true);
			if (jsonData.optString("code").equals("0")) {
				Intent intent = new Intent();
				intent.putExtra("phone", phone);
				// Written to a preferences file named "phone", not SHARED_PREFERENCE_NAME, under
				// the PHONE key.
				PreferenceHelper.write(context, "phone", SPConstants.PHONE, phone);
				// The caller receives result code 1 with the new number in the "phone" extra.
				setResult(1, intent);
				finish();
			} else {
				ToastUtils.show(context, "提交失败，请重试");
			}
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
			showProgressDialog("正在提交……");
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			dismissProgressDialog();
		}
	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			dismissProgressDialog();
			JsonData jsonData = JsonData.create(response);
			// Only a "0" code starts the countdown; in both cases the server's "message" is shown.
			if (jsonData.optString("code").equals("0")) {
				tv_new_get_code.setTextColor(getResources().getColor(
						R.color.white));
				tv_new_get_code.setClickable(false);
				startTimer();
				ToastUtils.show(context, jsonData.optString("message"));
			} else {
				ToastUtils.show(context, jsonData.optString("message"));
			}
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
			showProgressDialog("正在获取验证码……");
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			dismissProgressDialog();
		}
	}

}
