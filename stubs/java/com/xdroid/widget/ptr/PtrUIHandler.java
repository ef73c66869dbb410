// Stand-in for XDroid's PtrUIHandler (library not served by any registry).
package com.xdroid.widget.ptr;

public interface PtrUIHandler {
	/** Back at rest, header hidden. */
	void onUIReset(PtrFrameLayout frame);

	/** A pull (or autoRefresh) has started. */
	void onUIRefreshPrepare(PtrFrameLayout frame);

	void onUIRefreshBegin(PtrFrameLayout frame);

	void onUIRefreshComplete(PtrFrameLayout frame);

	/** offsetY: how far the content is pulled down, in px; status: PtrFrameLayout.PTR_STATUS_*. */
	void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int offsetY);
}
