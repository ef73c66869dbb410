// Stand-in for XDroid's LoadMoreHandler (library not served by any registry).
package com.xdroid.widget.loadmore;

public interface LoadMoreHandler {
	void onLoadMore(LoadMoreContainer loadMoreContainer);
}
