// Stand-in for XDroid's StringUtils (library not served by any registry).
package com.xdroid.common.utils;

public class StringUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 11-digit mainland China mobile number starting with 1. */
	public static boolean isPhone(String str) {
		return str != null && str.matches("1\\d{10}");
	}
}
