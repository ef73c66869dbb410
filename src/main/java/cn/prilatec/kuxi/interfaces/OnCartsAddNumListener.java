/*
 * Reports a list item's position, its typed data and an addNum count.
 */
package cn.prilatec.kuxi.interfaces;

public interface OnCartsAddNumListener<ItemDataType> {

	public void onlistItemSelect(int position, ItemDataType data, int addNum);

}
