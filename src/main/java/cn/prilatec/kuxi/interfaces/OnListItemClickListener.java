package cn.prilatec.kuxi.interfaces;

/**
 * list item 的点击监听<br>
 * 
 * 通过{@link #T}对应到相应的数据实体
 * 
 */
public interface OnListItemClickListener<T> {

    /**
     * Receives only the item's data, with no position or view.
     */
    void onListItemClick(T data);
}
