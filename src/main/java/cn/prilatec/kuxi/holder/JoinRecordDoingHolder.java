/*
 * Binds an in-progress join record to its list row. createView inflates the row and caches its
 * widgets. showData fills the image, issue title, counts and a progress bar, then forwards row
 * clicks with position and item to the static listener.
 */
package cn.prilatec.kuxi.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.JoinRecordDoingEntity;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;

import com.xdroid.functions.holder.ViewHolderBase;

public class JoinRecordDoingHolder extends ViewHolderBase<JoinRecordDoingEntity> {
	
	private Context context;
	/**
	 * Static, so one listener serves every instance; it is set through
	 * setOnListItemSelectListener.
	 */
	private  static OnListItemSelectListener<JoinRecordDoingEntity> onlistItemSelect;
	//  Doing
	private ImageView goodsPic;//Doing
	private TextView title;
	private TextView goodsName;
	private TextView tv_goods_join;
	private ProgressBar progressBar;
	private TextView myJoinCount;
	private LinearLayout llRoot;
	private TextView tv_goods_allneed;
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_join_doing, null);
		
		//Doing
		goodsPic=(ImageView) view.findViewById(R.id.imag_goodsPic);
		title=(TextView) view.findViewById(R.id.tv_goods_title);
		goodsName=(TextView) view.findViewById(R.id.tv_goods_detail);
		tv_goods_allneed=(TextView) view.findViewById(R.id.tv_goods_allneed);
		progressBar=(ProgressBar) view.findViewById(R.id.progressBar_goods);
		tv_goods_join=(TextView) view.findViewById(R.id.tv_goods_join);
		myJoinCount= (TextView) view.findViewById(R.id.tv_join_num);
		llRoot=(LinearLayout) view.findViewById(R.id.llRoot);
		return view;
	}

	@Override
	public void showData(final int position,final JoinRecordDoingEntity itemData) {

		// A null or empty image path shows the launcher icon. Otherwise the path is appended to
		// Url.IMAGE_PICTURES and loaded with a corner radius of 0.
		if(itemData.getUrl()!=null&&itemData.getUrl().length()>0){
			
			ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGE_PICTURES+itemData.getUrl(),goodsPic, 0);

		}
		else {
			 
			goodsPic.setImageResource(R.drawable.ic_launcher);
		}
       
		title.setText("第"+itemData.getTitle()+"期");
		goodsName.setText(itemData.getGoodsName());	
		tv_goods_allneed.setText("总需人数："+itemData.getJoinNeed());
		tv_goods_join.setText("已参与："+itemData.getJoinCount()+"");
		myJoinCount.setText("本期参与："+itemData.getMyJoinCount()+"次");
		
		// Counts arrive as strings and must parse as integers, or parseInt throws. For example,
		// need "10" and joined "3" give 3.0/10.0*100 = 30.0, shown as 30 of 100; the division runs
		// in double so the fraction is not lost before scaling.
		double all=Integer.parseInt(itemData.getJoinNeed());
		double join=Integer.parseInt(itemData.getJoinCount());
		double result=join/all*100;
		progressBar.setMax(100);
		progressBar.setProgress((int)result);
		
		llRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener registered the click does nothing. position and itemData are
				// final so the anonymous class can capture them.
				if (onlistItemSelect!=null) {
					onlistItemSelect.onlistItemSelect(position,itemData);
				}
			}
		});
	}
	
	// 提供set方法
	public static void setOnListItemSelectListener(
		OnListItemSelectListener<JoinRecordDoingEntity> onListItemSelectListener) {
			// The last call wins for every instance of this holder.
			onlistItemSelect = onListItemSelectListener;
		}


}
