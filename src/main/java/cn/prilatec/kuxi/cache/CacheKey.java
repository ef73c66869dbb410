package cn.prilatec.kuxi.cache;

/**
 * 缓存键值<br/>
 */
public class CacheKey {
    
    /** 缓存的cookie */
    public static final String COOKIE_MAP_KEY = "cookie_map_key";
    /** 保存cookie的key */
    public static final String COOKIE = "cookie";
}
