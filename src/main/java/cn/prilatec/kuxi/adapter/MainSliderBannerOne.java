/*
 * Detail-page banner that reuses MainSliderBanner unchanged and passes the given SliderBanner
 * straight to the superclass.
 */
package cn.prilatec.kuxi.adapter;

import cn.prilatec.kuxi.activity.binner.SliderBanner;

/**
 * 详情页轮播图，与首页相同
 */
public class MainSliderBannerOne extends MainSliderBanner {

	public MainSliderBannerOne(SliderBanner sliderBanner) {
		super(sliderBanner);
	}
}
