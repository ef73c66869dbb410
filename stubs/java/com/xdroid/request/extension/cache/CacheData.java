// Stand-in for XDroid's CacheData (library not served by any registry).
package com.xdroid.request.extension.cache;

public class CacheData {
	private final String mData;

	public CacheData(String data) {
		mData = data;
	}

	public String getData() {
		return mData;
	}
}
