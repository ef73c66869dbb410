/*
 * Shows the user's avatar, nickname, phone and balance passed in through extras. It then validates
 * a typed amount and posts a recharge order; a successful reply opens AiBeiChargeActivity with the
 * returned order number and amount.
 */
package cn.prilatec.kuxi.activity;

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
import com.xdroid.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值酷币
 */
public class RechargeActivity extends BaseActivity {
	@ViewInject(R.id.imag_user_pic)
	private ImageView imag_user_pic;
	@ViewInject(R.id.tv_my_user_name)
	private TextView tv_my_user_name;
	@ViewInject(R.id.tv_my_user_phone_num)
	private TextView tv_my_user_phone_num;
	@ViewInject(R.id.tv_kubi_money)
	private TextView tv_kubi_money;
	@ViewInject(R.id.et_amount)
	private EditText et_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView; the base root still places the bar above the content.
		setTitleView("充值", true);
		setContentView(R.layout.activity_recharge);
		// Must follow setContentView so the annotated fields and the click handler find their
		// views.
		ViewUtils.inject(this);
		String pic = getTextFromBundle("pic");
		// An empty or missing picture name falls back to the bundled default avatar.
		if (pic != null && pic.length() > 0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGR_ROOT + pic, imag_user_pic, 0);
		} else {
			imag_user_pic.setImageResource(R.drawable.user_pic_def);
		}
		tv_my_user_name.setText("昵称：" + getTextFromBundle("name"));
		tv_my_user_phone_num.setText("手机号：" + getTextFromBundle("phone"));
		tv_kubi_money.setText("酷币：" + getTextFromBundle("kubi"));
	}

	@OnClick(R.id.bt_recharge)
	private void OnClick(View v) {
		String amount = et_amount.getText().toString().trim();
		// 正整数金额
		if (!amount.matches("[1-9]\\d{0,8}")) {
			ToastUtils.show(context, "请输入正确的充值金额");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", userid);
		map.put("amount", amount);
		RequestTask.getInstance().doRecharge(this, map, new OrderRequestListener(AiBeiChargeActivity.class));
	}
}
