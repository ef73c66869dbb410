// Stand-in for XDroid's LoadMoreContainer (library not served by any registry).
package com.xdroid.widget.loadmore;

public interface LoadMoreContainer {
}
