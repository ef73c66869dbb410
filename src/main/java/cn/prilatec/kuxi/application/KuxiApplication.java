/*
 * Runs once when the process starts. It installs AppExceptionHandler as the default handler for
 * uncaught exceptions, then initialises the shared ImageLoader with the configuration built by
 * ImageLoaderConfig.
 */
package cn.prilatec.kuxi.application;

import android.app.Application;

import cn.prilatec.kuxi.image.ImageLoaderConfig;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 应用入口：异常处理与图片加载初始化
 */
public class KuxiApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(this));
		ImageLoader.getInstance().init(ImageLoaderConfig.config(this));
	}
}
