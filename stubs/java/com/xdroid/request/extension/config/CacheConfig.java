// Stand-in for XDroid's CacheConfig (library not served by any registry).
package com.xdroid.request.extension.config;

public class CacheConfig {
	private final boolean mUseCache;

	public CacheConfig(boolean useCache) {
		mUseCache = useCache;
	}

	public boolean isUseCache() {
		return mUseCache;
	}
}
