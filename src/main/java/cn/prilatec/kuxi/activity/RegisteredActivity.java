/*
 * Runs the first registration step: check a phone number, ask the server to send a verification
 * code, count down before another request is allowed, then submit the phone and code. Clicks go
 * through OnClick. A successful send reply in OnRequestListener disables the send label and calls
 * startTimer, whose background TimerTask posts one message per second to handler. The handler
 * updates the label on the main thread and calls closeTimer when the count reaches zero. A
 * successful code check in OnCommitRequestListener opens RegisteredTwoActivity with the phone
 * number, and onDestroy stops the timer so no ticks arrive after the screen is gone.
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

public class RegisteredActivity extends BaseActivity{

	@ViewInject(R.id.edt_iput_phone_number)
	private EditText iput_phone_number;
	@ViewInject(R.id.et_inpu_verification_code)
	private EditText inpu_verification_code;
	@ViewInject(R.id.tv_get_verification_code)
	private TextView tv_get_verification_code;
	@ViewInject(R.id.tv_regsit_login)
	private TextView tv_regsit_login;
	@ViewInject(R.id.btn_next)
	private Button btn_next;
	@ViewInject(R.id.llRoot)
	private LinearLayout llRoot;
	
	private String phone_number;
	private String verification_code;
	/**
	 * Read from the launch bundle; a code is requested only when it equals "register".
	 */
	private String flag;
	private String code;
	private String  code_back;
	private String type;
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Receives timer ticks from the Timer's background thread so the label changes happen on the
	 * main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.EXECUTE_LOADING: // 倒计时变化
				tv_get_verification_code.setText(msg.arg1+"秒后重新获取");
				// At zero the countdown ends: closeTimer resets the counter and posts
				// EXECUTE_FINISH, which replaces the "0秒后重新获取" text with the retry prompt.
				if (msg.arg1==0) {
					closeTimer();
					tv_get_verification_code.setTextColor(getResources().getColor(R.color.white));
					tv_get_verification_code.setClickable(true);
				}
				break;
			case Constants.EXECUTE_FINISH: // 定时器关闭
				inpu_verification_code.setClickable(true);
				tv_get_verification_code.setText("重新获取验证码");
				tv_get_verification_code.setTextColor(getResources().getColor(R.color.white));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Seconds left in the countdown; the first tick shows 119 because startTimer decrements before
	 * sending, and closeTimer restores 120.
	 */
	private int mTimerId=120;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);
		ViewUtils.inject(this);
	
		flag = getTextFromBundle("flag");
		//点击空白处隐藏软键盘
		llRoot.setOnTouchListener(new View.OnTouchListener() {
			// Returning false when nothing has focus leaves the touch unhandled; otherwise the
			// result of hiding the keyboard is returned.
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
				View focus = getCurrentFocus();
				if (focus == null) {
					return false;
				}
                return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		});
		
	}
	@OnClick({R.id.tv_get_verification_code,R.id.btn_next,R.id.tv_regsit_login})
	private void OnClick(View v){
		switch (v.getId()){
		case R.id.tv_regsit_login:
			openActivity(LoginActivity.class);
			break;
		case R.id.tv_get_verification_code:
			
			if(checkForm()){
				phone_number=iput_phone_number.getText().toString().trim();

				//请求网络获取注册验证码
				if (flag.equals("register")) {
					// Type "1" is sent as the request type for a registration code.
					type="1";
					doSalt(phone_number,type);
				}
			}

			break;
		case R.id.btn_next:
			// Only the phone is checked here; the entered code is sent as the "salt" value without
			// a local check.
			if(checkForm()){
				phone_number=iput_phone_number.getText().toString().trim();
				verification_code=inpu_verification_code.getText().toString().trim();
				
				
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("phone", phone_number);
				map.put("salt", verification_code);
				RequestTask.getInstance().doCommitSalt(this, map, new OnCommitRequestListener());
			}

			break;

		default:
			break;
		}
	}
	private void doSalt(final String phone, String type) {
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("phone", phone);
		map.put("type",type);
		RequestTask.getInstance().doSalt(this, map, new OnRequestListener());
	}
	private class OnRequestListener extends
			OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}
		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			inpu_verification_code.setClickable(true);
		}
		
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData=JsonData.create(response);
			
			code=jsonData.optString("code");
			// Code "0" means the code was sent: the server's message is shown and the countdown
			// starts. Codes "1" to "3" only show the server message, and any other code gives no
			// feedback.
			if(code!=null&&code.equals("0")){
				ToastUtils.show(context, jsonData.optString("message"));
				//发送验证码成功后，文字变化为黑色，开始计时
				tv_get_verification_code.setTextColor(getResources().getColor(R.color.black));
				tv_get_verification_code.setClickable(false);
				startTimer();
			}else if (jsonData.optString("code").equals("1")) {
				inpu_verification_code.setClickable(true);
				ToastUtils.show(context, jsonData.optString("message"));
			}else if (jsonData.optString("code").equals("2")) {
				inpu_verification_code.setClickable(true);
				ToastUtils.show(context, jsonData.optString("message"));
			}else if (jsonData.optString("code").equals("3")) {
				inpu_verification_code.setClickable(true);
				ToastUtils.show(context, jsonData.optString("message"));
			}
		}
	}
	/**
	 * Reads both fields into the shared fields but checks only the phone. An empty number is
	 * reported before a bad format, so one toast at most is shown per call.
	 */
	private Boolean checkForm() {
		Boolean right=true;
		phone_number=iput_phone_number.getText().toString().trim();
		verification_code=inpu_verification_code.getText().toString().trim();

		if (StringUtils.isEmpty(phone_number)) {
			ToastUtils.show(context, "手机号不能为空");
			right = false;
			
		}else if (!StringUtils.isPhone(phone_number)) {
			ToastUtils.show(context, "请输入合法的手机号");
			right = false;
		}
					
		return right;
	}
	public void startTimer(){
		// The null check keeps a second successful reply from starting another timer while one is
		// running.
		if (timerTask==null) {
			timerTask=new TimerTask() {

				@Override
				public void run() {
					Message msg=new Message();
					msg.what=Constants.EXECUTE_LOADING;
					msg.arg1=--mTimerId;
					handler.sendMessage(msg);
				}
			};
			timer=new Timer();
			// First tick after 100 ms, then one every 1000 ms, so the label reaches zero about 119
			// seconds after the send succeeded.
			timer.schedule(timerTask, 100, 1000);
		}
	}
	private void closeTimer() {
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		if (timerTask!=null) {
			// Clearing the task lets the next startTimer create a fresh one, since a cancelled
			// Timer and an already scheduled TimerTask cannot be scheduled again.
			timerTask=null;
		}
		mTimerId=120;
		handler.sendEmptyMessage(Constants.EXECUTE_FINISH);
	}	

	@Override
	protected void onDestroy() {
		closeTimer();
		super.onDestroy();
	}

	//提交验证码的回调
	private class OnCommitRequestListener extends OnRequestListenerAdapter<Object> {
		
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			
			JsonData jsonData=JsonData.create(response);
			
			// Code "0" means the phone and code were accepted, and the phone is passed on to the
			// next step; any other code shows the server's message.
			if (jsonData.optString("code").equals("0")) {
				Bundle bundle=new Bundle();
				bundle.putString("phone", phone_number);
				openActivity(RegisteredTwoActivity.class, bundle);
			}else {
				ToastUtils.show(context, jsonData.optString("message"));
			}
		
		
		}

	}

}
