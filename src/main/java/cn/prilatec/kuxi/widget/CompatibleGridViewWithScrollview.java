/*
 * Identical to MyGridView and adds only the XML constructor.
 */
package cn.prilatec.kuxi.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 同 MyGridView
 */
public class CompatibleGridViewWithScrollview extends MyGridView {

	public CompatibleGridViewWithScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
