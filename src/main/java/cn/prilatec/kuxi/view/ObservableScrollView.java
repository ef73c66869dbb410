/*
 * ScrollView subclass that only provides the XML constructor and adds no behaviour of its own.
 */
package cn.prilatec.kuxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollViewListener 的参数类型
 */
public class ObservableScrollView extends ScrollView {

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
