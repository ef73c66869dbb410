/*
 * Completes registration. The phone number handed over by the previous step is combined with a
 * password entered twice. The pair is posted to the registration service only once the form passes
 * checkForm and the agreement box is ticked. On a "0" reply OnRequestListener saves the returned
 * user id and the logged-in flag to shared preferences and opens HomeActivity, so later screens
 * treat the user as signed in; any other reply only shows a failure toast.
 */
package cn.prilatec.kuxi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.StringUtils;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;

public class RegisteredTwoActivity extends BaseActivity {

	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.edt_iput_username)
	private EditText edt_iput_username;
	@ViewInject(R.id.edt_set_pwd)
	private EditText edt_set_pwd;
	@ViewInject(R.id.edt_set_secound_pwd)
	private EditText edt_set_secound_pwd;
	@ViewInject(R.id.cbox_accept_kuxi)
	private CheckBox cbox_accept_kuxi;
	@ViewInject(R.id.tv_regsit_login) 
	private TextView tv_regsit_login;
	@ViewInject(R.id.llRoot)
	private LinearLayout llRoot;
	
	private String phone;

	private String verification_code;
	
	String iput_username;
	String set_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_two);
		ViewUtils.inject(this);
		// Set by RegisteredActivity after the verification code was accepted.
		phone = getTextFromBundle("phone");
		//点击空白处隐藏软键盘
		llRoot.setOnTouchListener(new View.OnTouchListener() {
			// Touching empty space hides the keyboard; with no focused view the touch is left
			// unhandled.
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

	@OnClick({R.id.btn_submit,R.id.tv_regsit_login})
	private void OnClick(View v){
		switch (v.getId()){
		case R.id.tv_regsit_login:
			openActivity(LoginActivity.class);
			break;
		case R.id.btn_submit:
			if(checkForm()){
				// The agreement box is checked only after the password rules pass, so a bad
				// password is reported first.
				if(cbox_accept_kuxi.isChecked()){
					set_pwd=edt_set_pwd.getText().toString().trim();
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("phone", phone);
					// Name and source are sent as empty strings; only the phone and password carry
					// user input.
					map.put("name", "");
					map.put("password", set_pwd);
					map.put("from", "");
					RequestTask.getInstance().doRegist(this, map, new OnRequestListener());
				}else{
					Toast.makeText(context, "需要同意相关协议！", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Rules are checked in order and only the first failure is reported: empty, then a length of 6
	 * to 20 after trimming, then a match with the second entry. For example "abc12" fails on
	 * length even when both entries match.
	 */
	private boolean checkForm() {
		boolean right=false;
		set_pwd=edt_set_pwd.getText().toString().trim();
		String secound_set_pwd=edt_set_secound_pwd.getText().toString().trim();
		if(StringUtils.isEmpty(set_pwd)){
			ToastUtils.show(this, "密码不能为空");
		}else if(set_pwd.length()<6||set_pwd.length()>20){
			ToastUtils.show(this,"密码长度为6-20个字符");
		}else if(!set_pwd.equals(secound_set_pwd)){
			ToastUtils.show(this, "两次输入的密码不相同");
		}else{
			right=true;
		}
		return right;
	}
	
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			
			JsonData jsonData=JsonData.create(response);
			String code=jsonData.optString("code");
			// On success the user id is written before the screen switch and the logged-in flag
			// after it. Both go to the same preference file and keys that RechargeRecordActivity
			// reads.
			if(code.equals("0")&&code!=null){
				ToastUtils.show(context, jsonData.optString("message"));
				String userIdString = jsonData.optString("user_id");
				PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, userIdString);
			openActivity(HomeActivity.class);
				ToastUtils.show(context, "注册成功");
				PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, true);
			}
			else {
				ToastUtils.show(context, "注册失败");
			}

		}
	}

	
}
