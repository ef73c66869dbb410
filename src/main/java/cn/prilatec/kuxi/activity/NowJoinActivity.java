/*
 * Regular-goods variant of the zero-price join screen: it reuses the parent's layout and flow but
 * lets the user pick how many portions to buy. setNumber stores the chosen count and updates the
 * labels. commit adds the count to the order map before the order goes out, and a successful order
 * opens AiBeiActivity through OrderRequestListener. The count dialog edits the parent's cont field
 * and keeps values between 1 and residue.
 */
package cn.prilatec.kuxi.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.common.utils.ToastUtils;

import java.util.Map;

/**
 * 立即参与（普通商品）：与零元购相同的界面，可选购买份数，提交后去爱贝支付。
 */
public class NowJoinActivity extends ZeroNowJoinActivity {
	@ViewInject(R.id.tv_buy_num)
	private TextView tv_buy_num;
	@ViewInject(R.id.tv_buy_number)
	private TextView tv_buy_number;
	@ViewInject(R.id.tv_winProbability)
	private TextView tv_winProbability;
	@ViewInject(R.id.tv_allMoney)
	private TextView tv_allMoney;
	private int allNeed;
	private int number = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent's onCreate may already have finished this activity; in that case the extras
		// below are not read.
		if (isFinishing()) {
			return;
		}
		// Total portions the item needs; used as the denominator of the win chance.
		allNeed = Integer.parseInt(getTextFromBundle("allNeed"));
		tv_buy_num.setClickable(true);
		setNumber(1);
	}

	@Override
	protected void getData() {
		RequestTask.getInstance().getGoodsDetail(this, gp_id, new PiconRequestListener());
	}

	@Override
	protected void OnClick(View v) {
		if (v.getId() == R.id.tv_buy_num) {
			showNumDialog();
		} else {
			super.OnClick(v);
		}
	}

	@Override
	protected void commit(Map<String, Object> map) {
		map.put("number", number + "");
		RequestTask.getInstance().doCommitGoods(this, map, new OrderRequestListener(AiBeiActivity.class));
	}

	private void setNumber(int n) {
		number = n;
		tv_buy_number.setText("购买商品数量：" + n + "件");
		// The chance is portions bought over portions needed, e.g. 3 of 200 gives 1.50%. The total
		// price equals n, one yuan per portion.
		tv_winProbability.setText("中奖概率：" + String.format("%.2f", n * 100.0 / allNeed) + "%");
		tv_allMoney.setText("共参与1件商品   总计" + n + "元");
	}

	private void showNumDialog() {
		// A fresh dialog is built on each tap and stored in the shared dialog field so the button
		// handlers can dismiss it.
		dialog = new Dialog(context, R.style.MyDialogStyleBottom);
		View view = View.inflate(context, R.layout.dialog_shopping_carts, null);
		cont = (EditText) view.findViewById(R.id.edit_dialog_count);
		cont.setText(number + "");
		view.findViewById(R.id.btn_dialog_reduction).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDialogNum(-1);
			}
		});
		view.findViewById(R.id.btn_dialog_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDialogNum(1);
			}
		});
		view.findViewById(R.id.ll_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.ll_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = cont.getText().toString().trim();
				// 正整数，且不超过剩余份数
				if (isNumeric(s) && isPositiveInteger(s) && s.length() < 10
						&& Integer.parseInt(s) <= residue) {
					setNumber(Integer.parseInt(s));
					dialog.dismiss();
				} else {
					ToastUtils.show(context, "请输入1到" + residue + "之间的整数");
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	private void changeDialogNum(int d) {
		String s = cont.getText().toString().trim();
		// Text the checks reject counts as 1 before the step, e.g. "5" with -1 gives 4, and empty
		// text with +1 gives 2.
		dialogNum = (isNumeric(s) && isPositiveInteger(s) && s.length() < 10 ? Integer.parseInt(s) : 1) + d;
		// A step that would leave 1..residue is dropped, so pressing minus at 1 changes nothing.
		if (dialogNum >= 1 && dialogNum <= residue) {
			cont.setText(dialogNum + "");
			// Keeps the cursor at the end of the new text.
			cont.setSelection(cont.getText().length());
		}
	}
}
