// Stand-in for xUtils 2's LogUtils (library not served by any registry).
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "xUtils";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String msg, Throwable tr) {
		Log.i(TAG, msg, tr);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
