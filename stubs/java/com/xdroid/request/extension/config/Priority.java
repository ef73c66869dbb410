// Stand-in for XDroid's Priority (library not served by any registry).
package com.xdroid.request.extension.config;

public enum Priority {
	NORMAL
}
