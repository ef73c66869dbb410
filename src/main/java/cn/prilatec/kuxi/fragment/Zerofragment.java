/*
 * Hosts two child tabs in R.id.flayout, ZeroAllFragment (tag "0") and ZeroWinFragment (tag "1"),
 * switched by two radio buttons. Each switch hides every existing child, then shows the chosen one
 * or adds it on first use. It also resets both button colors before coloring the chosen one red2.
 * The view is built once, and the first tab is selected when it is.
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

public class Zerofragment extends Fragment {

	View view;

	/**
	 * Created lazily by setTabSelection and then kept, so switching back shows the same instance
	 * with the data it already loaded.
	 */
	private ZeroAllFragment zeroAllFragment;
	private ZeroWinFragment zeroWinFragment;

	private FragmentManager fragmentManager;
	
	@ViewInject(R.id.rb_all)
	private RadioButton rb_all;
	@ViewInject(R.id.rb_win)
	private RadioButton rb_win;
	@ViewInject(R.id.view_indicator_all)
	private View view_all;
	@ViewInject(R.id.view_indicator_win)
	private View view_win;
	@ViewInject(R.id.rg_toggle_center)
	private RadioGroup rg_toggle_center;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates, injects and selects tab 0; later calls return the same
		// view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_type, container, false);
			ViewUtils.inject(this, view);
			fragmentManager = getChildFragmentManager();
			if (savedInstanceState != null) {
				// 重建时取回已恢复的子Fragment（按tab下标的tag），不再重复添加
				zeroAllFragment = (ZeroAllFragment) fragmentManager.findFragmentByTag("0");
				zeroWinFragment = (ZeroWinFragment) fragmentManager.findFragmentByTag("1");
			}
			setTabSelection(0);
		}
		return view;
	}
	

	/**
	 * A click first moves the indicator bar, then switches the child fragment.
	 */
	@OnClick(value={R.id.rb_all,R.id.rb_win})
	private void OnClick(View v){
		switch (v.getId()) {
		case R.id.rb_all:
			toggleIndicator(R.id.rb_all);
			setTabSelection(0);
			break;
		case R.id.rb_win:
			toggleIndicator(R.id.rb_win);
			setTabSelection(1);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * clear runs first so that only the selected button stays red. hideFragments runs before the
	 * add or show, so within one transaction at most one child is left visible.
	 */
	private void setTabSelection(int index) {
		clear();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		hideFragments(transaction);
		switch (index) {
		case 0:
			rb_all.setTextColor(getResources().getColor(R.color.red2));
			if (zeroAllFragment == null) {
				
				zeroAllFragment = new ZeroAllFragment();
				transaction.add(R.id.flayout, zeroAllFragment, "0");
			} else
				transaction.show(zeroAllFragment);
			break;

		case 1:
			rb_win.setTextColor(getResources().getColor(R.color.red2));
			if (zeroWinFragment == null) {
				zeroWinFragment = new ZeroWinFragment();
				transaction.add(R.id.flayout, zeroWinFragment, "1");
			} else
				transaction.show(zeroWinFragment);
			break;

		default:
			break;
		}
		transaction.commit();

	}
	
	
	/**
	 * Shows the bar under the chosen button and hides the other; selecting tab 0 on creation does
	 * not call this, so the bars start as the layout defines them.
	 */
	private void toggleIndicator(int id){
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
	private void hideFragments(FragmentTransaction transaction) {
		if (zeroAllFragment != null) {
			transaction.hide(zeroAllFragment);
		}

		if (zeroWinFragment != null) {
			transaction.hide(zeroWinFragment);
		}

	}

	

	/**
	 * Resets both tab buttons to black before one of them is recolored.
	 */
	private void clear() {
		
		
		
		rb_all.setTextColor(getResources().getColor(R.color.black));
		rb_win.setTextColor(getResources().getColor(R.color.black));
	
	}

}
