/*
 * Lets a signed-in user change their password. A "完成" text view added to the title bar runs
 * checkForm, which re-reads the three fields and shows a toast for the first rule that fails; if
 * all pass, user_id with the old and new passwords goes to doResetPassword. A response code of "1"
 * stores the new password in the saveUserNamePwd preferences and closes the screen, while "0"
 * reports a wrong old password.
 */
package cn.prilatec.kuxi.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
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

/**
 * 设置密码
 *
 */
public class PasswordSet extends BaseActivity{
	@ViewInject(R.id.edt_old_pwd)
	private EditText old_pwd;
	@ViewInject(R.id.edt_new_pwd)
	private EditText new_pwd;
	@ViewInject(R.id.edt_again_pwd)
	private EditText again_pwd;
	
	
	/**
	 * Hold the trimmed field text; checkForm refreshes them on every click, so the request always
	 * carries the current input.
	 */
	private String oldPwd;
	private String newPwd;
	private String againPwd;
	private String userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_set);
		ViewUtils.inject(this);
		init();
		initTitleBar();
		//设置输入框为密码样式
		old_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		again_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	private void initTitleBar() {
		setTitleView("密码设置");
		TextView editTextView = new TextView(context);
		// The width is 40dp converted to pixels, and the height fills the title bar.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) ScreenUtils.dpToPx(context, 40), LayoutParams.MATCH_PARENT);
		editTextView.setLayoutParams(lp);
		editTextView.setGravity(Gravity.CENTER);
		editTextView.setTextColor(getResources().getColor(R.color.black));
		editTextView.setTextSize(14.0f);
		editTextView.setText("完成");
		com.xdroid.common.utils.ViewUtils.setPadding(editTextView, 0, 0, 20, 0);
		editTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkForm())
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("user_id", userid);
					map.put("new_password", newPwd);
					map.put("old_password", oldPwd);
					RequestTask.getInstance().doResetPassword(PasswordSet.this, map, new onRequestListener());
				}
			}
		});
		
		getTitleBar().addRightView(editTextView);
	}
	
	private void init() {
		// At onCreate the fields have no user input yet; of this method's results only userid is
		// used later.
		oldPwd = old_pwd.getText().toString().trim();
		newPwd = new_pwd.getText().toString().trim();
		againPwd = again_pwd.getText().toString().trim();
		if(PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID)!=null)
		{
			// If the preference is absent userid stays null, and the request map then carries null
			// for user_id.
			userid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID);
		}
	}
	
	/**
	 * 判断表单的合法性
	 * @return
	 */
	private Boolean checkForm() {
		oldPwd = old_pwd.getText().toString().trim();
		newPwd = new_pwd.getText().toString().trim();
		againPwd = again_pwd.getText().toString().trim();
		// Checks run in a fixed order: each field for emptiness, then each for a minimum of 6
		// characters, then each for a maximum of 16, then the match. Example: old "abc" with new
		// empty shows the new-password prompt, because emptiness is checked before length.
		Boolean b = true;
		if (StringUtils.isEmpty(oldPwd)) {
			b = false;
			ToastUtils.show(context, "请输入旧密码");
		
		} else if(StringUtils.isEmpty(newPwd)){
			b = false;
			ToastUtils.show(context, "请输入新密码");
		
		}
		else if(StringUtils.isEmpty(againPwd)){
			b = false;
			ToastUtils.show(context, "请再次输入密码");
		
		}else if (oldPwd.length() < 6) {
			b = false;
			ToastUtils.show(context, "密码长度不符合要求");
		
		} else if (newPwd.length() < 6) {
			b = false;
			ToastUtils.show(context, "密码长度不符合要求");
		
		} else if (againPwd.length() < 6) {
			b = false;
			ToastUtils.show(context, "密码长度不符合要求");
		
		} else if (oldPwd.length() > 16) {
			b = false;
			ToastUtils.show(context, "密码长度不符合要求");
		
		} else if (newPwd.length() > 16) {
			b = false;
			ToastUtils.show(context, "密码长度不符合要求");
		
		} else if (againPwd.length() > 16) {
			b = false;
			ToastUtils.show(context, "密码长度不符合要求");
		
		}
		else if (!newPwd.equals(againPwd)) {
			b = false;
			ToastUtils.show(context, "两次密码不一致");
		
		}

		return b;
	}
	
	private class onRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);

			JsonData jsonData = JsonData.create(response);
			String codeJson = jsonData.optString("code");
			// Any code other than "1" or "0" gives no feedback at all.
			if(codeJson.equals("1")){
				//会员帐号修改密码成功后留存
				SharedPreferences sp = getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("password", newPwd);
				editor.commit();
				ToastUtils.show(context, "更新成功");
				finish();
			}else if(codeJson.equals("0")){
				ToastUtils.show(context, "原密码不正确");
		
			}

		}
	}
	

}
