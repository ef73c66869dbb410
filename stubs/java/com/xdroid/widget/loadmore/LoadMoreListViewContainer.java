// Stand-in for XDroid's LoadMoreListViewContainer (library not served by any registry).
package com.xdroid.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/** Wraps the ListView given in XML; asks its handler for more rows when the list is scrolled to its end. */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {
	private ListView mListView;
	private LoadMoreDefaultFooterView mFooterView;
	private LoadMoreHandler mLoadMoreHandler;
	private boolean mLoading;
	private boolean mHasMore;
	private boolean mLoadError;

	public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mListView = (ListView) getChildAt(0);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				int extra = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
				if (total > extra && first + visible >= total) tryLoadMore();
			}
		});
	}

	public void useDefaultFooter() {
		useDefaultFooterRe();
	}

	public LoadMoreDefaultFooterView useDefaultFooterRe() {
		mFooterView = new LoadMoreDefaultFooterView(getContext());
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tryLoadMore();
			}
		});
		mListView.addFooterView(mFooterView, null, false);
		return mFooterView;
	}

	public void setLoadMoreHandler(LoadMoreHandler handler) {
		mLoadMoreHandler = handler;
	}

	/** Whether the last load failed; a load after it asks for the same page again. */
	public boolean isLoadError() {
		return mLoadError;
	}

	public void loadMoreError(int errorCode, String errorMessage) {
		mLoading = false;
		mLoadError = true;
		if (mFooterView != null) mFooterView.onLoadError();
	}

	private void tryLoadMore() {
		if (mLoading || !mHasMore || mLoadMoreHandler == null) return;
		mLoading = true;
		if (mFooterView != null) mFooterView.onLoading();
		mLoadMoreHandler.onLoadMore(this);
	}

	public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
		mLoading = false;
		mLoadError = false;
		mHasMore = hasMore;
		if (mFooterView != null) mFooterView.onLoadFinish(hasMore);
	}
}
