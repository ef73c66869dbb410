// Stand-in for XDroid's LoadMoreDefaultFooterView (library not served by any registry).
package com.xdroid.widget.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

/** The list footer that shows the load-more state. */
public class LoadMoreDefaultFooterView extends TextView {
	public LoadMoreDefaultFooterView(Context context) {
		super(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		setGravity(Gravity.CENTER);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		setVisibility(GONE);
	}

	void onLoading() {
		setVisibility(VISIBLE);
		setText("加载中…");
	}

	void onLoadFinish(boolean hasMore) {
		setVisibility(VISIBLE);
		setText(hasMore ? "点击加载更多" : "已加载全部");
	}

	void onLoadError() {
		setVisibility(VISIBLE);
		setText("加载失败，点击重试");
	}
}
