/*
 * Binds one cart entry to a row: picture, issue, counts, a progress bar and the quantity. Quantity
 * changes come from minus and plus buttons or from a bottom dialog with a text field. Each reports
 * the proposed quantity to the static onCartsAddNumListener and does not change the row itself.
 * updateCartQuantity sends the new quantity to the server and writes it into the row when the
 * reply code is "0". A checkbox, shown only when Constants.TYPE is 1 at creation, takes its state
 * from ShoppingCartsActivity.mSelectItemList and reports changes to the static
 * onItemSelectListener.
 */
package cn.prilatec.kuxi.holder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.ShoppingCartsActivity;
import cn.prilatec.kuxi.contants.Constants;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.ShoppingCartsEntity;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.interfaces.OnCartsAddNumListener;
import cn.prilatec.kuxi.interfaces.OnItemSelectListener;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.widget.CheckBoxWithListVview;

import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.holder.ViewHolderBase;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShoppingCartsHorlder extends ViewHolderBase<ShoppingCartsEntity> {

	private Context context;
	private ImageView goodsPic;
	private TextView title, goodsName, tv_already, joinNeed, tv_count;
	private Button reduction, add;
	/**
	 * The field of the most recently opened quantity dialog; each dialog opening replaces it.
	 */
	EditText cont;
	private ProgressBar progressBar;
	private LinearLayout llRoot;
	String userid;
	/**
	 * Last known quantity, set from the entity in showData and from the requested value when
	 * updateCartQuantity gets a reply.
	 */
	int num;
	String newNumber;
	private RelativeLayout rlRoot;
	private LinearLayout ll_rootcheck;
	private RelativeLayout rlChange;
	private CheckBoxWithListVview cb_select;
	/**
	 * Quantity last produced by the dialog's buttons or accepted by its OK.
	 */
	int dialogNum = 0;
	/**
	 * With type 0, showData copies the entity's quantity into tv_count; any other value keeps the
	 * text already shown. The shown code only ever sets it to 0.
	 */
	int type = 0, newnumber;
	/**
	 * The open quantity dialog; OK and cancel dismiss whichever dialog this field holds.
	 */
	Dialog dialog;

	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_shoppingcart, null);
		title = (TextView) view.findViewById(R.id.tv_tilte);
		goodsName = (TextView) view.findViewById(R.id.tv_tilte_data);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		joinNeed = (TextView) view.findViewById(R.id.tv_all_need);
		reduction = (Button) view.findViewById(R.id.btn_reduction);
		tv_count = (TextView) view.findViewById(R.id.tv_count);
		add = (Button) view.findViewById(R.id.btn_add);
		goodsPic = (ImageView) view.findViewById(R.id.img_product);
		llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
		rlRoot = (RelativeLayout) view.findViewById(R.id.rl_selectOne);
		title = (TextView) view.findViewById(R.id.tv_tilte);
		tv_already = (TextView) view.findViewById(R.id.tv_already);
		ll_rootcheck = (LinearLayout) view.findViewById(R.id.ll_rootcheck);
		rlChange = (RelativeLayout) view.findViewById(R.id.rl_change_num);
		cb_select = (CheckBoxWithListVview) view.findViewById(R.id.cb_select);
		// Constants.TYPE is read once per created view, so rows built earlier keep their checkbox
		// visibility. When the box is shown, tapping its surrounding layout flips it.
		if (Constants.TYPE == 1) {
			cb_select.setVisibility(View.VISIBLE);
			ll_rootcheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cb_select.setChecked(!cb_select.isChecked());
				}
			});
		} else {
			cb_select.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Null or blank input returns false before the pattern is compiled; matches() requires the
	 * whole string to fit the pattern.
	 */
	private static boolean isMatch(String regex, String orginal) {
		if (orginal == null || orginal.trim().equals("")) {
			return false;
		}
		Pattern pattern = Pattern.compile(regex);
		Matcher isNum = pattern.matcher(orginal);
		return isNum.matches();
	}

	/**
	 * 判断是否为正整数
	 *
	 * @param orginal
	 *            传入的字符串
	 * @return 是正整数则返回true,否则返回false
	 */
	public static boolean isPositiveInteger(String orginal) {
		// Allows an optional leading plus, then a first digit of 1-9. "12" and "+3" pass; "0",
		// "012" and "-1" fail. At most nine digits, so parseInt never overflows.
		return isMatch("^\\+{0,1}[1-9]\\d{0,8}", orginal);
	}

	@Override
	public void showData(final int position, final ShoppingCartsEntity itemData) {
		if (itemData.getPicUrl() != null && itemData.getPicUrl().length() > 0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(
					Url.IMAGE_PICTURES + itemData.getPicUrl(), goodsPic, 0);
		} else {
			goodsPic.setImageResource(R.drawable.ic_launcher);
		}
		if (type == 0) {
			tv_count.setText(itemData.getGoodsNum());
		} else {
			String text = tv_count.getText().toString().trim();
			tv_count.setText(text);
		}

		// Throws NumberFormatException when the stored quantity is not an integer.
		num = Integer.parseInt(itemData.getGoodsNum());
		title.setText("第" + itemData.getTitle() + "期");
		goodsName.setText(itemData.getGoodsName());
		// Same share as in the search row. For example, joinNeed "10" and joinCount "3" give 30.0,
		// and the bar shows 30.
		double all = Integer.parseInt(itemData.getJoinNeed());
		double join = Integer.parseInt(itemData.getJoinCount());
		double result = (join / all) * 100;
		progressBar.setMax(100);
		progressBar.setProgress((int) result);

		joinNeed.setText("总需人数：" + itemData.getJoinNeed());
		tv_already.setText("已参与：" + itemData.getJoinCount());

		// Each tap builds a new dialog. It is filled with the entity's stored quantity rather than
		// the displayed text, with the cursor at the end.
		tv_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog = new Dialog(context, R.style.MyDialogStyleBottom);
				View view = View.inflate(context,
						R.layout.dialog_shopping_carts, null);
				cont = (EditText) view.findViewById(R.id.edit_dialog_count);
				Button reduceButton = (Button) view
						.findViewById(R.id.btn_dialog_reduction);
				Button addButton = (Button) view
						.findViewById(R.id.btn_dialog_add);
				cont.setText(itemData.getGoodsNum());
				cont.setSelection(itemData.getGoodsNum().length());
				LinearLayout cancle = (LinearLayout) view
						.findViewById(R.id.ll_cancle);
				LinearLayout ok = (LinearLayout) view.findViewById(R.id.ll_ok);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// With no listener set, OK does nothing at all: no toast and no dismiss.
						if (onCartsAddNumListener != null) {
							// Blank, zero, signed-negative or over-nine-digit text is refused with
							// a toast, and the dialog stays open.
							if (!TextUtils.isEmpty(cont.getText().toString()
									.trim())
									&& isPositiveInteger(cont.getText()
											.toString().trim())) {
								dialogNum = Integer.parseInt(cont.getText()
										.toString().trim());
								// Only reports the value; the row's count changes later through
								// updateCartQuantity.
								onCartsAddNumListener.onlistItemSelect(
										position, itemData, dialogNum);
								dialog.dismiss();
							} else {
								Toast.makeText(context, "非法输入", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
				cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				reduceButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog's +/- buttons only edit the text; nothing is reported until
						// OK is pressed. Minus stops at 1. An empty or non-numeric field counts as 1.
						String oldText = cont.getText().toString().trim();
						int oldQuantity = isPositiveInteger(oldText) ? Integer.parseInt(oldText) : 1;
						if (oldQuantity <= 1) {
							ToastUtils.show(context, "购买数量不能小于1");
						} else {
							dialogNum = (oldQuantity - 1);
							cont.setText(dialogNum + "");
							cont.setSelection((dialogNum + "").length());
						}
					}
				});
				// There is no upper limit here. From "999999999" plus gives "1000000000", which OK
				// then refuses because it has ten digits.
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String oldText = cont.getText().toString().trim();
						int oldnum = isPositiveInteger(oldText) ? Integer.parseInt(oldText) : 1;
						dialogNum = oldnum + 1;
						cont.setText(dialogNum + "");
						cont.setSelection((dialogNum + "").length());
					}
				});
				dialog.setContentView(view);
				dialog.show();
				// After 300 ms, on the Timer's background thread, the soft keyboard is toggled for
				// the dialog's field.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) cont
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}, 300);
				// Set after show, this gives the field a phone-style numeric keyboard.
				cont.setInputType(InputType.TYPE_CLASS_PHONE);
			}
		});

		reduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works from the displayed count, not the entity. "3" reports 2, while "1" only
				// shows the toast. Non-numeric text throws here.
				int oldQuantity = Integer.parseInt(tv_count.getText()
						.toString().trim());
				if (oldQuantity <= 1) {
					ToastUtils.show(context, "购买数量不能小于1");
				} else {
					int newQuantity = oldQuantity - 1;
					if (onCartsAddNumListener != null) {
						onCartsAddNumListener.onlistItemSelect(position,
								itemData, newQuantity);
					}
				}
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, a displayed "3" reports 4 to the listener, if one is set.
				int oldnum = Integer.parseInt(tv_count.getText().toString()
						.trim());
				int addnum = oldnum + 1;
				if (onCartsAddNumListener != null) {
					onCartsAddNumListener.onlistItemSelect(position, itemData,
							addnum);
				}

			}
		});

		// Selection is decided by List.contains, so it depends on ShoppingCartsEntity's equals. A
		// null list leaves every box unchecked.
		if (null != ShoppingCartsActivity.mSelectItemList) {
			if (ShoppingCartsActivity.mSelectItemList.contains(itemData)) {
				cb_select.updateState(true);
			} else {
				cb_select.updateState(false);
			}
		} else {
			cb_select.updateState(false);
		}
		cb_select
				.setOnCheckedChangeListener(new CheckBoxWithListVview.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CheckBoxWithListVview view,
							boolean isChecked) {
						// Forwards every checked-state change with this row's position and entity.
						onItemSelectListener.onItemSelect(position, itemData,
								isChecked);
					}
				});

	}

	/**
	 * Must be called on the holder that owns the row, since the reply writes into this holder's
	 * tv_count. The quantity is sent as the string "portion". num takes the new value on any
	 * reply, but the text and type change only when the code is "0".
	 */
	public void updateCartQuantity(ShoppingCartsEntity itemData, final int newQuantity) {
		// userid stays null unless the logged-in flag is true. It is read at each update, so a
		// login or logout since the row was built counts.
		boolean hasLog = PreferenceHelper.readBoolean(context,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
				false);
		userid = hasLog == true ? PreferenceHelper.readString(context,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "") : null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("gp_id", itemData.getGp_id());
		map.put("user_id", userid);
		map.put("portion", newQuantity + "");
		RequestTask.getInstance().doAdd(context, map,
				new OnRequestListenerAdapter<Object>() {
					@Override
					public void onDone(XDroidRequest<?> request,
							String response, DataType dataType) {
						super.onDone(request, response, dataType);
						JsonData jsonData = JsonData.create(response);
						String code = jsonData.optString("code");
						num = newQuantity;
						if (code != null && code.equals("0")) {
							tv_count.setText(num + "");
							type = 0;
						}
					}
				});
	}

	/**
	 * Static, so one selection listener serves every cart row; setting it replaces it for all
	 * rows.
	 */
	public static OnItemSelectListener<ShoppingCartsEntity> onItemSelectListener;

	public static void setOnItemSelectListener(
			OnItemSelectListener<ShoppingCartsEntity> onItemSelectListener) {
		ShoppingCartsHorlder.onItemSelectListener = onItemSelectListener;
	}

	/**
	 * 购物车里加减商品数量的监听
	 */
	public static OnCartsAddNumListener<ShoppingCartsEntity> onCartsAddNumListener;

	/**
	 * Replaces the quantity listener for every cart row at once.
	 */
	public static void setListener(
			OnCartsAddNumListener<ShoppingCartsEntity> onCartsAddNumListener) {
		ShoppingCartsHorlder.onCartsAddNumListener = onCartsAddNumListener;
	}

}
