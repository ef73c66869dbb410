/*
 * Wraps one shared AsyncHttpClient for POST requests and adds the in-memory login cookie to each
 * call. If the https.proxyHost system property is set when the instance is created, all requests
 * go through that proxy. The port comes from https.proxyPort, or 443 when that property is unset.
 */
package cn.prilatec.kuxi.utils;

import cn.prilatec.kuxi.request.CookieManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xdroid.common.utils.StringUtils;

/**
 * AsyncHttpClient 的单例封装，带上 Cookie 并使用 JVM 的 https 代理设置（接口根目录为 https）
 */
public class HttpClientUtils {

	private final AsyncHttpClient mClient = new AsyncHttpClient();

	private HttpClientUtils() {
		String host = System.getProperty("https.proxyHost");
		if (!StringUtils.isEmpty(host)) {
			mClient.setProxy(host, Integer.parseInt(System.getProperty("https.proxyPort", "443")));
		}
	}

	public static HttpClientUtils getInstance() {
		return HttpClientUtilsHolder.INSTANCE;
	}

	private static class HttpClientUtilsHolder {
		public static final HttpClientUtils INSTANCE = new HttpClientUtils();
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		String cookie = CookieManager.getInstance().getCookies(null);
		// The old header is removed first because addHeader keeps earlier values. Without this
		// step, a cookie would still be sent after it was cleared or replaced.
		mClient.removeHeader("Cookie");
		if (!StringUtils.isEmpty(cookie)) {
			mClient.addHeader("Cookie", cookie);
		}
		mClient.post(url, params, handler);
	}
}
