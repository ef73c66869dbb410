/*
 * Pager adapter in which subclasses only build page views. Each page view is added to the pager on
 * creation, removed on destruction, and serves as its own key.
 */
package cn.prilatec.kuxi.activity.binner;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮播页适配器：每页由 getView 生成
 */
public abstract class BannerAdapter extends PagerAdapter {

	public abstract View getView(LayoutInflater inflater, int position);

	/**
	 * Maps a pager position to the dot to highlight; the default is one to one, and subclasses
	 * override it when the two differ.
	 */
	public int getPositionForIndicator(int position) {
		return position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(LayoutInflater.from(container.getContext()), position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据刷新后重建各页
		return POSITION_NONE;
	}
}
