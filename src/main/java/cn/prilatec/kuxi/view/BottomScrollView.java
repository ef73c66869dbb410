/*
 * ScrollView that reports on every scroll change whether the bottom has been reached. It checks
 * whether scrollY plus the view's height is at least the first child's height. For example, t 700
 * plus height 800 against a child of 1500 gives true. Nothing is reported while there is no
 * listener or no child.
 */
package cn.prilatec.kuxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时告知是否已到底部
 */
public class BottomScrollView extends ScrollView {

	private OnScrollToBottomListener mListener;

	public BottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null && getChildCount() > 0) {
			mListener.onScrollBottomListener(t + getHeight() >= getChildAt(0).getHeight());
		}
	}

	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom);
	}
}
