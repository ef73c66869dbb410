/*
 * Single no-argument callback invoked when an add-to-cart animation has finished.
 */
package cn.prilatec.kuxi.interfaces;

/**
 * 加入到购物车之后唤醒业务逻辑
 */
public interface  OnAddToCartAnimationFinishListener{
     void  OnAddToCartAnimationFinish();
}
