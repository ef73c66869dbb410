// Stand-in for xUtils 2's HttpUtils download (library not served by any registry).
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpUtils {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, so a started download cannot be cancelled, unlike xUtils, whose download
	 * hands back an HttpHandler.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		new Thread() {
			@Override
			public void run() {
				final File file = new File(target);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + code);
					final long total = conn.getContentLength();
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long current = 0;
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
							final long done = current += n;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, done, false);
								}
							});
						}
					} finally {
						out.close();
						in.close();
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
