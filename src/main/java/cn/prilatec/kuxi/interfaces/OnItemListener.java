/*
 * Item selection callback passing the TextView, its position and an id.
 */
package cn.prilatec.kuxi.interfaces;

import android.widget.TextView;

public interface OnItemListener {
	public void onItemSelect(TextView view, int position, int id);
}
