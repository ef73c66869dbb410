/*
 * Generic item selection callback with position, typed data and an isUsed flag.
 */
package cn.prilatec.kuxi.interfaces;

/**
 * item点击
 * 
 */
public interface OnItemSelectListener<T> {

	public void onItemSelect(int position, T data, Boolean isUsed);

}
