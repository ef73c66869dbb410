/*
 * Binds one entry of a mixed join-record list to a row that holds two alternative sections, an
 * in-progress section and a draw section. createView inflates the row and caches every widget in
 * fields, so it must run before showData, which reads them. showData picks a section from the
 * item's type strings, fills it, and attaches a click handler that either opens JoinDetailActivity
 * with extras taken from the item or shows a toast. The static listener is shared by every
 * instance and is assigned only through the static setter.
 */
package cn.prilatec.kuxi.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.JoinDetailActivity;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.JoinRecordAll;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListenerTwo;

import com.xdroid.functions.holder.ViewHolderBase;

public class JoinRecordAllHolder extends ViewHolderBase<JoinRecordAll> {
	
	/**
	 * Taken from the inflater in createView and used later by the click handlers to build intents
	 * and toasts.
	 */
	private Context context;
	/**
	 * Static, so one listener is shared by all instances of this holder and is replaced on each
	 * call to setOnListItemSelectListener.
	 */
	private static OnListItemSelectListenerTwo<JoinRecordAll> onlistItemSelect;
	
	// Process
	private LinearLayout llProot;
	private ImageView P_goodsPic;
	private TextView P_title;
	private TextView P_goodsName;
	private TextView P_winPhone;
	private TextView P_time;
	private TextView P_noWin;
	
	//  Doing
	private LinearLayout llDRoot;
	private ImageView D_goodsPic;//Doing
	private TextView D_title;
	private TextView D_goodsName;
	private TextView tv_goods_join;
	private ProgressBar progressBar;
	private TextView D_my_join;//本期参与
	private TextView tv_join_time;
	private TextView tv_goods_allneed;
	
	
	@SuppressLint({ "CutPasteId", "InflateParams" })
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		// Inflated with a null parent, hence the InflateParams suppression. Both sections live in
		// this one layout, and showData toggles their visibility.
		View view = layoutInflater.inflate(R.layout.item_join_all, null);
		
		//Process
		llProot=(LinearLayout) view.findViewById(R.id.ll_PRoot);
		P_title=(TextView) view.findViewById(R.id.tv_title);
		P_goodsName=(TextView) view.findViewById(R.id.tv_goodsName);
   	    P_winPhone=(TextView) view.findViewById(R.id.tv_winPhone);
	    P_goodsPic=(ImageView) view.findViewById(R.id.imag_goodsPic);
        P_time=(TextView) view.findViewById(R.id.tv_time);
       
        // Looked up among the draw widgets, but this total-needed label is written only in the
        // in-progress branch.
        tv_goods_allneed=(TextView) view.findViewById(R.id.tv_goods_allneed);
		//Doing
		D_goodsPic=(ImageView) view.findViewById(R.id.imag_Pic);
		llDRoot=(LinearLayout) view.findViewById(R.id.llRoot);
		D_title=(TextView) view.findViewById(R.id.tv_goods_title);
		D_goodsName=(TextView) view.findViewById(R.id.tv_goods_detail);
		tv_goods_join=(TextView) view.findViewById(R.id.tv_goods_join);
		progressBar=(ProgressBar) view.findViewById(R.id.progressBar_goods);
		D_my_join=(TextView) view.findViewById(R.id.tv_join_num);
        // Looked up with the in-progress widgets, but shown or hidden only by the draw branches.
        tv_join_time=(TextView) view.findViewById(R.id.tv_join_time);
		
