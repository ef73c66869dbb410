// Stand-in for XDroid's PtrHandler (library not served by any registry).
package com.xdroid.widget.ptr;

import android.view.View;

public interface PtrHandler {
	void onRefreshBegin(PtrFrameLayout frame);

	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);
}
