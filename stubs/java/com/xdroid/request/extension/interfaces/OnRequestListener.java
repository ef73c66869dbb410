// Stand-in for XDroid's OnRequestListener (library not served by any registry).
package com.xdroid.request.extension.interfaces;

import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.cache.CacheData;
import com.xdroid.request.extension.config.DataType;

public interface OnRequestListener<T> {
	void onRequestPrepare();

	void onRequestFinish(String response);

	void onRequestFailed(String error);

	void onCacheDataLoadFinish(CacheData cacheData);

	void onDone(XDroidRequest<?> request, String response, DataType dataType);
}
