/*
 * Receives the FailData of a cacheable request that failed, through one callback.
 */
package cn.prilatec.kuxi.interfaces;

import com.xdroid.functions.request.FailData;

public interface OnCacheAbleRequestFailedListener {
	public void onCacheAbleRequestFailed(FailData data);
}
