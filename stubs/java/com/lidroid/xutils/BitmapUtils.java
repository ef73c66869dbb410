// Stand-in for xUtils 2's BitmapUtils (library not served by any registry).
package com.lidroid.xutils;

import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

public class BitmapUtils {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	/**
	 * Each call starts a new thread and downloads again, unlike xUtils, which caches bitmaps in
	 * memory and on disk.
	 */
	public void display(final ImageView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					LogUtils.e("display " + url + ": " + e);
					return;
				}
				if (bitmap != null) mHandler.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}
}
