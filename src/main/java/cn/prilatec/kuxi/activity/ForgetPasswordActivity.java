/*
 * Password reset. The user first requests a verification code for a phone number through doSalt
 * with type "2". Then phone, code and new password are submitted through doForgetPwd. A successful
 * code request locks the code button and starts a Timer that ticks once a second on a background
 * thread. Each tick posts the remaining seconds to handler, which updates the label on the main
 * thread. At 0, closeTimer cancels the timer, resets mTimerId to 60 and sends EXECUTE_FINISH to
 * restore the button. mTimerId, timer and timerTask are shared between the tick and that cleanup.
 */
package cn.prilatec.kuxi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Constants;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseActivity {
	@ViewInject(R.id.et_inpu_user_phone)
	private EditText et_inpu_user_phone;
	@ViewInject(R.id.edt_input_again_password)
	private EditText input_again_password;
	@ViewInject(R.id.llRoot)
	private LinearLayout llRoot;
	@ViewInject(R.id.tv_get_forget_verification_code)
	private TextView get_verification_code;
	@ViewInject(R.id.et_inpu_verification_code)
	private EditText inpu_verification_code;
	@ViewInject(R.id.edt_set_password)
	private EditText set_password;
	@ViewInject(R.id.btn_submit_and_login)
	private Button submit_and_login;
	private String phone;
	private String code;
	private String password;
	private String again_password;
	private String flag;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch ( msg.what ) {
				case Constants.EXECUTE_LOADING:
					get_verification_code.setText(String.valueOf( msg.arg1 ) + "秒后重新获取");
					// The counter starts at 60. Ticks send 59, 58 and so on down to 0, about 59 s
					// after the start. At 0 the timer is closed, and the queued EXECUTE_FINISH
					// then replaces the countdown text.
					if ( msg.arg1 == 0 ) {
						closeTimer();
						get_verification_code.setTextColor(getResources().getColor(R.color.white));
						get_verification_code.setClickable(true);
					}
					break;
				case Constants.EXECUTE_FINISH:
					get_verification_code.setClickable(true);
					get_verification_code.setText("重新获取验证码");
					get_verification_code.setTextColor(getResources().getColor(R.color.white));
					break;
				default :
					break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("忘记密码", true);
		setContentView(R.layout.activity_forget_password);
		ViewUtils.inject(this);
		flag = getTextFromBundle("flag");
		// Touching the root hides the soft keyboard for the focused view. With nothing focused it
		// returns false and the touch passes on.
		llRoot.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus == null) {
					return false;
				}
				return inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		});
	}

	@OnClick({ R.id.tv_get_forget_verification_code, R.id.btn_submit_and_login })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_forget_verification_code:
			// Requesting a code only needs a valid phone. The other fields are checked at submit
			// time.
			boolean isgetcode = verificationCheckForm();
			if (isgetcode) {
				String type = "2";
				phone = et_inpu_user_phone.getText().toString().trim();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("phone", phone);
				map.put("type", type);
				RequestTask.getInstance().doSalt(this, map, new OnRequestListener());
			}
			break;
		case R.id.btn_submit_and_login:
			boolean registcode = checkForm();
			if (registcode) {//判断能否提交
				phone = et_inpu_user_phone.getText().toString().trim();
				code = inpu_verification_code.getText().toString().trim();
				password = set_password.getText().toString().trim();
				String type = "2";
				// The entered verification code is passed as the salt argument and sent under the
				// key "salt".
				doSubmitPassword(phone, type, code, password);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 提交密码到服务器
	 */
	private void doSubmitPassword(String phone, String type, String salt, String newPassword){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("type", type);
		map.put("salt", salt);
		map.put("new_password", newPassword);
		RequestTask.getInstance().doForgetPwd(this, map, new onSubRequestListener());

	}
	/**
	 * 获取验证码时检查手机号是否为空,或者格式不正确
	 */
	private Boolean verificationCheckForm() {
		Boolean check = false;
		phone = et_inpu_user_phone.getText().toString().trim();
		// Only the first failing check shows its toast, and the method then returns false.
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.show(context, "手机号不能为空");
		} else if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(context, "请输入合法的手机号");
		} else {
			check = true;
		}
		return check;
	}

	/**
	 * 提交之前的数据检查验证是否正确 提交按钮时检查手机号是否为空,或者格式不正确,检查验证码是否输入，检查两次密码输入的长度限制，检查两次密码输入是否一致
	 */
	private Boolean checkForm() {
		Boolean check = false;
		phone = et_inpu_user_phone.getText().toString().trim();
		code = inpu_verification_code.getText().toString().trim();
		password = set_password.getText().toString().trim();
		again_password = input_again_password.getText().toString().trim();
		// Checks run in order and stop at the first failure. Equality is tested before length, so
		// "abc" typed twice passes the match and then fails on length 3. Lengths are counted after
		// trim.
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.show(context, "手机号不能为空");
		} else if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(context, "请输入合法的手机号");
		} else if (StringUtils.isEmpty(code)) {
			ToastUtils.show(context, "请输入验证码");
		} else if (StringUtils.isEmpty(password)) {
			ToastUtils.show(context, "请输入密码");
		} else if (!password.equals(again_password)) {
			ToastUtils.show(context, "两次输入的密码不同");
		} else if (password.length() < 6 || password.length() > 20) {
			ToastUtils.show(this, "密码长度为6-20个字符");
		} else {
			check = true;
		}
		return check;
	}

	/**
	 * 获取验证码
	 */
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
			showProgressDialog("正在获取验证码……");
		}

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			dismissProgressDialog();
			JsonData json = JsonData.create(response);
			String codevalue = json.optString("code");
			// Only code "0" locks the button and starts the countdown. Any other code leaves it
			// clickable and shows the server message.
			if (codevalue != null && codevalue.equals("0")) {
				ToastUtils.show(context, json.optString("message"));
				get_verification_code.setTextColor(getResources().getColor(R.color.white));
				// 重新获取验证码按钮不可点击
				get_verification_code.setClickable(false);
				startTimer();
			} else {
				get_verification_code.setClickable(true);
				ToastUtils.show(context, json.optString("message"));
			}
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			dismissProgressDialog();
			// After a failed request the button is made clickable again so the user can retry.
			get_verification_code.setClickable(true);
		}
	}
	private class onSubRequestListener extends OnRequestListenerAdapter<Object>{

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData json = JsonData.create(response);
			String codevalue = json.optString("code");
			if (codevalue.equals("0")) {
				ToastUtils.show(context, "密码重置成功");
				// After a successful reset the user is sent to the login screen.
				openActivity(LoginActivity.class);
			} else {
				ToastUtils.show(context, "密码重置失败");
			}

		}
	}
	private int mTimerId = 60;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * 设置timer 发送handler给主线程
	 */
	private void startTimer() {
		// The null check on timerTask keeps a second countdown from starting while one is running.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = Constants.EXECUTE_LOADING;
					// The counter is decremented on the timer thread before sending, so the first
					// message carries 59.
					msg.arg1 = --mTimerId;
					handler.sendMessage(msg);
				}
			};
			timer = new Timer();
			// The first tick comes after 100 ms, and later ticks follow every 1000 ms.
			timer.schedule(timerTask, 100, 1000);
		}
	}

	/**
	 * @返回code给handler 关闭timer
	 */
	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			// Clearing timerTask lets the next startTimer build a new task and timer.
			timerTask = null;
		}
		// Resetting to 60 makes the next countdown start again from 59.
		mTimerId = 60;
		handler.sendEmptyMessage(Constants.EXECUTE_FINISH);
	}
}
