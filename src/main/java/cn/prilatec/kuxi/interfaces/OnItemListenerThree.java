/*
 * Separate interface with the same TextView, position and id selection callback.
 */
package cn.prilatec.kuxi.interfaces;

import android.widget.TextView;

public interface OnItemListenerThree {
    public void onItemSelect(TextView view, int position, int id);
}
