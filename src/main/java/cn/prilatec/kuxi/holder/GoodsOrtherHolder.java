/*
 * Binds a goods entry to the same item_goods row layout, with the same split as a row holder:
 * createView caches the views and showData fills them and wires the clicks. The cart button reads
 * the login flag from shared preferences and then either posts a one-unit add-to-cart request or
 * opens LoginActivity. The buy-now button opens NowJoinActivity with the item's fields and a flag
 * of its own. Row taps go to a static listener shared by all instances. A successful cart reply
 * only sends the new cart count as an event, with no toast.
 */
package cn.prilatec.kuxi.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.LoginActivity;
import cn.prilatec.kuxi.activity.NowJoinActivity;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.GoodsEnity;
import cn.prilatec.kuxi.event.EventFactory;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;
import cn.prilatec.kuxi.request.RequestTask;

import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.functions.holder.ViewHolderBase;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;

public class GoodsOrtherHolder extends ViewHolderBase<GoodsEnity> {
	private ImageView goods_pic;
	private TextView title;
	private TextView goodsName;
	private TextView tv_goods_join;
	private TextView tv_goods_allneed;
	private Button joinCarts;
	private Button nowJoin;
	private ProgressBar progressBar;
	/**
	 * Comes from the inflater, and the cart click casts it to Activity, so the hosting context
	 * must be an Activity.
	 */
	private Context context;
	private RelativeLayout rlRoot;
	Boolean haslog;
	private String userid;

	@Override
	@SuppressLint("InflateParams")
	public View createView(LayoutInflater inflater) {
		// createView must run before showData, since showData and its handlers use these fields.
		context = inflater.getContext();
		// A null parent means the root layout params from the XML are dropped, which the
		// InflateParams suppression covers.
		View rowView = inflater.inflate(R.layout.item_goods, null);
		goods_pic = (ImageView) rowView.findViewById(R.id.image_item_goods);
		title = (TextView) rowView.findViewById(R.id.tv_goods_title);
		goodsName = (TextView) rowView.findViewById(R.id.tv_goods_detail);
		tv_goods_join = (TextView) rowView.findViewById(R.id.tv_goods_join);
		tv_goods_allneed = (TextView) rowView
				.findViewById(R.id.tv_goods_allneed);
		progressBar = (ProgressBar) rowView
				.findViewById(R.id.progressBar_goods);
		joinCarts = (Button) rowView.findViewById(R.id.btn_shopping_carts);
		nowJoin = (Button) rowView.findViewById(R.id.Btn_join);
		rlRoot = (RelativeLayout) rowView.findViewById(R.id.rl_root);
		return rowView;
	}

	@Override
	public void showData(final int position, final GoodsEnity itemData) {
		// A missing or empty url shows the launcher icon, so a reused row does not keep an older
		// picture.
		if (itemData.getUrl() != null && itemData.getUrl().length() > 0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(
					Url.IMAGE_PICTURES + itemData.getUrl(), goods_pic, 0);
		} else {
			goods_pic.setImageResource(R.drawable.ic_launcher);
		}

		title.setText("第" + itemData.getTitle() + "期");
		goodsName.setText(itemData.getGoodsName());
		tv_goods_allneed.setText("总需人数：" + itemData.getAllNeed());
		tv_goods_join.setText("已参与：" + itemData.getJoinCount());
		// Both counts must parse as integers or parseInt throws. The double division keeps
		// fractions: allNeed "40" and joinCount "10" give 10/40*100 = 25.0, and the bar shows 25.
		// An allNeed of "0" gives NaN or Infinity instead of an exception.
		double all = Integer.parseInt(itemData.getAllNeed());
		double join = Integer.parseInt(itemData.getJoinCount());
		final double result = ((join / all) * 100);
		progressBar.setMax(100);
		progressBar.setProgress((int) result);
		final String goodsId = itemData.getGoodsId();
		final String gp_id = itemData.getGp_id();
		joinCarts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state and user id are read at tap time. Without a login, the tap opens
				// LoginActivity. Otherwise it requests one unit for this gp_id.
				haslog = PreferenceHelper.readBoolean(context,
						SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
						false);
				if (haslog) {
					userid = PreferenceHelper.readString(context,
							SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
					Map<String, Object> value = new HashMap<String, Object>();
					value.put("user_id", userid);
					value.put("gp_id", itemData.getGp_id());
					value.put("number", "1");
					RequestTask
							.getInstance()
							.doAddCarts((Activity) context, value,
									new onRequestListener());
				} else {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});

		// Opens NowJoinActivity without a login check, passing the same unrounded percentage as
		// the bar.
		nowJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// This flag differs from the one GoodsHolder sends, so NowJoinActivity can tell
				// the two lists apart. No description is put in the bundle here.
				bundle.putString("flag", "其他页面跳转");
				bundle.putString("title", itemData.getTitle());
				bundle.putString("goodsName", itemData.getGoodsName());
				bundle.putDouble("progress", result);
				bundle.putString("allNeed", itemData.getAllNeed());
				bundle.putString("joinCount", itemData.getJoinCount());
				bundle.putString("gp_id", itemData.getGp_id());
				intent.putExtras(bundle);
				intent.setClass(context, NowJoinActivity.class);
				context.startActivity(intent);
			}
		});
		// Row taps do nothing until a listener has been set.
		rlRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onlistItemSelect != null) {
					onlistItemSelect.onlistItemSelect(position, itemData);
				}
			}
		});
	}

	/**
	 * The static field is shared by all GoodsOrtherHolder rows, so the last call wins. Null turns
	 * row taps off.
	 */
	public static void setOnListItemSelectListener(
			OnListItemSelectListener<GoodsEnity> onlistItem2) {
		onlistItemSelect = onlistItem2;
	}

	public static OnListItemSelectListener<GoodsEnity> onlistItemSelect;

	/**
	 * Handles the add-to-cart reply after the adapter's own onDone.
	 */
	private class onRequestListener extends
			OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String data,
				DataType dataType) {
			super.onDone(request, data, dataType);
			JsonData jsonData = JsonData.create(data);
			// Only a code of "1" does anything, sending my_goods_count as the new cart count. Any
			// other reply is ignored without showing its message.
			if (jsonData.optString("code").equals("1")) {
				int count = jsonData.optInt("my_goods_count");
				EventFactory.sendUpdateCartCount(count);
			}
		}
	}
}
