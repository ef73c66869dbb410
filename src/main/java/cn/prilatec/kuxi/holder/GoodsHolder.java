/*
 * Binds one goods entry to a list row built from item_goods. createView looks up the row's views
 * once and keeps them in fields, then showData fills them for each item and attaches three click
 * handlers. The cart button checks the login flag in shared preferences and either sends an
 * add-to-cart request through RequestTask, whose reply onRequestListener handles, or opens
 * LoginActivity. The buy-now button packs the item's fields into a Bundle for NowJoinActivity. A
 * tap elsewhere on the row goes to one listener kept in a static field shared by every instance.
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
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.holder.ViewHolderBase;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;

public class GoodsHolder extends ViewHolderBase<GoodsEnity> {
	private ImageView goods_pic;
	private TextView title;
	private TextView goodsName;
	private TextView tv_goods_join;
	private TextView tv_goods_allneed;
	private Button joinCarts;
	private Button nowJoin;
	private ProgressBar progressBar;
	/**
	 * Taken from the inflater in createView. The cart click casts it to Activity, so the inflater
	 * must come from an Activity.
	 */
	private Context context;
	private RelativeLayout rlRoot;
	Boolean haslog;
	private String userid;
	private String goodName;
	private String title2;
	private String flag;
	private Double progress;
	private String allNeed2;
	private String gp_id2;
	private String joinCount;
	
	 @Override
	 @SuppressLint("InflateParams")
	  public View createView(LayoutInflater inflater) {
		 // createView must run before showData, because showData writes to these fields and the
		 // click handlers use context.
		 context = inflater.getContext();
        // Inflated with a null parent, so the root's layout params from the XML are not applied,
        // which is what the InflateParams suppression covers.
        View rowView = inflater.inflate(R.layout.item_goods, null);
        goods_pic  = (ImageView) rowView.findViewById(R.id.image_item_goods);
        title = (TextView) rowView.findViewById(R.id.tv_goods_title);
        goodsName = (TextView) rowView.findViewById(R.id.tv_goods_detail);
        tv_goods_join = (TextView) rowView.findViewById(R.id.tv_goods_join);
        progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar_goods);
        tv_goods_allneed = (TextView) rowView.findViewById(R.id.tv_goods_allneed);
        joinCarts = (Button) rowView.findViewById(R.id.btn_shopping_carts);
        nowJoin = (Button) rowView.findViewById(R.id.Btn_join);
        rlRoot = (RelativeLayout) rowView.findViewById(R.id.rl_root);
        return rowView;
    }

	@Override
	public void showData(final int position, final GoodsEnity itemData) {
		System.out.println("position===="+position);
		// A null or empty url falls back to the launcher icon, so a reused row does not keep the
		// previous item's picture.
		if (itemData.getUrl()!=null&&itemData.getUrl().length()>0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(
					Url.IMAGE_PICTURES+itemData.getUrl(), goods_pic, 0);
		}else{
			goods_pic.setImageResource(R.drawable.ic_launcher);
		}
		
		title.setText("第"+itemData.getTitle()+"期");
		goodsName.setText(itemData.getGoodsName());
		tv_goods_allneed.setText("总需人数："+itemData.getAllNeed());
		tv_goods_join.setText("已参与："+itemData.getJoinCount());
		// Both counts must be integer strings, or parseInt throws NumberFormatException. They are
		// widened to double so the division is not integer division. For example, allNeed "200"
		// and joinCount "50" give 50/200*100 = 25.0 and progress 25, while "3" and "1" give
		// 33.33…, which is cut to 33. An allNeed of "0" yields NaN or Infinity instead of an
		// exception.
		double all= Integer.parseInt(itemData.getAllNeed());
        double join= Integer.parseInt(itemData.getJoinCount());
        final double result =  ((join/all)*100);
        // A max of 100 lets the percentage go straight onto the bar.
        progressBar.setMax(100);
		progressBar.setProgress((int)result);
		final String goodsId = itemData.getGoodsId();
		final String gp_id = itemData.getGp_id();
		joinCarts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login state and user id are read at tap time, so a login or logout since the row
				// was built counts. Without a login the tap opens LoginActivity.
				haslog=PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false);
				if (haslog) {
					userid=PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
		       	 Map<String, Object> value = new HashMap<String, Object>();
		       	  value.put("user_id", userid);
		       	  value.put("gp_id", itemData.getGp_id());
		       	  value.put("number", "1");
		       	 // A new listener instance is created per tap, and its toast uses this holder's
		       	 // context.
		       	 RequestTask.getInstance().doAddCarts((Activity) context, value, new onRequestListener());
				}else{
					Intent  intent = new Intent();
	                intent.setClass(context, LoginActivity.class);
	                context.startActivity(intent);
				}
			}
		});
		// The row tap is forwarded only if a listener has been registered.
		rlRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onlistItemSelect!=null) {
					onlistItemSelect.onlistItemSelect(position, itemData);
				}					
			}
		});
		// Opens NowJoinActivity without any login check. The progress passed on is the same
		// percentage the bar shows, before truncation.
		nowJoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				 Map<String, Object> value = new HashMap<String, Object>();
		       	  value.put("user_id", userid);
		       	  value.put("gp_id", itemData.getGp_id());
		       	 flag="手机页面跳转";
		       	title2=itemData.getTitle();
		       	goodName=itemData.getGoodsName();
		       	progress=result;
		       	allNeed2=itemData.getAllNeed();
		       	joinCount=itemData.getJoinCount();
		       	gp_id2 =itemData.getGp_id();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// This flag value is how NowJoinActivity can tell this list from GoodsOrtherHolder,
			// which sends a different one. Only this holder also adds the description.
			bundle.putString("flag","手机页面跳转");
			bundle.putString("title",itemData.getTitle());
			bundle.putString("goodsName", itemData.getGoodsName());
			bundle.putDouble("progress", result);
			bundle.putString("allNeed", itemData.getAllNeed());
			bundle.putString("joinCount", itemData.getJoinCount());
			bundle.putString("gp_id",itemData.getGp_id());
			bundle.putString("description",itemData.getDesc());
			intent.putExtras(bundle);
			intent.setClass(context, NowJoinActivity.class);
			context.startActivity(intent);
			
			}
		});
	}
	
	 /**
	  * The field is static, so the last call sets the listener for every GoodsHolder row. Passing
	  * null turns row taps off.
	  */
	 public static void setOnListItemSelectListener(OnListItemSelectListener<GoodsEnity> onlistItem2) {
			onlistItemSelect = onlistItem2;
		}
		@SuppressLint("InflateParams")
		public static OnListItemSelectListener<GoodsEnity> onlistItemSelect;
	 
	 /**
	  * Parses the add-to-cart reply body as JSON.
	  */
	 private class onRequestListener extends OnRequestListenerAdapter<Object> {

	       @Override
	       public void onDone(XDroidRequest<?> request, String data, DataType dataType) {
	           super.onDone(request, data, dataType);
	           JsonData json=JsonData.create(data);
	           // A code of "1" means success, and then my_goods_count goes out through
	           // EventFactory.sendUpdateCartCount. In both branches the reply's message is shown
	           // as a toast.
	           if (json.optString("code").equals("1")) {
							int num=json.optInt("my_goods_count");
							EventFactory.sendUpdateCartCount(num);
					   ToastUtils.show(context, json.optString("message"));
				} else {
					   ToastUtils.show(context, json.optString("message"));
					}
	       }
	   }
}
