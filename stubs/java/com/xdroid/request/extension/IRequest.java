// Stand-in for XDroid's IRequest (library not served by any registry).
package com.xdroid.request.extension;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xdroid.request.extension.cache.CacheData;
import com.xdroid.request.extension.cache.DiskCacheManager;
import com.xdroid.request.extension.config.CacheConfig;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.config.Priority;
import com.xdroid.request.extension.interfaces.OnRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** One HTTP request, sent with HttpURLConnection on a background thread; the listener runs on the main thread. */
public class IRequest extends XDroidRequest<Object> {
	private static final String BOUNDARY = "----XDroidFormBoundary7MA4YWxk";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final DiskCacheManager<String> mDiskCache;
	private final RequestBody mBody = new RequestBody();
	private Object mTag;
	private Priority mPriority;
	private CacheConfig mCacheConfig;
	private String mUrl;
	private OnRequestListener<?> mListener;
	private HttpURLConnection mConnection;

	public IRequest(Context context) {
		mDiskCache = new DiskCacheManager<String>(context);
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public void setPriority(Priority priority) {
		mPriority = priority;
	}

	public void setCacheConfig(CacheConfig cacheConfig) {
		mCacheConfig = cacheConfig;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setOnRequestListener(OnRequestListener<?> listener) {
		mListener = listener;
	}

	public RequestBody getDefaultRequestBody() {
		return mBody;
	}

	/** The finished connection; its response headers (Set-Cookie) stay readable. */
	public HttpURLConnection getHttpURLConnection() {
		return mConnection;
	}

	private boolean useCache() {
		return mCacheConfig != null && mCacheConfig.isUseCache();
	}

	/** Starts after the caller's current main-thread work, so body changes made right after queueing still count. */
	void execute() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onRequestPrepare();
				String cached = useCache() ? mDiskCache.getDataFromDiskCache(mUrl) : null;
				if (cached != null) mListener.onCacheDataLoadFinish(new CacheData(cached));
				new Thread(new Runnable() {
					@Override
					public void run() {
						send();
					}
				}).start();
			}
		});
	}

	private void send() {
		String response = null;
		String error = null;
		try {
			String query = encode(mBody.getParams());
			boolean post = mBody.mMethod == 1;
			String url = mUrl;
			if (!post && query.length() > 0) url += (url.contains("?") ? "&" : "?") + query;
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			for (Map.Entry<String, String> h : mBody.getHeaders().entrySet()) {
				con.setRequestProperty(h.getKey(), h.getValue());
			}
			if (post) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				boolean multipart = !mBody.getFileParams().isEmpty();
				con.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
						: "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				if (multipart) writeMultipart(out);
				else out.write(query.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(in, bytes);
			in.close();
			response = bytes.toString("UTF-8");
			mConnection = con;
			if (useCache()) mDiskCache.setDataToDiskCache(mUrl, response);
		} catch (Exception e) {
			error = e.toString();
		}
		final String body = response;
		final String failure = error;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (failure == null) {
					mListener.onDone(IRequest.this, body, DataType.NETWORK);
				} else {
					mListener.onRequestFailed(failure);
				}
				mListener.onRequestFinish(body);
			}
		});
	}

	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> p : params.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private void writeMultipart(OutputStream out) throws Exception {
		for (Map.Entry<String, String> p : mBody.getParams().entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
					+ p.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> f : mBody.getFileParams().entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
					+ f.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(f.getValue());
			copy(in, out);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}
}
