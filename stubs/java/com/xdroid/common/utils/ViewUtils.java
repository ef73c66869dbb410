// Stand-in for XDroid's ViewUtils (library not served by any registry).
package com.xdroid.common.utils;

import android.view.View;

public class ViewUtils {
	public static void setPadding(View view, int left, int top, int right, int bottom) {
		view.setPadding(left, top, right, bottom);
	}
}
