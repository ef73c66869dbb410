// Stand-in for ViewPagerIndicator's LinePageIndicator (library not served by any registry); the app only lays it out.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing and has no setViewPager, unlike the library's LinePageIndicator.
 */
public class LinePageIndicator extends View {
	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
