/*
 * Banner controller whose pages are single images built from JSON entries. The pic field is loaded
 * from the pictures URL, and a gp_id field makes the image open GoodsDetailActivity for that item.
 */
package cn.prilatec.kuxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.GoodsDetailActivity;
import cn.prilatec.kuxi.activity.binner.SliderBanner;
import cn.prilatec.kuxi.activity.binner.SliderBannerController;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.image.ImageDisplayer;

import com.xdroid.functions.request.JsonData;

/**
 * 轮播图：每页一张图片（pic），带 gp_id 的点击进入商品详情
 */
public class MainSliderBanner extends SliderBannerController {

	public MainSliderBanner(SliderBanner sliderBanner) {
		super(sliderBanner);
	}

	@Override
	public View createView(LayoutInflater inflater, int position, JsonData data) {
		final Context context = inflater.getContext();
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Null data or an empty pic falls back to the launcher icon.
		String pic = data == null ? "" : data.optString("pic");
		if (pic.length() > 0) {
			ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGE_PICTURES + pic, imageView, 0);
		} else {
			imageView.setImageResource(R.drawable.ic_launcher);
		}
		final String gp_id = data == null ? "" : data.optString("gp_id");
		// Without a gp_id the image gets no click handler.
		if (gp_id.length() > 0) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GoodsDetailActivity.class);
					intent.putExtra("gp_id", gp_id);
					// Started from the inflater's context, the same one the page view was created
					// with.
					context.startActivity(intent);
				}
			});
		}
		return imageView;
	}
}
