/*
 * Delivers cached JsonData to the implementer together with an isSuccess flag.
 */
package cn.prilatec.kuxi.interfaces;

import com.xdroid.functions.request.JsonData;

public interface OnCacheDataListener {
	public void onCacheData(JsonData data, boolean isSuccess);
}
