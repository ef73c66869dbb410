/*
 * Cart tab: each onResume checks the stored login flag and shows either a login prompt or the
 * cart. For a logged-in user it also reloads the cart from the server, and CartsRequestListener
 * rebuilds mCartList and the adapter. A quantity change from a row goes out through doAdd and is
 * applied locally only when the server accepts it. Edit mode, kept in the shared Constants.TYPE,
 * lets rows be ticked into mSelectItemList for deletion. Settling submits every cart item as one
 * order and moves to payment through OrderRequestListener.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Constants;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.entity.ShoppingCartsEntity;
import cn.prilatec.kuxi.event.EventFactory;
import cn.prilatec.kuxi.holder.ShoppingCartsHorlder;
import cn.prilatec.kuxi.interfaces.OnCartsAddNumListener;
import cn.prilatec.kuxi.interfaces.OnItemSelectListener;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车（首页的一个tab）
 */
public class ShoppingCartsActivity extends BaseActivity {
	/** 编辑状态下勾选的商品 */
	public static List<ShoppingCartsEntity> mSelectItemList;

	@ViewInject(R.id.rl_login)
	private RelativeLayout rl_login;
	@ViewInject(R.id.ll_carts)
	private LinearLayout ll_carts;
	@ViewInject(R.id.tv_edit)
	private TextView tv_edit;
	@ViewInject(R.id.list_shopping_carts)
	private ListView list_shopping_carts;
	@ViewInject(R.id.tv_total)
	private TextView tv_total;
	@ViewInject(R.id.btn_delete)
	private Button btn_delete;
	@ViewInject(R.id.btn_settle)
	private Button btn_settle;
	private ListViewDataAdapter<ShoppingCartsEntity> mAdapter;
	private List<ShoppingCartsEntity> mCartList = new ArrayList<ShoppingCartsEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("购物车");
		setContentView(R.layout.activity_shopping_carts);
		ViewUtils.inject(this);
		// Static and replaced on each onCreate, so a new instance starts with no selection.
		mSelectItemList = new ArrayList<ShoppingCartsEntity>();
		// Rows start in normal, non-edit mode.
		Constants.TYPE = 0;
		mAdapter = new ListViewDataAdapter<ShoppingCartsEntity>();
		mAdapter.setViewHolderClass(this, ShoppingCartsHorlder.class);
		list_shopping_carts.setAdapter(mAdapter);
		ShoppingCartsHorlder.setOnItemSelectListener(new OnItemSelectListener<ShoppingCartsEntity>() {
			@Override
			public void onItemSelect(int position, ShoppingCartsEntity data, Boolean isUsed) {
				// Removing first means a repeated tick of the same item never adds it twice, and
				// an untick just drops it.
				mSelectItemList.remove(data);
				if (isUsed) {
					mSelectItemList.add(data);
				}
			}
		});
		ShoppingCartsHorlder.setListener(new OnCartsAddNumListener<ShoppingCartsEntity>() {
			@Override
			public void onlistItemSelect(int position, ShoppingCartsEntity data, int addNum) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("gp_id", data.getGp_id());
				map.put("user_id", userid);
				map.put("portion", addNum + "");
				// The new count is sent as portion. AddRequestListener keeps the row and the count
				// so it can apply them if the server agrees.
				RequestTask.getInstance().doAdd(context, map, new AddRequestListener(data, addNum));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean hasLog = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.HAS_LOGGED, false);
		rl_login.setVisibility(hasLog ? View.GONE : View.VISIBLE);
		ll_carts.setVisibility(hasLog ? View.VISIBLE : View.GONE);
		if (hasLog) {
			// Re-read here rather than relying on the value from onCreate, since the user may have
			// logged in on another screen meanwhile.
			userid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME,
					SPConstants.USERID, "");
			getData();
		}
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", userid);
		RequestTask.getInstance().doShoppingCarts(this, map, new CartsRequestListener());
	}

	@OnClick({ R.id.btn_login, R.id.tv_edit, R.id.btn_delete, R.id.btn_settle })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			openActivity(LoginActivity.class);
			break;
		case R.id.tv_edit:
			// Toggles: TYPE 0 (normal) enters edit mode, and any other value leaves it.
			setEditMode(Constants.TYPE == 0);
			break;
		case R.id.btn_delete:
			if (mSelectItemList.isEmpty()) {
				ToastUtils.show(context, "请选择要删除的商品");
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("user_id", userid);
				map.put("gp_ids", joinGpIds(mSelectItemList));
				RequestTask.getInstance().doDeleteGoods(this, map, new DeleteRequestListener());
			}
			break;
		case R.id.btn_settle:
			// Settling uses the whole cart, not the ticked items.
			if (mCartList.isEmpty()) {
				ToastUtils.show(context, "购物车是空的");
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("user_id", userid);
				map.put("gp_ids", joinGpIds(mCartList));
				RequestTask.getInstance().doCartsCommitGoods(this, map, new OrderRequestListener(AiBeiActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/** 编辑状态：行显示勾选框，底部显示删除按钮 */
	private void setEditMode(boolean edit) {
		Constants.TYPE = edit ? 1 : 0;
		// Any earlier ticks are dropped on each switch.
		mSelectItemList.clear();
		tv_edit.setText(edit ? "完成" : "编辑");
		btn_delete.setVisibility(edit ? View.VISIBLE : View.GONE);
		btn_settle.setVisibility(edit ? View.GONE : View.VISIBLE);
		// 行视图在创建时读取Constants.TYPE，重设adapter让行重新创建
		list_shopping_carts.setAdapter(mAdapter);
	}

	private String joinGpIds(List<ShoppingCartsEntity> list) {
		StringBuilder sb = new StringBuilder();
		for (ShoppingCartsEntity e : list) {
			// A comma goes only between ids, e.g. items 12 and 15 give "12,15". An empty list
			// gives an empty string, which callers avoid by checking first.
			sb.append(sb.length() > 0 ? "," : "").append(e.getGp_id());
		}
		return sb.toString();
	}

	private void updateTotal() {
		int money = 0;
		for (ShoppingCartsEntity e : mCartList) {
			// Adds up each item's count, e.g. counts 3 and 5 show 2 items and a total of 8 yuan;
			// each count must parse as an integer.
			money += Integer.parseInt(e.getGoodsNum());
		}
		tv_total.setText("共" + mCartList.size() + "件商品，总计" + money + "元");
	}

	private class CartsRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			// Both lists are cleared so ticks on entries from the previous load cannot survive the
			// reload.
			mCartList.clear();
			mSelectItemList.clear();
			// Items come from the shopping_cart array of the reply.
			JsonData data = JsonData.create(response).optJson("shopping_cart");
			for (int i = 0; i < data.length(); i++) {
				JsonData item = data.optJson(i);
				mCartList.add(new ShoppingCartsEntity(item.optString("phase"), item.optString("name"),
						item.optString("price"), item.optString("buy_count"), item.optString("pic"),
						item.optString("number"), item.optString("gp_id")));
			}
			// Replaces the adapter's rows with the freshly built list.
			mAdapter.removeAll();
			mAdapter.append(mCartList);
			updateTotal();
		}
	}

	private class AddRequestListener extends OnRequestListenerAdapter<Object> {
		private ShoppingCartsEntity item;
		private int number;

		AddRequestListener(ShoppingCartsEntity item, int number) {
			this.item = item;
			this.number = number;
		}

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			// Only on success is the local entity updated and the total recomputed; otherwise the
			// server message is shown.
			if (jsonData.optString("code").equals("0")) {
				item.setGoodsNum(number + "");
				mAdapter.notifyDataSetChanged();
				updateTotal();
			} else {
				ToastUtils.show(context, jsonData.optString("message"));
			}
		}
	}

	private class DeleteRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			// The message is shown whether or not the delete succeeded.
			ToastUtils.show(context, jsonData.optString("message"));
			if (jsonData.optString("code").equals("0")) {
				// Sends the server's new cart goods count to listeners of that event.
				EventFactory.sendUpdateCartCount(jsonData.optInt("my_goods_count"));
				// Leaves edit mode and reloads so the list matches the server.
				setEditMode(false);
				getData();
			}
		}
	}
}
