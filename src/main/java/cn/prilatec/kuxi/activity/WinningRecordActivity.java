/*
 * Shows the user's winning records in two tabs, each backed by a fragment placed in the
 * join_record_content container. onCreate selects tab 0. Taps on either radio button first
 * recolour the indicator bars through toggleIndicator and then call setTabSelection.
 * setTabSelection hides every fragment created so far, creates the chosen one on first use or
 * shows it again later, and does all of this in one transaction.
 */
package cn.prilatec.kuxi.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.fragment.WinningRecordFragment;
import cn.prilatec.kuxi.fragment.WinningRecordZeroFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 中奖记录
 * 
 */
public class WinningRecordActivity extends BaseActivity {
	/**
	 * Created lazily the first time its tab is selected and kept afterwards, so switching tabs
	 * hides and shows it instead of rebuilding it.
	 */
	private WinningRecordFragment winningRecordFragment;
	private WinningRecordZeroFragment winningRecordZeroFragment;
	private FragmentManager fragmentManager;

	@ViewInject(R.id.join_record_radio_button_group)
	private RadioGroup join_record_radio_button_group;

	@ViewInject(R.id.radbtn_all_0)
	private RadioButton radbtn_all_0;
	@ViewInject(R.id.radbtn_doing_1)
	private RadioButton radbtn_doing_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("中奖记录", true);
		setContentView(R.layout.activity_winn_record);
		ViewUtils.inject(this);
		// Must be assigned before setTabSelection runs, because that method begins its transaction
		// on this manager.
		fragmentManager = getFragmentManager();
		setTabSelection(0);
	}

	@ViewInject(R.id.view_indicator_phone)
	private View view_1;
	@ViewInject(R.id.view_indicator_computer)
	private View view_2;

	/**
	 * Paints the indicator under the tapped tab red2 and the other gray; any id other than the two
	 * buttons leaves both bars unchanged.
	 */
	private void toggleIndicator(int id) {
		switch (id) {
		case R.id.radbtn_all_0:
			view_1.setBackgroundColor(getResources().getColor(R.color.red2));
			view_2.setBackgroundColor(getResources().getColor(R.color.gray));
			break;
		case R.id.radbtn_doing_1:
			view_1.setBackgroundColor(getResources().getColor(R.color.gray));
			view_2.setBackgroundColor(getResources().getColor(R.color.red2));
			break;
		}
	}

	/**
	 * The null checks skip fragments whose tab has never been opened, since those were never added
	 * to the transaction's container.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (winningRecordFragment != null) {
			transaction.hide(winningRecordFragment);
		}
		if (winningRecordZeroFragment != null) {
			transaction.hide(winningRecordZeroFragment);
		}
	}

	private void clear() {
		radbtn_all_0.setTextColor(getResources().getColor(R.color.black));
		radbtn_doing_1.setTextColor(getResources().getColor(R.color.black));
	}

	private void setTabSelection(int index) {
		// Resets both labels to black so that only the tab chosen below ends up red.
		clear();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			radbtn_all_0.setTextColor(getResources().getColor(R.color.red2));
			// On the first selection the fragment is added to the container; on later ones it
			// already exists and was just hidden above, so it only needs show.
			if (winningRecordFragment == null) {
				winningRecordFragment = new WinningRecordFragment();
				transaction.add(R.id.join_record_content,
						winningRecordFragment);
			} else {
				transaction.show(winningRecordFragment);
			}
			break;
		// An index other than 0 or 1 matches no case, so every fragment stays hidden and neither
		// label is highlighted.
		case 1:
			radbtn_doing_1.setTextColor(getResources().getColor(R.color.red2));
			if (winningRecordZeroFragment == null) {
				winningRecordZeroFragment = new WinningRecordZeroFragment();
				transaction.add(R.id.join_record_content,
						winningRecordZeroFragment);
			} else {
				transaction.show(winningRecordZeroFragment);
			}
			break;
		}
		transaction.commit();
	}
	/**
	 * The indicator is toggled before the tab switch, so the bar and the fragment change together
	 * on each tap.
	 */
	@OnClick({R.id.radbtn_all_0, R.id.radbtn_doing_1})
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
		}
	}
}
