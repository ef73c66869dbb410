/*
 * Stores strings as UTF-8 files in one directory under the app cache dir, with one file per key
 * named by the key's hashCode. A single lazily created instance is shared, and the directory is
 * created when that instance is built. put replaces a file's whole content, and getAsString reads
 * it back. getAsString returns null when the file is absent or cannot be read.
 */
package cn.prilatec.kuxi.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 简单的磁盘字符串缓存，文件放在 cacheDir/ACache 下
 */
public class ACache {

	private static ACache mInstance;
	private final File mCacheDir;

	private ACache(File dir) {
		mCacheDir = dir;
		mCacheDir.mkdirs();
	}

	/**
	 * This method is synchronized so that two threads cannot create separate instances. The
	 * Context is used only on the first call, and later calls ignore it.
	 */
	public static synchronized ACache get(Context ctx) {
		if (mInstance == null) {
			mInstance = new ACache(new File(ctx.getCacheDir(), "ACache"));
		}
		return mInstance;
	}

	private File file(String key) {
		// The file name is the decimal hashCode, for example a key hashing to -5 is stored in a
		// file named "-5".
		return new File(mCacheDir, String.valueOf(key.hashCode()));
	}

	/** value 为 null 时保留旧值 */
	public void put(String key, String value) {
		if (value == null) {
			return;
		}
		try (OutputStream out = new FileOutputStream(file(key))) {
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 没有缓存时返回 null */
	public String getAsString(String key) {
		try (InputStream in = new FileInputStream(file(key))) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The file is copied in 4096-byte chunks until read returns -1, so content of any
			// length is read whole before it is decoded.
			for (int n; (n = in.read(buf)) != -1;) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
