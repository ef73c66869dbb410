// Stand-in for XDroid's DataType (library not served by any registry).
package com.xdroid.request.extension.config;

public enum DataType {
	NETWORK
}
