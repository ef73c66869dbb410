/*
 * Intro pager with one page per entry in COLORS. getItem builds a GuidePage carrying its index in
 * the arguments, and the page draws that colour with the matching TEXTS entry. The last page adds
 * a button that opens HomeActivity and finishes the hosting activity, so going back does not
 * return to the intro.
 */
package cn.prilatec.kuxi.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.activity.HomeActivity;

/**
 * 新手引导的三页，最后一页进入首页
 */
public class GuideFragmentAdapter extends FragmentPagerAdapter {

	private static final int[] COLORS = { 0xFFE84C3D, 0xFFF39C12, 0xFF27AE60 };
	/**
	 * Indexed together with COLORS, so it needs at least as many entries.
	 */
	private static final String[] TEXTS = { "人人参与 好运连连", "满员揭晓 公平公正", "晒单分享 快乐加倍" };

	public GuideFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		GuidePage page = new GuidePage();
		Bundle args = new Bundle();
		// Passed through arguments so the index is still there if the system recreates the
		// fragment.
		args.putInt("index", position);
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return COLORS.length;
	}

	/**
	 * Public static so the framework can recreate it without an adapter instance.
	 */
	public static class GuidePage extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int index = getArguments().getInt("index");
			FrameLayout page = new FrameLayout(getActivity());
			page.setBackgroundColor(COLORS[index]);
			TextView text = new TextView(getActivity());
			text.setText(TEXTS[index]);
			text.setTextColor(Color.WHITE);
			text.setTextSize(26);
			page.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			// Only the last page gets the button.
			if (index == COLORS.length - 1) {
				Button btn = new Button(getActivity());
				btn.setText("立即体验");
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), HomeActivity.class));
						getActivity().finish();
					}
				});
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				// Sits 80dp above the bottom, e.g. 160 px at density 2.0.
				lp.bottomMargin = (int) (80 * getResources().getDisplayMetrics().density);
				page.addView(btn, lp);
			}
			return page;
		}
	}
}
