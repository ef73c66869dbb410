/*
 * Binds one participation-record row to one of two panels inside the same inflated view. A record
 * whose A_type is "1" shows the lower in-progress panel with counts and a progress bar, and a tap
 * opens the detail screen with all of those counts as extras. Otherwise, a record whose P_type is
 * "2" shows the upper revealed panel. It is pending while oldtime minus nowtime is positive, with
 * placeholder text and a toast on tap; once that difference is zero or less it shows the winner,
 * lucky number and reveal time, and a tap opens the detail screen with the gp_id and winner id.
 * createView must run first to fill the view fields and context.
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
import cn.prilatec.kuxi.activity.ZeroJoinDetailActivity;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.JoinRecordAll;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListenerTwo;

import com.xdroid.functions.holder.ViewHolderBase;

/**
 * 功能描述：显示参与记录中的单个商品
 */

public class ZeroJoinRecordAllHolder extends ViewHolderBase<JoinRecordAll> {

	/**
	 * The inflater's context, used to build the detail intents and to show toasts.
	 */
	private Context context;

	// 揭晓时间
	private TextView P_time;
	private TextView P_title;
	// 商品名称
	private TextView P_goodsName;
	// 中奖电话
	private TextView P_winPhone;
	// 商品图片
	private ImageView P_goodsPic;
	// 商品期号
	private TextView D_title;
	// 商品名称
	private TextView D_goodsName;
	// 商品图片
	private ImageView D_goodsPic;
	// 已参与人次
	private TextView tv_goods_join;

	// 当前参与次数
	private TextView D_my_join;

	/**
	 * Static, so one listener is shared by every instance; it is set only through
	 * setOnListItemSelectListener.
	 */
	private static OnListItemSelectListenerTwo<JoinRecordAll> onlistItemSelect;

	/** 进度条 */
	private ProgressBar progressBar;

	/**
	 * Visible only for a revealed record whose countdown has ended; hidden in the pending case.
	 */
	private TextView tv_join_time;
	
	/**
	 * Filled only in the in-progress branch.
	 */
	private TextView tv_goods_allneed;

	/** 底部跳转页 */
	private LinearLayout llDRoot;

	/** 顶部跳转页 */
	private LinearLayout llProot;

	@SuppressLint({ "CutPasteId", "InflateParams" })
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();

		View view = layoutInflater.inflate(R.layout.item_join_all, null);

		llProot = (LinearLayout) view.findViewById(R.id.ll_PRoot);

		P_title = (TextView) view.findViewById(R.id.tv_title);
		P_goodsName = (TextView) view.findViewById(R.id.tv_goodsName);
		P_winPhone = (TextView) view.findViewById(R.id.tv_winPhone);
		P_goodsPic = (ImageView) view.findViewById(R.id.imag_goodsPic);
		P_time = (TextView) view.findViewById(R.id.tv_time);
		tv_goods_allneed = (TextView) view
				.findViewById(R.id.tv_goods_allneed);

		D_goodsPic = (ImageView) view.findViewById(R.id.imag_Pic);

		llDRoot = (LinearLayout) view.findViewById(R.id.llRoot);

