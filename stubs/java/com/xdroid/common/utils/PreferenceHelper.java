// Stand-in for XDroid's PreferenceHelper (library not served by any registry).
package com.xdroid.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	private static SharedPreferences sp(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static boolean readBoolean(Context context, String fileName, String key, boolean defValue) {
		return sp(context, fileName).getBoolean(key, defValue);
	}

	public static boolean readBoolean(Context context, String fileName, String key) {
		return readBoolean(context, fileName, key, false);
	}

	public static String readString(Context context, String fileName, String key, String defValue) {
		return sp(context, fileName).getString(key, defValue);
	}

	public static String readString(Context context, String fileName, String key) {
		return readString(context, fileName, key, null);
	}

	public static void write(Context context, String fileName, String key, String value) {
		sp(context, fileName).edit().putString(key, value).commit();
	}

	public static void write(Context context, String fileName, String key, boolean value) {
		sp(context, fileName).edit().putBoolean(key, value).commit();
	}
}
