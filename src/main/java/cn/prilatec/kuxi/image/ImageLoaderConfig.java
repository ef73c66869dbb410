/*
 * Builds the Universal Image Loader settings. It provides one global configuration with an
 * unlimited disk cache in the app's own cache directory, and a factory for display options. Every
 * option set uses the same placeholder drawable for loading, empty URIs and failures, and caches
 * both in memory and on disk.
 */
package cn.prilatec.kuxi.image;

import android.content.Context;
import android.graphics.Bitmap;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Constants;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * ImageLoader 的配置
 */
public class ImageLoaderConfig {

	/** 全局配置，图片缓存在 Constants.BASE_IMAGE_CACHE */
	public static ImageLoaderConfiguration config(Context context) {
		return new ImageLoaderConfiguration.Builder(context)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, Constants.BASE_IMAGE_CACHE)))
				.defaultDisplayImageOptions(options(ImageScaleType.IN_SAMPLE_POWER_OF_2, 0))
				.build();
	}

	/** 显示选项；radius > 0 时显示圆角 */
	public static DisplayImageOptions options(ImageScaleType scaleType, int radius) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_pic_def)
				.showImageForEmptyUri(R.drawable.user_pic_def)
				.showImageOnFail(R.drawable.user_pic_def)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(scaleType)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (radius > 0) {
			builder.displayer(new RoundedBitmapDisplayer(radius));
		}
		return builder.build();
	}
}
