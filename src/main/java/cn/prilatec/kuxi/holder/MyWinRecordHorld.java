/*
 * Binds one of the user's winning records: goods image, issue, name, participation count, lucky
 * number and announce time, plus a share button whose state depends on the record's content. When
 * the content is the text "null", the button is red and opens NowShareActivity with the record's
 * ids. Otherwise it reads "已晒单", turns grey and is made non-clickable.
 */
package cn.prilatec.kuxi.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.NowShareActivity;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.MyWinRecordEntity;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListenerTwo;

import com.xdroid.functions.holder.ViewHolderBase;

public class MyWinRecordHorld extends ViewHolderBase<MyWinRecordEntity> {

	private ImageView pic;// 商品图片
	private TextView title;// 第几期
	private TextView goodsName;// 商品名字
	private TextView myCount;// 参与次数
	private TextView luncky_num;// 幸运号码
	private TextView time;// 时间
	private Button shareOrder;
	
	private RelativeLayout rlRoot;
    private Context context;

	/**
	 * Static, so one listener is shared by every instance; only setOnListItemSelectListenerTwo
	 * writes it.
	 */
	private static OnListItemSelectListenerTwo<MyWinRecordEntity> onListItemSelect;

	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_win_record, null);
		pic = (ImageView) view.findViewById(R.id.imag_goodsPic);
		title = (TextView) view.findViewById(R.id.tv_win_title);
		goodsName = (TextView) view.findViewById(R.id.tv_win_title_data);
		myCount = (TextView) view.findViewById(R.id.tv__win_join_num);
		luncky_num = (TextView) view.findViewById(R.id.tv_win_num);
		time = (TextView) view.findViewById(R.id.tv_win_time);
		shareOrder = (Button) view.findViewById(R.id.btn_win_share_order);
		rlRoot = (RelativeLayout) view.findViewById(R.id.rlRoot);
		return view;
	}

	@Override
	public void showData(int position, final MyWinRecordEntity itemData) {
		if (itemData.getUrl() != null && itemData.getUrl().length() > 0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGE_PICTURES + itemData.getUrl(), pic, 0);
		} else {
			// A missing or empty URL falls back to the launcher icon.
			pic.setImageResource(R.drawable.ic_launcher);
		}
		title.setText("第" + itemData.getTitle() + "期");
		goodsName.setText(itemData.getName());
		myCount.setText("参与：" + itemData.getMy_buy_count() + "次");
		// Parsing to int drops leading zeros, so "00012" is shown as 12; a non-numeric value makes
		// parseInt throw NumberFormatException.
		int luck = Integer.parseInt(itemData.getLucky_num());
		luncky_num.setText("幸运号：" + luck);
		time.setText("揭晓时间：" + itemData.getTime());
		// This compares against the four-letter string "null", not a null reference, so only
		// content with exactly that text gets the share button; calling equals on a null content
		// throws NullPointerException.
		if (itemData.getContent().equals("null")) {
			shareOrder.setText("晒单");
			shareOrder.setBackgroundResource(R.drawable.btn_get_verification_code_red);
			shareOrder.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();          
					// The extras carry the raw lucky-number string, not the parsed int shown in
					// the row.
					bundle.putString("gp_id", itemData.getGp_id());
					bundle.putString("title", itemData.getTitle());
					bundle.putString("goodsName", itemData.getName());
					bundle.putString("lunckyNum", itemData.getLucky_num());
					bundle.putString("key", itemData.getKey());
					intent.putExtras(bundle);
					intent.setClass(context, NowShareActivity.class);
					context.startActivity(intent);
					
				}
				
			});
		}else{
			shareOrder.setText("已晒单");
			shareOrder.setBackgroundResource(R.drawable.btn_get_verification_code_grey);
			shareOrder.setClickable(false);
		}
		
	}

	/**
	 * Static setter, so calling it on any instance replaces the listener for all of them.
	 */
	public static void setOnListItemSelectListenerTwo(
			OnListItemSelectListenerTwo<MyWinRecordEntity> onListItemSelectListener) {
		onListItemSelect = onListItemSelectListener;
	}
}
