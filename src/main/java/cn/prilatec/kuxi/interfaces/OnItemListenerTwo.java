/*
 * Separate interface repeating the TextView, position and id selection callback shape.
 */
package cn.prilatec.kuxi.interfaces;

import android.widget.TextView;

public interface OnItemListenerTwo {
	public void onItemSelect(TextView view, int position, int id);
}
