/*
 * Banner view holding a ViewPager and a DotView indicator pinned to the bottom centre. setAdapter
 * feeds the pager and setDotNum builds the dots. Each page change highlights the dot given by the
 * adapter's getPositionForIndicator. beginPlay starts a self-reposting task that advances one page
 * every INTERVAL ms until the view is detached.
 */
package cn.prilatec.kuxi.activity.binner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.page.DotView;

/**
 * 轮播图：ViewPager 加底部圆点，每 3 秒自动翻页
 */
public class SliderBanner extends RelativeLayout {

	private static final int INTERVAL = 3000;

	private ViewPager mViewPager;
	private DotView mDotView;
	private BannerAdapter mAdapter;
	private Handler mHandler = new Handler();
	private Runnable mPlayTask = new Runnable() {
		@Override
		public void run() {
			// Advances only with more than one page, but always reposts, so the loop keeps running
			// even while empty.
			if (mAdapter != null && mAdapter.getCount() > 1) {
				// ViewPager clamps the index to the last page, so whether playback cycles depends
				// on the adapter's page count.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public SliderBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDotView = new DotView(context);
		// Gives the indicator a fixed id from resources.
		mDotView.setId(R.id.slider_banner_indicator);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
		addView(mDotView, lp);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mAdapter != null) {
					mDotView.setSelected(mAdapter.getPositionForIndicator(position));
				}
			}
		});
	}

	public void setAdapter(BannerAdapter adapter) {
		mAdapter = adapter;
		mViewPager.setAdapter(adapter);
	}

	public void setDotNum(int count, int selectedIndex) {
		mDotView.setNum(count, selectedIndex);
	}

	public int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}

	public void beginPlay() {
		// Removing first keeps a second call from starting a parallel loop that would double the
		// speed.
		mHandler.removeCallbacks(mPlayTask);
		mHandler.postDelayed(mPlayTask, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so it no longer runs after the view leaves the window.
		mHandler.removeCallbacks(mPlayTask);
		super.onDetachedFromWindow();
	}
}
