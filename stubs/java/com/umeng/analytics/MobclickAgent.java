// Plain stand-in for Umeng's MobclickAgent: the real AAR's classes carry no stack map frames, so the JVM rejects them.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {}

	public static void onPause(Context context) {}
}
