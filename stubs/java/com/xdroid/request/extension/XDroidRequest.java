// Stand-in for XDroid's XDroidRequest (library not served by any registry).
package com.xdroid.request.extension;

public abstract class XDroidRequest<T> {
}
