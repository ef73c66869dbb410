/*
 * Holds the login cookie string that outgoing requests send. The string lives in memory and is
 * filled lazily from the disk cache on the first getCookies call that has a Context. It is
 * replaced whenever a response carries Set-Cookie headers, and those are also written to disk
 * under CacheKey.COOKIE. All methods share one instance and are synchronized on it.
 */
package cn.prilatec.kuxi.request;

import android.content.Context;

import cn.prilatec.kuxi.cache.CacheKey;
import cn.prilatec.kuxi.cache.DiskCacheReadTask;

import com.xdroid.request.extension.cache.DiskCacheManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录 Cookie 的保存与读取（内存 + 磁盘缓存 CacheKey.COOKIE）
 */
public class CookieManager {

	/** null 表示尚未从磁盘读取 */
	private String mCookies;

	private CookieManager() {
	}

	public static CookieManager getInstance() {
		return CookieManagerHolder.INSTANCE;
	}

	private static class CookieManagerHolder {
		public static final CookieManager INSTANCE = new CookieManager();
	}

	/** context 为 null 时只返回内存中的值 */
	public synchronized String getCookies(Context context) {
		if (mCookies == null && context != null) {
			String cookies = DiskCacheReadTask.getInstance().readCookie(context);
			// A missing disk entry becomes "", so the disk is read at most once and later calls
			// return the stored value even while it is empty.
			mCookies = cookies == null ? "" : cookies;
		}
		return mCookies;
	}

	/** 读取响应中的全部 Set-Cookie 并保存 */
	public synchronized void saveCookies(Context context, HttpURLConnection con) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, List<String>> e : con.getHeaderFields().entrySet()) {
			// Header names are compared ignoring case. The status line's key is null, and
			// equalsIgnoreCase returns false for it, so it is skipped.
			if (!"Set-Cookie".equalsIgnoreCase(e.getKey())) {
				continue;
			}
			for (String value : e.getValue()) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				// Only the name=value part of each header is kept, and the parts are joined with
				// "; ". For example, "a=1; Path=/" and "b=2; HttpOnly" become "a=1; b=2".
				sb.append(value.split(";", 2)[0].trim());
			}
		}
		// A response without Set-Cookie leaves both the memory and the disk copy untouched.
		if (sb.length() == 0) {
			return;
		}
		mCookies = sb.toString();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(CacheKey.COOKIE_MAP_KEY, mCookies);
		new DiskCacheManager<HashMap<String, Object>>(context).setDataToDiskCache(CacheKey.COOKIE, map);
	}

	public synchronized void clearCookies() {
		// This sets "" instead of null, so a later getCookies call does not reload the copy on
		// disk.
		mCookies = "";
	}
}