		D_title = (TextView) view.findViewById(R.id.tv_goods_title);
		D_goodsName = (TextView) view.findViewById(R.id.tv_goods_detail);
		tv_goods_join = (TextView) view.findViewById(R.id.tv_goods_join);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar_goods);
		D_my_join = (TextView) view.findViewById(R.id.tv_join_num);
		tv_join_time = (TextView) view.findViewById(R.id.tv_join_time);
		return view;
	}

	@Override
	public void showData(int position, final JoinRecordAll itemData) {
		// "1".equals is null-safe, so a null type falls through to the next check. A record
		// matching neither check leaves both panels' visibility and text as the previous bind set
		// them.
		if ("1".equals(itemData.getA_type())) {
			// 隐藏 顶部揭晓信息 显示 底部未揭晓信息
			llProot.setVisibility(View.GONE);
			llDRoot.setVisibility(View.VISIBLE);

			if (itemData.getA_url() != null && itemData.getA_url().length() > 0) {
				ImageDisplayer.getInstance().dispalyImageWithRadius(
						Url.IMAGE_PICTURES + itemData.getA_url(), D_goodsPic, 0);
			} else {
				D_goodsPic.setImageResource(R.drawable.ic_launcher);
			}

			D_title.setText("第" + itemData.getA_title() + "期");
			D_goodsName.setText(itemData.getA_goodsName());
			tv_goods_allneed.setText("总需人数：" + itemData.getA_joinNeed());
			tv_goods_join.setText("已参与：" + itemData.getA_joinCount());
			D_my_join.setText("本期参与：" + itemData.getA_myJoinCount() + "次");

			// parseInt throws on non-numeric counts. For need 3 and joined 1, 1.0/3.0*100 is 33.3,
			// which is cast down to 33 on a 0–100 bar.
			double all = Integer.parseInt(itemData.getA_joinNeed());
			double join = Integer.parseInt(itemData.getA_joinCount());
			double result = join / all * 100;
			progressBar.setMax(100);
			progressBar.setProgress((int) result);

			// Carries the in-progress record's ids and counts under these string keys.
			llDRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ZeroJoinDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("gp_id", itemData.getA_gp_id());
					bundle.putString("title", itemData.getA_title());
					bundle.putString("goodsName", itemData.getA_goodsName());
					bundle.putString("joinNeed", itemData.getA_joinNeed());
					bundle.putString("joinCount", itemData.getA_joinCount());
					bundle.putString("my_join", itemData.getA_myJoinCount());
					bundle.putString("userId", itemData.getP_userId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});

		} else if ("2".equals(itemData.getP_type())) {

			// A positive difference selects the pending display; zero or less selects the revealed
			// one with the winner.
			int detime = itemData.getOldtime() - itemData.getNowtime();
			if (detime > 0) {

				// 显示 顶部揭晓信息 隐藏 底部未揭晓信息
				llProot.setVisibility(View.VISIBLE);
				llDRoot.setVisibility(View.GONE);
				tv_join_time.setVisibility(View.GONE);

				if (itemData.getP_Url() != null
						&& itemData.getP_Url().length() > 0) {
					ImageDisplayer.getInstance().dispalyImageWithRadius(
							Url.IMAGE_PICTURES + itemData.getP_Url(),
							P_goodsPic, 0);
				} else {
					P_goodsPic.setImageResource(R.drawable.ic_launcher);
				}

				P_title.setText("第" + itemData.getP_title() + "期");

				P_goodsName.setText(itemData.getP_name());
				P_winPhone.setText("敬请期待...");
				P_time.setText("揭晓时间：等待中...");

				llProot.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// In the pending state a tap only shows a toast and opens nothing.
						Toast.makeText(context, "即将揭晓，敬请期待！",
								Toast.LENGTH_SHORT).show();

					}
				});
			} else {

				// 显示 顶部揭晓信息 隐藏 底部未揭晓信息
				llProot.setVisibility(View.VISIBLE);
				llDRoot.setVisibility(View.GONE);
				tv_join_time.setVisibility(View.VISIBLE);

				if (itemData.getP_Url() != null
						&& itemData.getP_Url().length() > 0) {
					ImageDisplayer.getInstance().dispalyImageWithRadius(
							Url.IMAGE_PICTURES + itemData.getP_Url(),
							P_goodsPic, 0);
				} else {
					P_goodsPic.setImageResource(R.drawable.ic_launcher);
				}

				P_title.setText("第" + itemData.getP_title() + "期");

				P_goodsName.setText(itemData.getP_name());
				// The count comes from getJoincount, not from the A_ fields used by the
				// in-progress branch.
				tv_join_time.setText("本期参与:" + itemData.getJoincount() + "次");

				// equals is called on the record's user id, so it must not be null here.
				if (itemData.getP_userId().equals(itemData.getP_winner_id())) {
					P_winPhone.setText("中奖用户:" + itemData.getP_winner_phone()
							+ "(幸运号" + itemData.getP_lucky_num() + ")");

				} else {
					P_winPhone.setText("中奖用户:" + itemData.getP_winner_phone()
							+ "(幸运号" + itemData.getP_lucky_num() + ")");

				}
				P_time.setText("揭晓时间：" + itemData.getP_time());

				llProot.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only gp_id and win_id are passed here, fewer extras than the in-progress
						// branch sends.
						Intent intent = new Intent(context,
								ZeroJoinDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("gp_id", itemData.getP_gp_id());
						bundle.putString("win_id", itemData.getP_winner_id());
						intent.putExtras(bundle);
						context.startActivity(intent);

					}
				});
			}
		}

	}

	/**
	 * 设置监听事件
	 * 
	 * @param onListItemSelectListener
	 */
	public static void setOnListItemSelectListener(
			OnListItemSelectListenerTwo<JoinRecordAll> onListItemSelectListener) {
		// Writes the static field, replacing any earlier listener for all instances.
		ZeroJoinRecordAllHolder.onlistItemSelect = onListItemSelectListener;
	}
}
