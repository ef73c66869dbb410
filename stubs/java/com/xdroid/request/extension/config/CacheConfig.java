// Stand-in for XDroid's CacheConfig (library not served by any registry).
package com.xdroid.request.extension.config;

public class CacheConfig {
	public CacheConfig(boolean useCache) {
	}
}
