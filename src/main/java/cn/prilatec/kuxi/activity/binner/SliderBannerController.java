/*
 * Feeds JSON banner data to a SliderBanner through a private adapter and leaves page views to
 * subclasses via createView. The adapter reports an endless page count and maps each page position
 * to a data index by modulo. play swaps in new data, refreshes the adapter, sizes the dots and can
 * start autoplay.
 */
package cn.prilatec.kuxi.activity.binner;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.page.DotView;

import com.xdroid.functions.request.JsonData;

public abstract class SliderBannerController {

	private DotView mDotView;
	private SliderBanner mSliderBanner;
	private InnerAdapter mBannerAdapter = new InnerAdapter();

	public SliderBannerController(SliderBanner sliderBanner) {
		mDotView = (DotView) sliderBanner.findViewById(R.id.slider_banner_indicator);
		mSliderBanner = sliderBanner;
		// 设置适配器
		sliderBanner.setAdapter(mBannerAdapter);
	}

	public void play(JsonData list,Boolean isAutoPlay) {
		mBannerAdapter.setData(list);
		mBannerAdapter.notifyDataSetChanged();
		// The selected dot is the current page taken modulo the list length: with 3 items and page
		// 7 it is dot 1.
		mSliderBanner.setDotNum(list.length(),mBannerAdapter.getPositionForIndicator(mSliderBanner.getCurrentItem()));
		if (isAutoPlay) {
			mSliderBanner.beginPlay();
		}
	}

	public abstract View createView(LayoutInflater inflater, int position, JsonData data);


	private class InnerAdapter extends BannerAdapter {

		private JsonData mDataList;

		public void setData(JsonData list){
			mDataList = list;
		}

		public JsonData getItem(int position) {
			return mDataList == null ? null : mDataList.optJson(getPositionForIndicator(position));
		}

		@Override
		public int getPositionForIndicator(int position) {
			// The empty check avoids a modulo by zero; such data maps every page to 0.
			return (mDataList == null || mDataList.length() == 0) ? 0 : (position % mDataList.length());
		}

		@Override
		public int getCount() {
			// Any non-empty list reports Integer.MAX_VALUE pages so the banner can scroll without
			// end. Null or empty data gives no pages.
			return (mDataList == null || mDataList.length() == 0) ? 0 : Integer.MAX_VALUE;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(LayoutInflater inflater, int position) {
            JsonData data  = getItem(position);
            int newPosition = 0;
            // Same mapping as getPositionForIndicator, so createView receives the data index
            // rather than the raw page number.
            if(mDataList != null && mDataList.length() > 0){
            	newPosition = position % mDataList.length();
            }
			return createView(inflater, newPosition,data);
		}

	}
}
