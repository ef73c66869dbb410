/*
 * Binds one hot-item model to a grid cell, showing its image, issue title, name and participation
 * progress. Tapping the cell opens the goods detail screen. Tapping the cart icon reads the login
 * state from preferences and, if there is a user id, sends an add-to-cart request for one unit;
 * otherwise it opens the login screen. On a success response it broadcasts the new cart count and
 * flies a copy of the cart icon across a temporary overlay. The activity captured in createView
 * and start_location, which the click writes and the response callback reads, are shared across
 * these steps, so createView must run before showData.
 */
package cn.prilatec.kuxi.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.BaseActivity;
import cn.prilatec.kuxi.activity.GoodsDetailActivity;
import cn.prilatec.kuxi.activity.LoginActivity;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.TodayHotEnity;
import cn.prilatec.kuxi.event.EventFactory;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.interfaces.OnAddToCartClickListener;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;
import cn.prilatec.kuxi.request.RequestTask;

import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ScreenUtils;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.holder.ViewHolderBase;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：今日热门
 */
public class TodayHotHolder extends ViewHolderBase<TodayHotEnity> {

	/**
	 * Cast from the inflater's context in createView, so the host must be a BaseActivity or the
	 * cast throws. It starts screens, reads preferences, shows toasts and reaches the window's
	 * decor view for the overlay.
	 */
	private BaseActivity activity;
	private Context context;
	private ImageView goodsImag, shoppingcarts;
	private TextView goodsName;
	private TextView joinName;
	private String status;
	/**
	 * Refreshed on every cart click: null when the login flag is false, otherwise the stored id,
	 * which may be empty.
	 */
	private String userid;

	private ViewGroup anim_mask_layout; // 动画层
	private TextView title;
	private TextView allNeed;

	/** 进度条 */
	private ProgressBar progressBar;

	private TextView tv_progress_num;

	/** 跳转到详情页 */
	private RelativeLayout rlHot;

	/**
	 * Static, so one listener is shared by every instance; it is set only through
	 * setOnAddToCartClickListener.
	 */
	private static OnAddToCartClickListener<TodayHotEnity> onAddToCartClickListener;
	public static OnListItemSelectListener<TodayHotEnity> onlistItemSelect;

	/**
	 * Window coordinates of the tapped cart icon, captured on click and later read by
	 * onAddRequestListener as the animation start; another click on the same holder overwrites
	 * them.
	 */
	int[] start_location = new int[2];
	Boolean haslog;
	int enough;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		activity = (BaseActivity) layoutInflater.getContext();
		// With a null parent, the XML root's layout attributes are not turned into layout params
		// at this point.
		View view = layoutInflater.inflate(R.layout.item_main_gridview, null);
		goodsImag = (ImageView) view.findViewById(R.id.image_todayGoods_pic);

		shoppingcarts = (ImageView) view
				.findViewById(R.id.imag_hot_shoppingcarts);

		title = (TextView) view.findViewById(R.id.tv_today_goodsTitle);

		goodsName = (TextView) view.findViewById(R.id.tv_today);

		joinName = (TextView) view.findViewById(R.id.tv_join_num);
		tv_progress_num = (TextView) view.findViewById(R.id.tv_progress_num);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

