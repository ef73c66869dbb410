// Stand-in for XDroid's ListViewDataAdapter (library not served by any registry).
package com.xdroid.functions.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** List adapter whose rows are ViewHolderBase objects made by reflection from the holder class. */
public class ListViewDataAdapter<T> extends BaseAdapter {
	private final List<T> mItems = new ArrayList<T>();
	private Object mEnclosing;
	private Class<?> mHolderClass;

	public void setViewHolderClass(Object enclosingInstance, Class<?> viewHolderClass) {
		mEnclosing = enclosingInstance;
		mHolderClass = viewHolderClass;
	}

	public void append(T item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void append(List<T> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void removeAll() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderBase<T> holder;
		if (convertView == null) {
			holder = createHolder();
			convertView = holder.createView(LayoutInflater.from(parent.getContext()));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderBase<T>) convertView.getTag();
		}
		holder.showData(position, getItem(position));
		return convertView;
	}

	/** Tries each constructor without args, or with the enclosing instance (inner classes). */
	@SuppressWarnings("unchecked")
	private ViewHolderBase<T> createHolder() {
		for (Constructor<?> c : mHolderClass.getDeclaredConstructors()) {
			try {
				c.setAccessible(true);
				return (ViewHolderBase<T>) c.newInstance(c.getParameterTypes().length == 0 ? new Object[0] : new Object[] {mEnclosing});
			} catch (Exception e) {
				// try the next constructor
			}
		}
		throw new IllegalArgumentException("Cannot create " + mHolderClass);
	}
}
