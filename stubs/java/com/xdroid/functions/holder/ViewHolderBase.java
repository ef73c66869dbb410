// Stand-in for XDroid's ViewHolderBase (library not served by any registry).
package com.xdroid.functions.holder;

import android.view.LayoutInflater;
import android.view.View;

public abstract class ViewHolderBase<T> {
	public abstract View createView(LayoutInflater inflater);

	public abstract void showData(int position, T itemData);
}
