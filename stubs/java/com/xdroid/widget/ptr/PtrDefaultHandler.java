// Stand-in for XDroid's PtrDefaultHandler (library not served by any registry).
package com.xdroid.widget.ptr;

import android.view.View;

public class PtrDefaultHandler {
	/** True when the content is scrolled to its top. */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return !content.canScrollVertically(-1);
	}
}
