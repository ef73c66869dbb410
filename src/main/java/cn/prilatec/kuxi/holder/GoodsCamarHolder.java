/*
 * Shows one goods row from a GoodsEnity and wires its three click targets. createView inflates and
 * caches the child views, and showData, which needs createView first, fills them and sets fresh
 * click handlers on each bind. The add-to-cart button checks the login flag in shared preferences.
 * It then either posts a cart request, whose reply updates the cart count through EventFactory, or
 * opens LoginActivity. The join button opens NowJoinActivity with the item's fields and a page
 * flag, and a root click goes to one static listener shared by every instance.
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

/**
 * 相机页面展示商品信息
 */
public class GoodsCamarHolder extends ViewHolderBase<GoodsEnity> {

	private ImageView goods_pic;
	private TextView title;
	private TextView goodsName;
	private TextView tv_goods_join;
	private TextView tv_goods_allneed;
	private ProgressBar progressBar;
	/**
	 * Taken from the inflater and later cast to Activity for the cart request, so the inflater
	 * must belong to an Activity or the click throws ClassCastException.
	 */
	private Context context;
	private Button joinCarts;
	private Button nowJoin;
	private RelativeLayout rlRoot;
	private String userid;//用户ID
	/**
	 * Refreshed on each cart click and null until the first one.
	 */
	Boolean haslog;//是否登录

	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_goods, null);
		goods_pic = (ImageView) view.findViewById(R.id.image_item_goods);
		title = (TextView) view.findViewById(R.id.tv_goods_title);
		goodsName = (TextView) view.findViewById(R.id.tv_goods_detail);
		tv_goods_join = (TextView) view.findViewById(R.id.tv_goods_join);
		tv_goods_allneed = (TextView) view.findViewById(R.id.tv_goods_allneed);
		progressBar=(ProgressBar)view.findViewById(R.id.progressBar_goods);
		joinCarts=(Button)view.findViewById(R.id.btn_shopping_carts);
		nowJoin=(Button)view.findViewById(R.id.Btn_join);
		rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
		return view;
	}

	@Override
	public void showData( int position,final GoodsEnity itemData) {
		//商品图片
		if (itemData.getUrl() != null && itemData.getUrl().length()>0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGE_PICTURES+itemData.getUrl(), goods_pic, 0);
		}else {
			goods_pic.setImageResource(R.drawable.ic_launcher);
		}
		//标题
		title.setText("第"+itemData.getTitle()+"期");
		//商品名
		goodsName.setText(itemData.getGoodsName());
		//商品总需人次
		tv_goods_allneed.setText("总需人数："+itemData.getAllNeed());
		//商品已参与人次
		tv_goods_join.setText("已参与："+itemData.getJoinCount());
		
		//进度条
		final double all=Integer.parseInt(itemData.getAllNeed());
		// parseInt throws NumberFormatException for a null or non-integer count; the values are
		// widened to double so the division keeps its fraction.
		final double join=Integer.parseInt(itemData.getJoinCount());
		// A join of 3 out of an all of 8 gives 37.5; an all of 0 yields NaN or Infinity instead of
		// throwing.
		final double result=(join/all)*100;
		
		progressBar.setMax(100);
		// The cast truncates, so 37.5 shows as 37 on a bar of 100, while the join button passes on
		// the unrounded value.
		progressBar.setProgress((int) result);
		
		final String goodsId=itemData.getGoodsId();
		final String gp_id = itemData.getGp_id();
		//加入购物车
		joinCarts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击时读取是否登录，登录或退出后不沿用旧值
				haslog = PreferenceHelper.readBoolean(context,SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false);
				if(haslog){//用户已登录,读取用户ID
					userid = PreferenceHelper.readString(context,SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("user_id", userid);
					map.put("gp_id", itemData.getGp_id());
					// Each click asks for a quantity of one; the user ID is an empty string if
					// none is stored.
					map.put("number", "1");
					RequestTask.getInstance().doAddCarts((Activity)context,map,new onRequestListener());
				}else{//用户未登录,跳转到登录界面登录
					Intent intent=new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		//立即参与
		nowJoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// Keys and value types here must match what NowJoinActivity reads: progress goes
				// as a double, and the counts stay strings.
				bundle.putString("flag", "相机页面跳转");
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
		//点击item
		rlRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read at click time, so a listener set after binding still receives clicks; with
				// none set, nothing happens.
				if (onlistItemSelect != null) {
					onlistItemSelect.onlistItemSelect(position, itemData);
				}
			}
		});

	}

	/**
	 * Static and public, so one listener serves every row of this holder type, and the last setter
	 * call wins.
	 */
	public static OnListItemSelectListener<GoodsEnity> onlistItemSelect;

	public static void setOnListItemSelectListener(OnListItemSelectListener<GoodsEnity> onListItemSelectListener) {
		onlistItemSelect = onListItemSelectListener;
	}
	
	private class onRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType type) {
			super.onDone(request, response, type);
			// Only a code of "1" counts as success; then my_goods_count holds the new cart total,
			// which EventFactory sends out as a cart-count update.
			JsonData jsonData=JsonData.create(response);
			String code=jsonData.optString("code");
			if(code.equals("1")){
				int count = jsonData.optInt("my_goods_count");
				EventFactory.sendUpdateCartCount(count);
			}
		}
	}

}
