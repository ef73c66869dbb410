/*
 * Lazily created holder of one shared request queue and two cache configurations, built with true
 * and false. Getters hand them out so that all callers share the same objects.
 */
package cn.prilatec.kuxi.request;

import com.xdroid.request.extension.RequestQueue;
import com.xdroid.request.extension.config.CacheConfig;

/**
 * 请求队列与缓存配置（单例）
 */
public class RequestManager {

	private final RequestQueue mRequestQueue = new RequestQueue();
	private final CacheConfig mCacheConfig = new CacheConfig(true);
	private final CacheConfig mConfig = new CacheConfig(false);

	private RequestManager() {
	}

	public static RequestManager getInstance() {
		return RequestManagerHolder.INSTANCE;
	}

	/**
	 * The holder class is loaded on the first getInstance call, which gives lazy, thread-safe
	 * creation without locking.
	 */
	private static class RequestManagerHolder {
		public static final RequestManager INSTANCE = new RequestManager();
	}

	public CacheConfig getCacheRequestConfig() {
		return mCacheConfig;
	}

	public CacheConfig getRequestConfig() {
		return mConfig;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
