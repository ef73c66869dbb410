/*
 * CheckBox for list rows. It never takes focus and calls its own listener only when the checked
 * state really changes. updateState mutes the listener by raising mSilent around a single
 * setChecked call, so the state changes without any callback.
 */
package cn.prilatec.kuxi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 列表行中的勾选框：不抢焦点，updateState 只改状态不通知
 */
public class CheckBoxWithListVview extends CheckBox {

	private OnCheckedChangeListener mListener;
	private boolean mSilent;

	public CheckBoxWithListVview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	@Override
	public void setChecked(boolean checked) {
		// changed is read before super.setChecked. This means setting the state a box already has
		// notifies nobody.
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (changed && !mSilent && mListener != null) {
			mListener.onCheckedChanged(this, checked);
		}
	}

	public void updateState(boolean checked) {
		mSilent = true;
		setChecked(checked);
		mSilent = false;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CheckBoxWithListVview view, boolean isChecked);
	}
}
