/*
 * Binds a lottery issue row that is either still pending or already announced; the state is
 * decided by comparing the item's time with its nowtime. Pending rows show placeholder texts, and
 * announced rows show the winner, lucky number, announce time and participation count. The join
 * button is hidden when the next issue id is "0". When visible, it opens ZeroGoodsDetailActivity
 * or GoodsDetailActivity for the next issue, depending on the flag. Tapping the row opens
 * WillAnnounceActivity with the current ids and the announced state worked out in the same bind.
 */
package cn.prilatec.kuxi.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.GoodsDetailActivity;
import cn.prilatec.kuxi.activity.WillAnnounceActivity;
import cn.prilatec.kuxi.activity.ZeroGoodsDetailActivity;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.NewWinnerEnity;
import cn.prilatec.kuxi.image.ImageDisplayer;

import com.xdroid.functions.holder.ViewHolderBase;

public class NewWinnerHolder extends ViewHolderBase<NewWinnerEnity> {

	private TextView title;// 第几期，标题
	private TextView goodsName;// 商品名称
	private TextView join_count;// 参与次数
	private TextView user;// 中奖用户
	private TextView time;// 揭晓时间
	private TextView luckyNum;// 获奖号码
	private ImageView user_pic;// 获奖用户图片
	private Button join_next;// 参与下一期
	private LinearLayout llRoot;
	private Context context;
	/**
	 * Difference time minus nowtime; a positive value marks the row as pending.
	 */
	private int dTime;
	/**
	 * Boxed flag set on every bind. The row listener reads it at click time, and because the
	 * listener is replaced on each bind, it sees the value from the latest bind.
	 */
	Boolean isAnnouced;

	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_winner, null);
		title = (TextView) view.findViewById(R.id.tv_goods_title);
		goodsName = (TextView) view.findViewById(R.id.tv_goods_detail);
		user = (TextView) view.findViewById(R.id.tv_winning_user);
		time = (TextView) view.findViewById(R.id.tv_announced_time);
		luckyNum = (TextView) view.findViewById(R.id.tv_get_winning_num);
		join_count = (TextView) view.findViewById(R.id.tv_join_num);
		user_pic = (ImageView) view.findViewById(R.id.image_item_goods);
		join_next = (Button) view.findViewById(R.id.Btn_join);
		llRoot = (LinearLayout) view.findViewById(R.id.llRoot);

		return view;
	}

	@Override
	public void showData(int position, final NewWinnerEnity itemData) {
		// An id of "0" hides the join button and any other value shows it again, which a reused
		// row needs after being hidden; the click listener is attached in both cases.
		if (itemData.getNext_gp_id().equals("0")) {
			join_next.setVisibility(View.GONE);
		} else {
			join_next.setVisibility(View.VISIBLE);
		}
		if (itemData.getUrl() != null && itemData.getUrl().length() > 0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGE_PICTURES + itemData.getUrl(), user_pic, 0);
		} else {
			user_pic.setImageResource(R.drawable.ic_launcher);
		}
		dTime = itemData.getTime() - itemData.getNowtime();
		// Time 500 and nowtime 480 give 20, a pending row; equal times give 0, which counts as
		// announced.
		if (dTime > 0) {
			isAnnouced = false;
			user.setText("获奖用户:敬请期待");
			luckyNum.setText("获奖号码:敬请期待");
			time.setText("揭晓时间:等待中...");
			join_count.setText("本期参与:计算中");
			Log.e("oldtime==", itemData.getTime() + "");
			Log.e("nowtime==", itemData.getNowtime() + "");
			// This log prints nowtime minus time, the negative of dTime.
			Log.e("detime==", (itemData.getNowtime() - itemData.getTime()) + "");
		} else {
			isAnnouced = true;
			user.setText("获奖用户：" + itemData.getUser());
			luckyNum.setText("获奖号码:" + itemData.getLuckNum());
			time.setText("揭晓时间:" + itemData.getAnnouncetime());
			join_count.setText("本期参与:" + itemData.getBuy_count() + "次");
		}
		title.setText("第" + itemData.getTitle() + "期");
		goodsName.setText(itemData.getGoodsName());

		join_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag "0" routes to ZeroGoodsDetailActivity and every other flag to
				// GoodsDetailActivity; both receive the next issue's id as gp_id and the flag as
				// key.
				if (itemData.getFlag().equals("0")) {
					Intent intent = new Intent();
					Bundle bundle_next = new Bundle();
					bundle_next.putString("gp_id", itemData.getNext_gp_id());
					bundle_next.putString("key", itemData.getFlag());
					intent.putExtras(bundle_next);
					intent.setClass(context, ZeroGoodsDetailActivity.class);
					context.startActivity(intent);

				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("gp_id", itemData.getNext_gp_id());
					bundle.putString("key", itemData.getFlag());
					intent.putExtras(bundle);
					intent.setClass(context, GoodsDetailActivity.class);
					context.startActivity(intent);

				}

			}
		});
		llRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("gp_id", itemData.getGp_id());
				bundle.putString("next_gp_id", itemData.getNext_gp_id());
				bundle.putString("title", itemData.getTitle());
				bundle.putString("goodsName", itemData.getGoodsName());
				bundle.putString("key", itemData.getFlag());
				// Unboxes the field set in this bind, so the detail screen gets the same pending
				// or announced state the row displays.
				bundle.putBoolean("isAnnounced", isAnnouced);
				intent.putExtras(bundle);
				intent.setClass(context, WillAnnounceActivity.class);
				context.startActivity(intent);

			}
		});

	}

}
