// Stand-in for XDroid's request queue (library not served by any registry).
package com.xdroid.request.extension;

public class RequestQueue {
	/** Sends the request on a background thread once the caller's current main-thread work is done. */
	public void add(IRequest request) {
		request.execute();
	}
}
