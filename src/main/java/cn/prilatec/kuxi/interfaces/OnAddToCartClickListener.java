package cn.prilatec.kuxi.interfaces;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 点击加入到购物车的回调接口
 * 
 */
public interface OnAddToCartClickListener<T> {
    /**
     * @param position:接口所处item的position
     * @param view:执行动画的起点
     * @param data:item中的T对象数据
     */
    void onAddToCartClick(int position, View view, T data, Drawable drawable, Boolean isUsed);
}
