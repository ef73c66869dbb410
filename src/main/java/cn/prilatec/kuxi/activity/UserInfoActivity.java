/*
 * Profile screen: shows the avatar, nickname and phone passed in as extras, and lets the nickname
 * be edited and saved. It also links to the password and phone-number screens. The phone label is
 * refreshed from the result of SetNumActivity, while the save reply only produces a toast.
 */
package cn.prilatec.kuxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.image.ImageDisplayer;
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

/**
 * 个人资料
 */
public class UserInfoActivity extends BaseActivity {
	@ViewInject(R.id.imag_user_pic)
	private ImageView imag_user_pic;
	@ViewInject(R.id.et_user_name)
	private EditText et_user_name;
	@ViewInject(R.id.tv_my_user_phone_num)
	private TextView tv_my_user_phone_num;
	/**
	 * Taken from the extras rather than the inherited userid read from preferences; the save
	 * request uses this one.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("个人资料", true);
		setContentView(R.layout.activity_user_info);
		ViewUtils.inject(this);
		userId = getTextFromBundle("userId");
		String pic = getTextFromBundle("userPic");
		// A missing or empty picture name shows the default avatar.
		if (pic != null && pic.length() > 0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGR_ROOT + pic, imag_user_pic, 0);
		} else {
			imag_user_pic.setImageResource(R.drawable.user_pic_def);
		}
		et_user_name.setText(getTextFromBundle("name"));
		tv_my_user_phone_num.setText("手机号：" + getTextFromBundle("phone"));
	}

	@OnClick({ R.id.btn_save, R.id.rl_set_password, R.id.rl_set_phone })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			String name = et_user_name.getText().toString().trim();
			// Whitespace-only names trim to empty and are rejected before any request is sent.
			if (StringUtils.isEmpty(name)) {
				ToastUtils.show(context, "昵称不能为空");
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("user_id", userId);
				map.put("name", name);
				RequestTask.getInstance().doUserinfoEdit(this, map, new EditRequestListener());
			}
			break;
		case R.id.rl_set_password:
			openActivity(PasswordSet.class);
			break;
		case R.id.rl_set_phone:
			// Request code 1; onActivityResult below checks only the result code.
			startActivityForResult(new Intent(this, SetNumActivity.class), 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SetNumActivity 修改成功时返回 resultCode 1 和新号码
		if (resultCode == 1 && data != null) {
			tv_my_user_phone_num.setText("手机号：" + data.getStringExtra("phone"));
		}
	}

	private class EditRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			// Shows the server message for success and failure alike; the screen's fields are left
			// as typed.
			ToastUtils.show(context, JsonData.create(response).optString("message"));
		}
	}
}
