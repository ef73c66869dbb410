/*
 * Reads cached data through a single DiskCacheManager that holds a HashMap per string key. The
 * cookie map is stored under CacheKey.COOKIE and holds the cookie text under COOKIE_MAP_KEY. User
 * info is read asynchronously under a key the caller passes as type.
 */
package cn.prilatec.kuxi.cache;

import android.content.Context;

import com.xdroid.request.extension.cache.DiskCacheManager;
import com.xdroid.request.extension.interfaces.OnCacheDataListener;

import java.util.HashMap;

/**
 * 从disk中读数据的帮助类(单例模式)<br/>
 */
public class DiskCacheReadTask {
    
    /**
     * Created on first use with the first context passed in; later contexts are ignored.
     */
    private DiskCacheManager<HashMap<String, Object>> mDiskCacheManager;
    
    /** 私有构造函数 */
    private DiskCacheReadTask() {
    }
    
    /** 获取<code>DiskCacheReadTask</code>实例 ,单例 */
    public static DiskCacheReadTask getInstance() {
        return DiskCacheReadTaskHolder.INSTANCE;
    }
    
    /**
     * INSTANCE is built when getInstance first touches this holder, and class initialization
     * guarantees that happens once.
     */
    private static class DiskCacheReadTaskHolder {
        public static final DiskCacheReadTask INSTANCE = new DiskCacheReadTask();
    }
    
    /** 取出<code>DiskCacheManager</code>对象 */
    private DiskCacheManager<HashMap<String, Object>> getDiskCacheManager(Context mContext) {
        if (mDiskCacheManager == null) {
            mDiskCacheManager = new DiskCacheManager<HashMap<String, Object>>(mContext);
        }
        return mDiskCacheManager;
    }
    
    /**
     * Returns null when nothing is cached or the map has no cookie entry; a non-String value there
     * throws ClassCastException.
     */
    public String readCookie(Context mContext) {
        String cookie = null;
        HashMap<String, Object> cookieMap = getDiskCacheManager(mContext).getDataFromDiskCache(CacheKey.COOKIE);
        if (null != cookieMap) {
            cookie = (String) cookieMap.get(CacheKey.COOKIE_MAP_KEY);
        }
        return cookie;
    }
    
    public void readUserInfo(Context mContext, String type,
        OnCacheDataListener<HashMap<String, Object>> onCacheDataListener) {
        // The data arrives through the listener, not through a return value.
        getDiskCacheManager(mContext).getDataFromDiskCacheAsync(type, onCacheDataListener);
    }
}
