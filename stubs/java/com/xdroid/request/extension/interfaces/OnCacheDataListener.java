// Stand-in for XDroid's OnCacheDataListener (library not served by any registry).
package com.xdroid.request.extension.interfaces;

public interface OnCacheDataListener<T> {
	void onFinish(T data);
}