		return view;
	}

	@Override
	public void showData(int position, final JoinRecordAll itemData) {
		// A type of "1" selects the in-progress section, and the draw section is chosen by a
		// separate type field. When neither test matches, the row keeps whatever its widgets
		// already show.
		if("1".equals(itemData.getA_type())){
			
			llProot.setVisibility(View.GONE);
			llDRoot.setVisibility(View.VISIBLE);
			// A null or empty path falls back to the launcher icon. Otherwise the path is appended
			// to Url.IMAGE_PICTURES and loaded with a corner radius of 0.
			if(itemData.getA_url()!=null&&itemData.getA_url().length()>0){
				
				ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGE_PICTURES+itemData.getA_url(),D_goodsPic, 0);
	
			}
			else {
				 
				D_goodsPic.setImageResource(R.drawable.ic_launcher);
			}
	       
			D_title.setText("第"+itemData.getA_title()+"期");
			D_goodsName.setText(itemData.getA_goodsName());	
			tv_goods_allneed.setText("总需人数："+itemData.getA_joinNeed());
			tv_goods_join.setText("已参与："+itemData.getA_joinCount()+"");
			D_my_join.setText("本期参与："+itemData.getA_myJoinCount()+"次");
			
			// Both counts arrive as strings and must parse as integers, or parseInt throws
			// NumberFormatException. For example, need "200" and count "50" give 50/200*100 =
			// 25.0, set as 25 on a bar of max 100. Working in double keeps the fraction until
			// after scaling.
			double all=Integer.parseInt(itemData.getA_joinNeed());
			double join=Integer.parseInt(itemData.getA_joinCount());
			double result=join/all*100;
			progressBar.setMax(100);
			progressBar.setProgress((int)(result));
			
			// Each click copies the item's goods id, title, name, counts and user id into extras
			// for JoinDetailActivity. The user id is read through the P_ getter even in this
			// branch.
			llDRoot.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//查看夺宝详情
					Intent intent=new Intent(context, JoinDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("gp_id", itemData.getA_gp_id());
					bundle.putString("title", itemData.getA_title());
					bundle.putString("goodsName", itemData.getA_goodsName());
					bundle.putString("joinNeed", itemData.getA_joinNeed());
					bundle.putString("joinCount", itemData.getA_joinCount());
					bundle.putString("my_join", itemData.getA_myJoinCount());
					bundle.putString("userId",itemData.getP_userId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		
		}
		else if("2".equals(itemData.getP_type())){
			// Reveal time minus current time. For example, 1000 - 940 = 60 is greater than 0, so
			// the row is still waiting; 0 or less means the result is out.
			int detime=itemData.getOldtime()-itemData.getNowtime();//距揭晓的时间差
			if (detime>0) {//未揭晓
				llProot.setVisibility(View.VISIBLE);
				llDRoot.setVisibility(View.GONE);
				// Pending rows hide the join count and show placeholder text, and tapping them
				// only shows a toast.
				tv_join_time.setVisibility(View.GONE);
				if(itemData.getP_Url()!=null&&itemData.getP_Url().length()>0){
					ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGE_PICTURES+itemData.getP_Url(),P_goodsPic, 0);
				}
				else {
					P_goodsPic.setImageResource(R.drawable.ic_launcher);
				}
				P_title.setText("第"+itemData.getP_title()+"期");
				P_goodsName.setText(itemData.getP_name());
				P_winPhone.setText("敬请期待...");
				P_time.setText("揭晓时间：等待中...");
				
				llProot.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Toast.makeText(context, "即将揭晓，敬请期待！",Toast.LENGTH_SHORT).show();
					}
				});

			}
			else {
				llProot.setVisibility(View.VISIBLE);
				llDRoot.setVisibility(View.GONE);
				// Revealed rows show the user's join count plus the winner's phone and lucky
				// number.
				tv_join_time.setVisibility(View.VISIBLE);
				if(itemData.getP_Url()!=null&&itemData.getP_Url().length()>0){
					ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGE_PICTURES+itemData.getP_Url(),P_goodsPic, 0);
				}
				else {
					P_goodsPic.setImageResource(R.drawable.ic_launcher);
				}
				P_title.setText("第"+itemData.getP_title()+"期");
				P_goodsName.setText(itemData.getP_name());
				tv_join_time.setText("本期参与:"+itemData.getJoincount()+"次");
				if (itemData.getP_userId().equals(itemData.getP_winner_id())) {
					P_winPhone.setText("中奖用户:"+itemData.getP_winner_phone()+"(幸运号"+itemData.getP_lucky_num()+")");
				} else {
					P_winPhone.setText("中奖用户:"+itemData.getP_winner_phone()+"(幸运号"+itemData.getP_lucky_num()+")");
				}
				P_time.setText("揭晓时间："+itemData.getP_time());
			
				// Only the goods id and winner id are passed here, fewer extras than the
				// in-progress click sends.
				llProot.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
						//查看夺宝详情
						Intent intent=new Intent(context, JoinDetailActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("gp_id", itemData.getP_gp_id());
						bundle.putString("win_id",itemData.getP_winner_id());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
				
				
			}
		}
	}
	
	// 提供set方法
		public static void setOnListItemSelectListener(
				OnListItemSelectListenerTwo<JoinRecordAll> onListItemSelectListener) {
			// Each call replaces the listener for every instance, because the field is static.
			onlistItemSelect = onListItemSelectListener;
		}

}
