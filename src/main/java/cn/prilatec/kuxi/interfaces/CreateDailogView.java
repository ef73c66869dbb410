/*
 * Supplies a View, built by the implementer, for use as dialog content.
 */
package cn.prilatec.kuxi.interfaces;

import android.view.View;

public interface CreateDailogView {
	View createDialogView();
}
