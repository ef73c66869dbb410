/*
 * Receives the JsonData returned when a cacheable request succeeds, through one callback.
 */
package cn.prilatec.kuxi.interfaces;

import com.xdroid.functions.request.JsonData;

public interface OnCacheAbleRequestSuccessListener {
	public void onCacheAbleRequestSuccess(JsonData data);
}
