// Plain stand-in for Umeng's analytics (a service not rebuilt here): the real SDK's classes fail the JVM's verifier.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
