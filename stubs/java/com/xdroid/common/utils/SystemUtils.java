// Stand-in for XDroid's SystemUtils (library not served by any registry).
package com.xdroid.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SystemUtils {
	private static PackageInfo info(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getAppVersion(Context context) {
		return info(context).versionName;
	}

	public static int getAppVersionCode(Context context) {
		return info(context).versionCode;
	}
}
