/*
 * Renders a Drawable into a new ARGB_8888 bitmap of the requested size, stretching the drawable to
 * fill it. The drawable's bounds are left set to that size, and width and height must be positive.
 */
package cn.prilatec.kuxi.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class CommonUtils {

	/** 按给定宽高把 Drawable 画成 Bitmap */
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
