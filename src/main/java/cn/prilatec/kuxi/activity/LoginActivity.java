/*
 * Handles sign-in: it checks the phone and password fields, sends them to doLogin, and on code "0"
 * saves the user id, phone and a logged-in flag to the app preferences. It then opens HomeActivity
 * and closes itself; codes 1 to 3 show the server message. A separate private file,
 * saveUserNamePwd, holds the remember-password state: onCreate pre-fills the fields from it, and
 * remember() rewrites it on each login attempt. Cookies from the connection are saved after every
 * completed response. Touching the root layout hides the soft keyboard.
 */
package cn.prilatec.kuxi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.request.CookieManager;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.StringUtils;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.IRequest;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.checkBox_remember_pwd)
	private CheckBox remember_pwd;
	@ViewInject(R.id.button_login)
	private Button login;
	@ViewInject(R.id.et_user_name)
	private EditText user_name;
	@ViewInject(R.id.et_user_pwd)
	private EditText user_pwd;
	@ViewInject(R.id.llRoot)
	private LinearLayout llroot;
	@ViewInject(R.id.tv_forget_pwd)
	private TextView forget_pwd;
	@ViewInject(R.id.tv_registered)
	private TextView registered;

	private String password;

	private String phone;
	private String isMemory = "";
	/**
	 * Private preferences file holding the remembered phone, password and the isMemory marker,
	 * kept apart from SPConstants.SHARED_PREFERENCE_NAME.
	 */
	private String FILE = "saveUserNamePwd";
	private SharedPreferences sp = null;

	/**
	 * YES and NO are the only values written under the isMemory key.
	 */
	public static String YES = "yes";
	public static String NO = "no";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);

		sp = getSharedPreferences(FILE, MODE_PRIVATE);
		// Defaults to NO, so on first launch both fields stay blank.
		isMemory = sp.getString("isMemory", NO);
		if (isMemory.equals(YES)) {

			phone = sp.getString("phone", "");
			password = sp.getString("password", "");

			user_name.setText(phone);
			user_pwd.setText(password);
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(phone, user_name.toString());
		editor.putString(password, user_pwd.toString());
		editor.commit();

		llroot.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false when no view has focus, so the touch is not consumed; otherwise it
				// returns whether hiding the keyboard succeeded.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus == null) {
					return false;
				}
				return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		});
	}

	@OnClick({ R.id.tv_forget_pwd, R.id.button_login, R.id.tv_registered })
	private void OnClick(View v) {
		Bundle regist;
		Bundle forget;
		switch (v.getId()) {
		case R.id.tv_forget_pwd: // 忘记密码
			forget = new Bundle();
			forget.putString("flag", "forget");
			openActivity(ForgetPasswordActivity.class, forget);
			break;
		case R.id.button_login: // 登录
			// checkForm already reads and trims both fields into phone and password; they are read
			// again here before being sent.
			if (checkForm()) {
				phone = user_name.getText().toString().trim();
				password = user_pwd.getText().toString().trim();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("phone", phone);
				map.put("password", password);
				RequestTask.getInstance().doLogin(this, map,
						new onRequestListener());
				// Runs as soon as the request is issued, before any response, so the checkbox
				// choice is stored whatever the login result.
				remember();

			}
			break;
		case R.id.tv_registered: // 注册
			regist = new Bundle();
			regist.putString("flag", "register");
			openActivity(RegisteredActivity.class, regist);
			break;
		default:
			break;
		}
	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			// Only code "0" counts as success; codes 1, 2 and 3 show the server's message, and any
			// other code shows nothing.
			if (jsonData.optString("code").equals("0")) {
				String userId = jsonData.optJson("user").optString("id");
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID,
						userId);
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME, SPConstants.phone,
						user_name.getText().toString().trim());
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.HAS_LOGGED, true);
				openActivity(HomeActivity.class);
				ToastUtils.show(context, "登录成功");
				// Finishing removes the login screen from the back stack after HomeActivity is
				// opened.
				finish();
			} else if (jsonData.optString("code").equals("1")) {
				ToastUtils.show(context, jsonData.optString("message"));
			} else if (jsonData.optString("code").equals("2")) {
				ToastUtils.show(context, jsonData.optString("message"));
			} else if (jsonData.optString("code").equals("3")) {
				ToastUtils.show(context, jsonData.optString("message"));
			}
			// The cast to IRequest exposes the HttpURLConnection, so cookies are saved for every
			// completed response, whether or not login succeeded.
			IRequest iRequest = (IRequest) request;
			HttpURLConnection httpURLConnection = iRequest.getHttpURLConnection();

			CookieManager.getInstance().saveCookies(context,
					httpURLConnection);

		}

	}

	/**
	 * Checks run in order: empty phone, then phone format, then empty password. Only the first
	 * failure shows a toast; e.g. an empty phone and an empty password give only the phone
	 * message. Returns true only when all three checks pass.
	 */
	private Boolean checkForm() {
		phone = user_name.getText().toString().trim();
		password = user_pwd.getText().toString().trim();
		Boolean b = true;
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.show(context, "手机号不能为空");
			b = false;
		} else if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(context, "请输入合法的手机号");
			b = false;
		} else if (StringUtils.isEmpty(password)) {
			ToastUtils.show(context, "请输入密码");
			b = false;
		}
		return b;
	}

	/**
	 * When checked, it stores the trimmed phone, password and isMemory YES. When unchecked, it
	 * writes only isMemory NO; the old phone and password stay in the file, but onCreate ignores
	 * them.
	 */
	private void remember() {
		if (remember_pwd.isChecked()) {
			// sp is normally set in onCreate; this reopens the same file if it is still null.
			if (sp == null)
				sp = getSharedPreferences(FILE, MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("phone", user_name.getText().toString().trim());
			edit.putString("password", user_pwd.getText().toString().trim());
			edit.putString("isMemory", YES);
			edit.commit();
		} else if (!remember_pwd.isChecked()) {
			if (sp == null)
				sp = getSharedPreferences(FILE, MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("isMemory", NO);
			edit.commit();
		}
	}
}