		rlHot = (RelativeLayout) view.findViewById(R.id.ll_hot);
		return view;
	}

	@Override
	public void showData(int position, final TodayHotEnity itemData) {
		// Only a non-empty relative path is loaded, prefixed with the image base URL; otherwise
		// the launcher icon is shown.
		if (itemData.getUrl() != null && itemData.getUrl().length() > 0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(
					Url.IMAGE_PICTURES + itemData.getUrl(), goodsImag, 0);
		} else {
			goodsImag.setImageResource(R.drawable.ic_launcher);
		}

		title.setText("第" + itemData.getTitle() + "期");
		goodsName.setText(itemData.getGoodsName());

		// Progress is recomputed only when both counts are present; if either is null, the bar and
		// text keep what they showed before. parseInt throws on non-numeric text. Doubles avoid
		// integer division: for need 200 and joined 50, 50.0/200.0*100 gives 25, so the bar shows
		// 25 and the text 25%. A need of 0 gives Infinity, which casts to Integer.MAX_VALUE.
		if (itemData.getNeedAll() != null && itemData.getJoinCount() != null) {
			double all = Integer.parseInt(itemData.getNeedAll());
			double join = Integer.parseInt(itemData.getJoinCount());
			double result = join / all * 100;

			progressBar.setMax(100);
			progressBar.setProgress((int) result);
			tv_progress_num.setText("参与进度：" + (int) result + "%");

		}

		status = itemData.getStatus();

		if (status != null && status.equals("1")) {
			shoppingcarts.setImageResource(R.drawable.button_hot_shopping_cart_red);
		} else {
			shoppingcarts.setImageResource(R.drawable.button_hot_shopping_cart_red);
		}

		// Listeners are set again on every bind and capture itemData, so a tap acts on the item
		// currently shown.
		rlHot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("gp_id", itemData.getGp_id());
				intent.putExtras(bundle);
				intent.setClass(activity, GoodsDetailActivity.class);
				activity.startActivity(intent);
			}
		});

		// 加入购物车，未登录时跳转到登录页
		shoppingcarts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击时读取登录状态和用户ID，登录或退出后不沿用旧值
				haslog = PreferenceHelper.readBoolean(activity,
						SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
						false);
				// A false login flag yields a null id, so being logged out and having an empty
				// stored id both take the login branch below.
				userid = haslog ? PreferenceHelper.readString(activity,
						SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "") : null;
				if (userid != null && userid.length() > 0) {

					// The request body carries the user, the item's gp_id and a fixed quantity of
					// 1.
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("user_id", userid);
					paramsMap.put("gp_id", itemData.getGp_id());
					paramsMap.put("number", "1");

					// 请求加入购物车
					RequestTask.getInstance().doAddCarts(activity, paramsMap,
							new onAddRequestListener());

					// Recorded here so the response handler can start the flying image from where
					// the icon was tapped.
					v.getLocationInWindow(start_location);

				} else {
					ToastUtils.show(activity, "您未登陆");
					Intent intent = new Intent();
					intent.setClass(activity, LoginActivity.class);
					activity.startActivity(intent);
				}

			}

		});

	}

	/**
	 * Writes the static field, replacing any earlier listener for all instances.
	 */
	public static void setOnAddToCartClickListener(
			OnAddToCartClickListener<TodayHotEnity> onAddToCartClickListener) {
		TodayHotHolder.onAddToCartClickListener = onAddToCartClickListener;
	}

	/**
	 * 加到购物车请求结果的处理
	 */
	private class onAddRequestListener extends
			OnRequestListenerAdapter<Object> {
		/**
		 * Only the codes "1" (added) and "0" (not enough stock) are handled; any other value
		 * leaves the screen unchanged.
		 */
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			String code = jsonData.optString("code");

			if (code.equals("1")) {
				// The server's cart total is broadcast through EventFactory.
				int count = jsonData.optInt("my_goods_count");
				EventFactory.sendUpdateCartCount(count);
				ToastUtils.show(activity, "加入成功");

				shoppingcarts
						.setImageResource(R.drawable.button_hot_shopping_cart_red);
				// A new ImageView sharing the cart icon's drawable is what flies, so the real icon
				// stays in place.
				ImageView buyImg = new ImageView(activity);
				buyImg.setImageDrawable(shoppingcarts.getDrawable());
				setAnim(buyImg, start_location);
			}

			if (code.equals("0")) {
				Log.e("e", enough + "");
				ToastUtils.show(activity, "数量不足");
			}

		}
	}

	/**
	 * 创建动画层
	 * 
	 * @return
	 */
	private ViewGroup createAnimLayout() {
		// Each call adds a new full-window transparent layer to the decor view; onAnimationEnd
		// removes it again through the flying view's parent.
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将要执行动画的view 添加到动画层
	 * 
	 * @param vg
	 *            动画层
	 * @param view
	 *            要执行动画的View
	 * @param location
	 * @return
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// Positions the view at the given window coordinates by using them as left and top margins
		// inside the full-window layer.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		// The layout params are replaced after setAnim has already added the view to the layer.
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 设置动画
	 * 
	 * @param v
	 *            向购物车中添加的商品图片
	 * @param start_location
	 *            起始位置
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		// Each animation gets its own layer, so two animations that overlap do not share one.
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);

		// 获取终点淘淘界面上地址
		int[] end_location = new int[2];
		// The target is four fifths of the screen width minus 48dp, and 45dp above the bottom
		// edge, all in pixels.
		end_location[0] = (int) (ScreenUtils.getScreenWidth(activity) / 5 * 4
				- ScreenUtils.dpToPx(activity, 48));
		end_location[1] = (int) (ScreenUtils.getScreenHeight(activity)
				- ScreenUtils.dpToPx(activity, 45));

		// TranslateAnimation deltas are relative to the view's own position, so the start is
		// subtracted. A start of (100, 400) and an end of (800, 1800) give a move of (700, 1400).
		int endX = end_location[0] - start_location[0];
		int endY = end_location[1] - start_location[1];

		// X moves at a constant speed while Y below accelerates, so together they trace a curve
		// that drops faster toward the end.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);

		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);

		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		// Passing false lets each child keep its own interpolator; the 800 ms set here is pushed
		// to both children.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);

		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The image is hidden at the end; because the set does not fill after, it would
				// otherwise jump back to its start. Its layer is then taken off the decor view.
				v.setVisibility(View.GONE);
				((ViewGroup) activity.getWindow().getDecorView()).removeView((View) v.getParent());
			}
		});
	}
}
