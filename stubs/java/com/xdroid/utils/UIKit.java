// Stand-in for XDroid's UIKit (library not served by any registry).
package com.xdroid.utils;

import android.os.Handler;
import android.os.Looper;

public class UIKit {
	public static void runOnMainThreadAsync(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
