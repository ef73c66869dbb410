/*
 * Binds one goods record to a search-result row: the picture, the issue title, the needed and
 * joined counts, and a progress bar of the joined share. createView must run first, because it
 * fills the view fields and the context that showData and its click handlers use. showData wires
 * three taps. Add-to-cart posts a one-unit cart request, and on success broadcasts the new cart
 * count. A row tap goes to the static listener shared by every instance. Join-now opens
 * NowJoinActivity with the row's data in a Bundle.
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

public class SearchHolder extends ViewHolderBase<GoodsEnity> {
	/**
	 * Taken from the inflater, and later cast to Activity for the cart request, so the inflater
	 * must come from an Activity or the add-to-cart tap throws ClassCastException.
	 */
	private Context context;
	private ImageView goods_pic;
	private TextView title, goodsName,
	 tv_goods_join;
	private ProgressBar progressBar;
	private Button joinCarts;
	private Button nowJoin;
	/**
	 * Overwritten on each add-to-cart tap.
	 */
	private String userid;
	private RelativeLayout rlRoot;

	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_goods, null);
		goods_pic = (ImageView) view.findViewById(R.id.image_item_goods);
		title = (TextView) view.findViewById(R.id.tv_goods_title);
		goodsName = (TextView) view.findViewById(R.id.tv_goods_detail);
		tv_goods_join = (TextView) view.findViewById(R.id.tv_goods_join);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar_goods);
		joinCarts = (Button) view.findViewById(R.id.btn_shopping_carts);
		nowJoin = (Button) view.findViewById(R.id.Btn_join);
		rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
		return view;
	}

	@Override
	public void showData(final int position, final GoodsEnity itemData) {
		System.out.println("position====" + position);
		// A null or empty picture path shows the launcher icon. Otherwise the path is appended to
		// the image base URL.
		if (itemData.getUrl() != null && itemData.getUrl().length() > 0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(
					Url.IMAGE_PICTURES + itemData.getUrl(), goods_pic, 0);
		} else {
			goods_pic.setImageResource(R.drawable.ic_launcher);
		}
		title.setText("第" + itemData.getTitle() + "期");
		goodsName.setText(itemData.getGoodsName());
		tv_goods_join.setText("总需人数：" + itemData.getAllNeed() + "     已参与人数："
				+ itemData.getJoinCount());

		// Both counts are parsed as int and widened to double so the division is floating point.
		// For example, allNeed "200" and joinCount "50" give 0.25 * 100 = 25.0, and the bar shows
		// 25 of 100. A non-numeric count throws NumberFormatException here.
		double all = Integer.parseInt(itemData.getAllNeed());
		double join = Integer.parseInt(itemData.getJoinCount());
		// Kept final so the join-now handler can pass the unrounded value as "progress".
		final double result = (join / all) * 100;
		progressBar.setMax(100);
		progressBar.setProgress((int) result);
		
		final String goodsId = itemData.getGoodsId();
		final String gp_id = itemData.getGp_id();

		// Listeners are replaced on every bind, so a recycled row acts on the itemData it
		// currently shows.
		joinCarts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at tap time, so a login since the row was built counts. It is an empty
				// string when none is stored.
				userid = PreferenceHelper.readString(context,
						SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("user_id", userid);
				map.put("gp_id", itemData.getGp_id());
				// Add-to-cart always asks for exactly one unit.
				map.put("number", "1");
				RequestTask.getInstance().doAddCarts((Activity)context, map,
						new onRequestListener());
			}

		});
		rlRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens on a row tap until setOnListItemSelectListener has been called.
				if (onlistItemSelect != null) {
					onlistItemSelect.onlistItemSelect(position, itemData);
				}
			}
		});
		
		nowJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				// The "flag" extra tells NowJoinActivity that it was opened from this search row.
				bundle.putString("flag", "搜索页面跳转");
				bundle.putString("title", itemData.getTitle());
				bundle.putString("goodsName", itemData.getGoodsName());
				bundle.putDouble("progress", result);
				bundle.putString("allNeed", itemData.getAllNeed());
				bundle.putString("joinCount", itemData.getJoinCount());
				bundle.putString("gp_id", itemData.getGp_id());

				i.putExtras(bundle);
				i.setClass(context, NowJoinActivity.class);
				context.startActivity(i);
			}
		});
	}

	/**
	 * Parses the cart response. Only code "1" triggers the cart-count event, using the response's
	 * "my_goods_count".
	 */
	private class onRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			String code = jsonData.optString("code");
			if (code.equals("1")) {
				EventFactory.sendUpdateCartCount(jsonData.optInt("my_goods_count"));
			}
		}
	}

	/**
	 * Static, so one listener serves every SearchHolder; each call to the setter replaces it for
	 * all rows.
	 */
	@SuppressLint("InflateParams") public static OnListItemSelectListener<GoodsEnity> onlistItemSelect;

	public static void setOnListItemSelectListener(
			OnListItemSelectListener<GoodsEnity> onListItemSelectListener) {
		onlistItemSelect = onListItemSelectListener;
	}
}
