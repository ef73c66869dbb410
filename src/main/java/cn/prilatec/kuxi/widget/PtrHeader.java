/*
 * Text-only pull-to-refresh header that shows the refresh state in gray, centred, with 15dp of
 * vertical padding. PtrFrameLayout calls the PtrUIHandler methods as a refresh progresses. Reset
 * and prepare show the pull prompt, and begin and complete show the refreshing and finished texts.
 */
package cn.prilatec.kuxi.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.xdroid.widget.ptr.PtrFrameLayout;
import com.xdroid.widget.ptr.PtrUIHandler;

/**
 * 下拉刷新头：下拉刷新 / 松开刷新 / 正在刷新 / 刷新完成
 */
public class PtrHeader extends TextView implements PtrUIHandler {

	public PtrHeader(Context context) {
		super(context);
		int pad = (int) (15 * getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
		setText("下拉刷新");
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		setText("下拉刷新");
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		setText("下拉刷新");
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		setText("正在刷新");
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		setText("刷新完成");
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int offsetY) {
		// While the finger is still dragging in the prepare state, the text switches to the
		// release prompt once the offset reaches the header's height. For example, an offset of 95
		// on a header 90 high shows the release prompt.
		if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
			setText(offsetY >= getHeight() ? "松开刷新" : "下拉刷新");
		}
	}
}
