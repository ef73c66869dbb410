// Stand-in for XDroid's DiskCacheManager (library not served by any registry).
package com.xdroid.request.extension.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xdroid.request.extension.interfaces.OnCacheDataListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

/** Keeps Serializable values in files under the app's cache folder, one file per key. */
public class DiskCacheManager<T> {
	private final File mDir;

	public DiskCacheManager(Context context) {
		mDir = new File(context.getCacheDir(), "xdroid");
	}

	private File file(String key) {
		try {
			return new File(mDir, URLEncoder.encode(key, "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized T getDataFromDiskCache(String key) {
		File f = file(key);
		if (!f.exists()) return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return (T) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public void getDataFromDiskCacheAsync(final String key, final OnCacheDataListener<T> l) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final T data = getDataFromDiskCache(key);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						l.onFinish(data);
					}
				});
			}
		}).start();
	}

	public synchronized void setDataToDiskCache(String key, T data) {
		mDir.mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
			out.writeObject((Serializable) data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void removeData(String key) {
		file(key).delete();
	}
}
