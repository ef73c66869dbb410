// Stand-in for XDroid's OnRequestListenerAdapter (library not served by any registry).
package com.xdroid.request.extension.impl;

import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.cache.CacheData;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.interfaces.OnRequestListener;

public class OnRequestListenerAdapter<T> implements OnRequestListener<T> {
	@Override
	public void onRequestPrepare() {
	}

	@Override
	public void onRequestFinish(String response) {
	}

	@Override
	public void onRequestFailed(String error) {
	}

	@Override
	public void onCacheDataLoadFinish(CacheData cacheData) {
	}

	@Override
	public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
	}
}
