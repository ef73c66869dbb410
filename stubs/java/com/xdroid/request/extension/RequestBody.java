// Stand-in for XDroid's default request body (library not served by any registry).
package com.xdroid.request.extension;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestBody {
	int mMethod;
	private final Map<String, String> mHeaders = new HashMap<String, String>();
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private final Map<String, File> mFileParams = new LinkedHashMap<String, File>();

	/** 0 = GET, 1 = POST */
	public void setMethod(int method) {
		mMethod = method;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public Map<String, File> getFileParams() {
		return mFileParams;
	}
}
