/*
 * Binds a join record to a row with two layouts: an in-progress layout with a progress bar when
 * the item's time is the string "null", and a draw layout otherwise. createView inflates the row
 * and caches its widgets. If the stored login flag is true, it also reads the user id from shared
 * preferences. showData must follow createView; it sets the visibility of every toggled widget in
 * each branch, fills the chosen layout and forwards row clicks to the static listener.
 */
package cn.prilatec.kuxi.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.Joinrecord;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.JoinRecordEntity;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;

import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.functions.holder.ViewHolderBase;

public class JoinRecordHolder extends ViewHolderBase<JoinRecordEntity> {

	private Context context;
	/**
	 * Static: one listener shared by every instance and replaced by the setter.
	 */
	private static OnListItemSelectListener<JoinRecordEntity> onlistItemSelect;
	private TextView title;
	private TextView goodsName;
	private TextView state;
	private TextView joinNum;
	private TextView time;
	private TextView tv_goods_allneed;// 总需人数
	private TextView tv_goods_join;// 已参与人数
	private ImageView goodsPic;
	private TextView joinu;
	private ProgressBar progressBar_goods;// 进度条
	private LinearLayout ll_root;
	/**
	 * Stays null unless the login flag was true when this view was created.
	 */
	String userid;
	TextView tv_thistime_join;// 本期参与人数
	private Joinrecord joinrecord;

	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_joinrecord, null);
		title = (TextView) view.findViewById(R.id.tv_title);
		goodsName = (TextView) view.findViewById(R.id.tv_goodsName);
		state = (TextView) view.findViewById(R.id.tv_winState);
		joinNum = (TextView) view.findViewById(R.id.tv_joinCount);
		time = (TextView) view.findViewById(R.id.tv_time);
		goodsPic = (ImageView) view.findViewById(R.id.imag_goodsPic);
		progressBar_goods = (ProgressBar) view
				.findViewById(R.id.progressBar_goods);
		tv_goods_allneed = (TextView) view.findViewById(R.id.tv_record_allneed);
		tv_goods_join = (TextView) view.findViewById(R.id.tv_record_join);
		ll_root = (LinearLayout) view.findViewById(R.id.llRoot);
		tv_thistime_join = (TextView) view.findViewById(R.id.tv_thistime_join);
		joinu = (TextView) view.findViewById(R.id.join);

		// 已登录时读取用户id
		boolean has_login = PreferenceHelper.readBoolean(context,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
				false);
		if (has_login == true) {
			userid = PreferenceHelper.readString(context,
					SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID);
		}
		return view;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void showData(final int position, final JoinRecordEntity itemData) {
		if (itemData.getUrl() != null && itemData.getUrl().length() > 0) {

			ImageDisplayer.getInstance().dispalyImageWithRadius(
					Url.IMAGE_PICTURES + itemData.getUrl(), goodsPic, 0);
		}

		else {

			goodsPic.setImageResource(R.drawable.ic_launcher);
		}

		title.setText("第" + itemData.getTitle() + "期");
		goodsName.setText(itemData.getName());
		// Attached before the branch split, so both layouts forward clicks the same way. Nothing
		// happens if no listener is set.
		ll_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onlistItemSelect != null) {
					onlistItemSelect.onlistItemSelect(position, itemData);
				}
			}
		});

		// The time arrives as the literal text "null" while the issue is running. getTime must not
		// return a real null, or equals throws.
		if (itemData.getTime().equals("null")) {

			state.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
			joinNum.setVisibility(View.GONE);
			progressBar_goods.setVisibility(View.VISIBLE);
			tv_goods_allneed.setVisibility(View.VISIBLE);
			tv_goods_join.setVisibility(View.VISIBLE);
			
		
			// Both counts must parse as integers. For example, need "300" and joined "75" give
			// 75/300*100 = 25.0, so the bar shows 25 of 100.
			double all = Integer.parseInt(itemData.getAllNeed());
			double join = Integer.parseInt(itemData.getJoinCount());
			double result = join / all * 100;
			progressBar_goods.setMax(100);
			progressBar_goods.setProgress((int) result);
			tv_goods_allneed.setText("总需人数：" + itemData.getAllNeed());
			tv_goods_join.setText("已参与：" + itemData.getJoinCount());
			tv_thistime_join.setVisibility(View.VISIBLE);
			tv_thistime_join.setText("本期参与：" + itemData.getMy_buy_count() + "次");
			joinu.setVisibility(View.INVISIBLE);// 隐藏

		} else {
			tv_goods_allneed.setVisibility(View.GONE);
			tv_goods_join.setVisibility(View.INVISIBLE);// 摆放占位
			progressBar_goods.setVisibility(View.GONE);
			state.setVisibility(View.VISIBLE);
			time.setVisibility(View.VISIBLE);
			joinNum.setVisibility(View.VISIBLE);
			joinu.setVisibility(View.GONE);

			// Reveal time minus current time. For example, 500 - 450 = 50 is greater than 0 and
			// keeps the waiting text, while 0 or less shows the real reveal time.
			int now_time = itemData.getNow_time();
			int unix_time = itemData.getUnix_time();
			int delta = unix_time - now_time;
			if (delta > 0) {
				tv_thistime_join.setVisibility(View.GONE);
				time.setText("揭晓时间：等待中...");
				state.setText("敬请期待...");

			} else {

				tv_thistime_join.setVisibility(View.GONE);
				time.setText("揭晓时间：" + itemData.getTime());

				joinu.setVisibility(View.VISIBLE);
				// A lucky number of "1" is shown as not won, with the user's own purchase count.
				// Any other value must parse as an integer (for example "0012" becomes 12) and is
				// shown with getBuyCount instead.
				if (itemData.getLucky_num().equals("1")) {

					state.setText("未中奖");
					joinu.setText("参与：" + itemData.getMy_buy_count() + "次");

				} else {
					int luckNum = Integer.parseInt(itemData.getLucky_num());
					state.setText("中奖(幸运号" + luckNum + ")");
					joinu.setText("参与：" + itemData.getBuyCount() + "次");
				}
			}

		}

	}

	// 提供set方法
	public static void setOnListItemSelectListener(
			OnListItemSelectListener<JoinRecordEntity> onListItemSelectListener) {
		// Overwrites the listener for every instance of this class.
		onlistItemSelect = onListItemSelectListener;
	}

}
