/*
 * Express lookup screen with two tabs. Radio buttons switch between ExpressFragment (tag "0") and
 * ExpressZeroFragment (tag "1"), both hosted in join_record_content. setTabSelection hides
 * whichever fragments exist and then adds or shows the chosen one in a single transaction, so each
 * fragment is created once and then reused. onCreate opens tab 0, and each click recolours the
 * indicator bars and the button text before switching.
 */
package cn.prilatec.kuxi.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.fragment.ExpressFragment;
import cn.prilatec.kuxi.fragment.ExpressZeroFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ExpressActivity extends BaseActivity {
	@ViewInject(R.id.join_record_radio_button_group)
	private RadioGroup join_record_radio_button_group;
	@ViewInject(R.id.radbtn_all_0)
	private RadioButton radbtn_all_0;
	@ViewInject(R.id.radbtn_doing_1)
	private RadioButton radbtn_doing_1;
	private FragmentManager fragmentManager;
	private ExpressFragment expressFragment;
	private ExpressZeroFragment expressZeroFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("快递查询", true);
		setContentView(R.layout.activity_winn_record);
		ViewUtils.inject(this);
		fragmentManager = getFragmentManager();
		// 重建时取回系统已恢复的Fragment，以免重复添加
		if (savedInstanceState != null) {
			// The tags looked up here must match those given in setTabSelection's add calls, or a
			// second copy would be added.
			expressFragment = (ExpressFragment) fragmentManager.findFragmentByTag("0");
			expressZeroFragment = (ExpressZeroFragment) fragmentManager.findFragmentByTag("1");
		}
		setTabSelection(0);
	}
	@ViewInject(R.id.view_indicator_phone)
	private View view_1;
	@ViewInject(R.id.view_indicator_computer)
	private View view_2;
	private void toggleIndicator(int id) {
		// view_1 turns red for the first button and view_2 for the second. The other bar is set to
		// gray, so only one is highlighted.
		switch (id) {
		case R.id.radbtn_all_0:
			view_1.setBackgroundColor(getResources().getColor(R.color.red2));
			view_2.setBackgroundColor(getResources().getColor(R.color.gray));
			break;
		case R.id.radbtn_doing_1:
			view_1.setBackgroundColor(getResources().getColor(R.color.gray));
			view_2.setBackgroundColor(getResources().getColor(R.color.red2));
			break;
 		default:
			break;
		}
	}
	/**
	 * Hiding every existing fragment first leaves only the selected one visible after the commit.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (expressFragment != null) {
			transaction.hide(expressFragment);
		}
		if (expressZeroFragment != null) {
			transaction.hide(expressZeroFragment);
		}
		
	}
	/**
	 * Both labels are reset to black so that setTabSelection can colour only the selected one
	 * red2.
	 */
	private void clear() {
		radbtn_all_0.setTextColor(getResources().getColor(R.color.black));
		radbtn_doing_1.setTextColor(getResources().getColor(R.color.black));
	}

	@SuppressWarnings("deprecation")
	private void setTabSelection(int index) {
		clear();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			radbtn_all_0.setTextColor(getResources().getColor(R.color.red2));
			// On the first visit the fragment is added with its tag, and later visits only show
			// it, which keeps its state.
			if (expressFragment == null) {
				expressFragment = new ExpressFragment();
				transaction.add(R.id.join_record_content,expressFragment, "0");
			} else {
				transaction.show(expressFragment);
			}
			break;
		case 1:
			radbtn_doing_1.setTextColor(getResources().getColor(R.color.red2));
			if (expressZeroFragment == null) {
				expressZeroFragment = new ExpressZeroFragment();
				transaction.add(R.id.join_record_content, expressZeroFragment, "1");
			} else {
				transaction.show(expressZeroFragment);
			}
			break;
		
		default:
			break;
		}
		// The hide, add and show steps apply together when this single commit runs.
		transaction.commit();

	}

	@OnClick({  R.id.radbtn_all_0, R.id.radbtn_doing_1 })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.radbtn_all_0:
			toggleIndicator(R.id.radbtn_all_0);
			setTabSelection(0);
			break;
		case R.id.radbtn_doing_1:
			toggleIndicator(R.id.radbtn_doing_1);
			setTabSelection(1);
			break;
		default:
			break;
		}
	}
}
