/*
 * Notified with new and previous x, y offsets when an ObservableScrollView scrolls.
 */
package cn.prilatec.kuxi.interfaces;

import cn.prilatec.kuxi.view.ObservableScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
