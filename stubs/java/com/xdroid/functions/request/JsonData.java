// Stand-in for XDroid's JsonData (library not served by any registry).
package com.xdroid.functions.request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Null-safe view of a JSON object or array; missing parts read as empty. */
public class JsonData {
	private final Object mJson;

	private JsonData(Object json) {
		mJson = json instanceof JSONObject || json instanceof JSONArray ? json : null;
	}

	public static JsonData create(String str) {
		Object json = null;
		if (str != null) {
			try {
				json = new JSONTokener(str).nextValue();
			} catch (Exception e) {
				json = null;
			}
		}
		return new JsonData(json);
	}

	public JsonData optJson(String name) {
		return new JsonData(mJson instanceof JSONObject ? ((JSONObject) mJson).opt(name) : null);
	}

	public JsonData optJson(int index) {
		return new JsonData(mJson instanceof JSONArray ? ((JSONArray) mJson).opt(index) : null);
	}

	public String optString(String name) {
		return mJson instanceof JSONObject ? ((JSONObject) mJson).optString(name) : "";
	}

	public int optInt(String name) {
		return mJson instanceof JSONObject ? ((JSONObject) mJson).optInt(name) : 0;
	}

	public int length() {
		if (mJson instanceof JSONObject) return ((JSONObject) mJson).length();
		return mJson instanceof JSONArray ? ((JSONArray) mJson).length() : 0;
	}
}
