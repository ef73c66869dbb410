package cn.prilatec.kuxi.entity;

/**
 * 首页轮播条目（未使用）
 */
public class MainViewPagerInfoDate {
}
