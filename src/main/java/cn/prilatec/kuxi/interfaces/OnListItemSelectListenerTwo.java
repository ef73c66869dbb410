/*
 * List selection callback passing position, typed data and an extra name string.
 */
package cn.prilatec.kuxi.interfaces;

public interface OnListItemSelectListenerTwo<ItemDataType> {

	public void onlistItemSelect(int position, ItemDataType data, String name);

}
