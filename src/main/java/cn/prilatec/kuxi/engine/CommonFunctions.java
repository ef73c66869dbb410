/*
 * Plays a fly-to-cart effect. The given ImageView is placed on a full-window overlay at the start
 * point and moves to the end point over 800 ms. It moves horizontally at constant speed while its
 * vertical move accelerates, which traces a curve. One shared instance holds a single listener,
 * which is told when any run ends, and setting a new listener replaces the old one. Both public
 * entry points run the same routine with the same arguments.
 */
package cn.prilatec.kuxi.engine;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.prilatec.kuxi.interfaces.OnAddToCartAnimationFinishListener;

/**
 * 加入购物车的飞入动画
 */
public class CommonFunctions {

	private static final CommonFunctions INSTANCE = new CommonFunctions();
	private OnAddToCartAnimationFinishListener mListener;

	public static CommonFunctions getInstance() {
		return INSTANCE;
	}

	public void setOnAddToCartAnimationFinishListener(OnAddToCartAnimationFinishListener l) {
		mListener = l;
	}

	public void setAddToCartAnimation(Activity activity, ImageView img, LinearLayout.LayoutParams lp,
			int[] startXY, int endX, int endY) {
		fly(activity, img, lp, startXY, endX, endY);
	}

	public void setAddToCartAnimationRight(Activity activity, ImageView img, LinearLayout.LayoutParams lp,
			int[] startXY, int endX, int endY) {
		fly(activity, img, lp, startXY, endX, endY);
	}

	/** 在窗口上加一层动画层，图片从起点飞到终点后移除 */
	private void fly(Activity activity, ImageView img, LinearLayout.LayoutParams lp, int[] startXY,
			int endX, int endY) {
		// The overlay is added to the decor view, so it covers the activity's content and its
		// margins are measured from the window's top-left corner.
		final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		final LinearLayout layer = new LinearLayout(activity);
		rootView.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// startXY must hold at least x then y. The image is positioned by margins, so it must not
		// already have a parent, or addView throws.
		lp.leftMargin = startXY[0];
		lp.topMargin = startXY[1];
		layer.addView(img, lp);

		// Translation amounts are relative to the start point. For example, start (100, 300) and
		// end (600, 50) give dx 500 and dy -250.
		TranslateAnimation x = new TranslateAnimation(0, endX - startXY[0], 0, 0);
		x.setInterpolator(new LinearInterpolator());
		TranslateAnimation y = new TranslateAnimation(0, 0, 0, endY - startXY[1]);
		y.setInterpolator(new AccelerateInterpolator());
		// Passing false lets each child keep its own interpolator: linear for x and accelerating
		// for y.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(y);
		set.addAnimation(x);
		set.setDuration(800);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removing the overlay is posted instead of done inside the animation callback,
				// which runs during drawing. As a result, the listener below is called before the
				// overlay is actually gone.
				rootView.post(new Runnable() {
					@Override
					public void run() {
						rootView.removeView(layer);
					}
				});
				if (mListener != null) {
					mListener.OnAddToCartAnimationFinish();
				}
			}
		});
		img.startAnimation(set);
	}
}
