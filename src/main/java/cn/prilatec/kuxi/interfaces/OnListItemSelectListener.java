/*
 * Generic list selection callback passing the item's position and its typed data.
 */
package cn.prilatec.kuxi.interfaces;

public interface OnListItemSelectListener<ItemDataType> {

	public void onlistItemSelect(int position, ItemDataType data);

}
