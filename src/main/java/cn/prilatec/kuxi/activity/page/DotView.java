/*
 * Row of round dots: setNum rebuilds one child view per page, and setSelected repaints every child
 * so that only the dot at the chosen index gets the white fill.
 */
package cn.prilatec.kuxi.activity.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import cn.prilatec.kuxi.activity.binner.PagerIndicator;

/**
 * 轮播图下方的圆点指示器
 */
public class DotView extends LinearLayout implements PagerIndicator {

	private int mTotal;
	private int mSelected;

	public DotView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setNum(int number, int index) {
		removeAllViews();
		mTotal = number;
		// Each dot is 6dp square, with half that as its left and right margin, e.g. at density 2.0
		// a 12 px dot with 6 px on each side.
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < number; i++) {
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			addView(new View(getContext()), lp);
		}
		setSelected(index);
	}

	@Override
	public void setSelected(int position) {
		mSelected = position;
		for (int i = 0; i < getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// An index outside 0..count-1 leaves every dot in the non-selected colour.
			dot.setColor(i == position ? Color.WHITE : 0x80000000);
			getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	@Override
	public int getCurrentIndex() {
		return mSelected;
	}

	@Override
	public int getTotal() {
		return mTotal;
	}
}
