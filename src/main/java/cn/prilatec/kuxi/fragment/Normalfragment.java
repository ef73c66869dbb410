/*
 * Hosts two child fragments, HisAllFragment and HisWinFragment, as tabs in R.id.flayout, switched
 * by the rb_all and rb_win radio buttons. A click moves the indicator and calls setTabSelection.
 * That method resets both label colors, hides every added child, then either adds the chosen child
 * on first use or shows it again, and commits. Children are added under tags "0" and "1", which
 * onCreateView uses to get them back after recreation so they are not added twice.
 */
package cn.prilatec.kuxi.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.prilatec.kuxi.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Normalfragment extends Fragment {
	@ViewInject(R.id.view_indicator_all)
	private View view_all;
	@ViewInject(R.id.view_indicator_win)
	private View view_win;
	@ViewInject(R.id.rg_toggle_center)
	private RadioGroup rg_toggle_center;

	@ViewInject(R.id.rb_all)
	private RadioButton rb_all;
	@ViewInject(R.id.rb_win)
	private RadioButton rb_win;
	/**
	 * Child fragment manager, assigned in onCreateView before the first setTabSelection, which
	 * needs it.
	 */
	private FragmentManager fragmentManager;
	private HisAllFragment hisAllFragment;
	private HisWinFragment hisWinFragment;

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On a reused view nothing below runs, so the current tab and its children stay as they
		// were.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_type, container, false);

			ViewUtils.inject(this, view);
			fragmentManager = this.getChildFragmentManager();
			if (savedInstanceState != null) {
				// 重建时取回已恢复的子Fragment（按tab下标的tag），不再重复添加
				hisAllFragment = (HisAllFragment) fragmentManager.findFragmentByTag("0");
				hisWinFragment = (HisWinFragment) fragmentManager.findFragmentByTag("1");
			}
			// Opens on tab 0; a restored tab 0 child is shown again rather than added.
			setTabSelection(0);

		}
		return view;

	}

	/**
	 * Bound to both radio buttons by ViewUtils.inject; the clicked id picks the tab index.
	 */
	@OnClick({ R.id.rb_all, R.id.rb_win })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.rb_all:
			toggleIndicator(R.id.rb_all);
			setTabSelection(0);
			break;
		case R.id.rb_win:
			toggleIndicator(R.id.rb_win);
			setTabSelection(1);
			break;
		}
	}

	/**
	 * Index 0 is rb_all with hisAllFragment and 1 is rb_win with hisWinFragment. Other values only
	 * reset colors and hide both. Example: the first tap on rb_win hides hisAllFragment and adds a
	 * new hisWinFragment tagged "1".
	 */
	private void setTabSelection(int index) {
		clear();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			// index = 0
			rb_all.setTextColor(getResources().getColor(R.color.red2));
			if (hisAllFragment == null) {
				// 如果hisAllFragment为空，则创建一个并添加到界面上
				hisAllFragment = new HisAllFragment();
				transaction.add(R.id.flayout, hisAllFragment, "0");
			} else {
				// 如果hisAllFragment不为空，则直接将它显示出来
				transaction.show(hisAllFragment);
			}

			break;
		case 1:
			// index = 1
			rb_win.setTextColor(getResources().getColor(R.color.red2));
			if (hisWinFragment == null) {
				// 如果hisWinFragment为空，则创建一个并添加到界面上
				hisWinFragment = new HisWinFragment();
				transaction.add(R.id.flayout, hisWinFragment, "1");
			} else {
				// 如果hisWinFragment不为空，则直接将它显示出来
				transaction.show(hisWinFragment);
			}

			break;
		}
		// The hides and the add or show take effect together in this one transaction.
		transaction.commit();
	}

	/**
	 * Shows the indicator under the chosen button and removes the other with GONE, so it takes no
	 * space.
	 */
	private void toggleIndicator(int id) {
		switch (id) {
		case R.id.rb_all:
			view_all.setVisibility(View.VISIBLE);
			view_win.setVisibility(View.GONE);
			break;
		case R.id.rb_win:
			view_all.setVisibility(View.GONE);
			view_win.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 
	 * 隐藏所有的碎片
	 */

	private void hideFragments(FragmentTransaction transaction) {
		// A child not created yet has never been added, so it is skipped.
		if (hisAllFragment != null) {
			transaction.hide(hisAllFragment);
		}
		if (hisWinFragment != null) {
			transaction.hide(hisWinFragment);
		}
	}

	/**
	 * 
	 * 重置标签文字颜色
	 */

	private void clear() {
		// Both labels go black so that setTabSelection can then mark only the chosen one red2.
		rb_all.setTextColor(getResources().getColor(R.color.black));
		rb_win.setTextColor(getResources().getColor(R.color.black));

	}

}
