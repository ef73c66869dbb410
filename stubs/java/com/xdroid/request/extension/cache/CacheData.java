// Stand-in for XDroid's CacheData (library not served by any registry).
package com.xdroid.request.extension.cache;

public class CacheData {
}
