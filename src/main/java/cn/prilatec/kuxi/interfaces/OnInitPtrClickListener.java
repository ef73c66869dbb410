/*
 * Single callback that hands the implementer a type string to act on.
 */
package cn.prilatec.kuxi.interfaces;

public interface OnInitPtrClickListener {

    public void onInitPtrClickListener(String type);
}
