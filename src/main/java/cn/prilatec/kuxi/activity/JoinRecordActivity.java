/*
 * Shows a four-tab screen of participation records. Each radio button maps to an index 0–3:
 * toggleIndicator colours one of four underline views red2 and the rest gray, and setTabSelection
 * resets all tab text to black, hides every fragment created so far, then shows the chosen one or
 * adds it under tag "0"–"3", and commits. A fragment is created only the first time its tab is
 * chosen and is then kept hidden, so switching back reuses it. After recreation, onCreate looks up
 * the fragments the FragmentManager restored by those tags, so they are shown again instead of
 * added a second time.
 */
package cn.prilatec.kuxi.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.fragment.JoinRecordFragmentAll;
import cn.prilatec.kuxi.fragment.JoinRecordFragmentAlready;
import cn.prilatec.kuxi.fragment.JoinRecordFragmentDoing;
import cn.prilatec.kuxi.fragment.JoinRecordFragmentZero;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class JoinRecordActivity extends BaseActivity {

	/**
	 * Set in onCreate before the first setTabSelection, which needs it.
	 */
	private FragmentManager fragmentManager;
	@ViewInject(R.id.join_record_radio_button_group)
	private RadioGroup join_record_radio_button_group;
	// Fragment 定义
	private JoinRecordFragmentAll joinRecordFragmentAll;
	/**
	 * Each fragment field stays null until its tab is first chosen or the fragment is restored;
	 * non-null means it is already added to the manager.
	 */
	private JoinRecordFragmentDoing joinRecordFragmentDoing;
	private JoinRecordFragmentAlready joinRecordFragmentAlready;
	private JoinRecordFragmentZero joinRecordFragmentZero;

	// 按钮
	@ViewInject(R.id.radbtn_all_0)
	private RadioButton radbtn_all_0;
	@ViewInject(R.id.radbtn_doing_1)
	private RadioButton radbtn_doing_1;
	@ViewInject(R.id.radbtn_already_2)
	private RadioButton radbtn_already_2;
	@ViewInject(R.id.radbtn_already_3)
	private RadioButton radbtn_already_3;
	// 指示线
	@ViewInject(R.id.view_indicator_phone)
	private View view_1;
	@ViewInject(R.id.view_indicator_computer)
	private View view_2;
	@ViewInject(R.id.view_indicator_cammer)
	private View view_3;
	@ViewInject(R.id.view_indicator_zero)
	private View view_4;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("参与记录", true);
		setContentView(R.layout.activity_join_record);
		ViewUtils.inject(this);
		fragmentManager = getFragmentManager();
		// 重建时取回系统已恢复的Fragment，以免重复添加
		if (savedInstanceState != null) {
			// These tags must match the ones used in setTabSelection's add calls; a tab never
			// opened before recreation comes back null and is added when first chosen.
			joinRecordFragmentAll = (JoinRecordFragmentAll) fragmentManager.findFragmentByTag("0");
			joinRecordFragmentDoing = (JoinRecordFragmentDoing) fragmentManager.findFragmentByTag("1");
			joinRecordFragmentAlready = (JoinRecordFragmentAlready) fragmentManager.findFragmentByTag("2");
			joinRecordFragmentZero = (JoinRecordFragmentZero) fragmentManager.findFragmentByTag("3");
		}
		// Opens on tab 0; toggleIndicator is not called here, so the underline colours keep their
		// layout values until the first click.
		setTabSelection(0);
	}
	/**
	 * Purpose : Click Event
	 */
	@OnClick({R.id.radbtn_all_0, R.id.radbtn_doing_1, R.id.radbtn_already_2,R.id.radbtn_already_3 })
	private void OnClick(View v) {
		// Each button's index must match the tag and fragment that setTabSelection uses for it.
		switch (v.getId()) {
		//全部
		case R.id.radbtn_all_0:
			toggleIndicator(R.id.radbtn_all_0);
			setTabSelection(0);
			break;
		case R.id.radbtn_doing_1:
			toggleIndicator(R.id.radbtn_doing_1);
			setTabSelection(1);	
			break;
		case R.id.radbtn_already_2:	
			toggleIndicator(R.id.radbtn_already_2);
			setTabSelection(2);
			break;
		case R.id.radbtn_already_3:
			toggleIndicator(R.id.radbtn_already_3);
			setTabSelection(3);
			break;
		}
	}

	
	/**
	 * 底部分割线
	 */
	private void toggleIndicator(int id) {
		// Exactly one underline gets red2 and the other three gray; an id not listed leaves all
		// four unchanged.
		switch (id) {
		case R.id.radbtn_all_0:
			view_1.setBackgroundColor(getResources().getColor(R.color.red2));
			view_2.setBackgroundColor(getResources().getColor(R.color.gray));
			view_3.setBackgroundColor(getResources().getColor(R.color.gray));
			view_4.setBackgroundColor(getResources().getColor(R.color.gray));

			break;
		case R.id.radbtn_doing_1:
			view_1.setBackgroundColor(getResources().getColor(R.color.gray));
			view_2.setBackgroundColor(getResources().getColor(R.color.red2));
			view_3.setBackgroundColor(getResources().getColor(R.color.gray));
			view_4.setBackgroundColor(getResources().getColor(R.color.gray));
			break;
		case R.id.radbtn_already_2:
			view_1.setBackgroundColor(getResources().getColor(R.color.gray));
			view_2.setBackgroundColor(getResources().getColor(R.color.gray));
			view_3.setBackgroundColor(getResources().getColor(R.color.red2));
			view_4.setBackgroundColor(getResources().getColor(R.color.gray));
			break;
		case R.id.radbtn_already_3:
			view_1.setBackgroundColor(getResources().getColor(R.color.gray));
			view_2.setBackgroundColor(getResources().getColor(R.color.gray));
			view_3.setBackgroundColor(getResources().getColor(R.color.gray));
			view_4.setBackgroundColor(getResources().getColor(R.color.red2));
			break;
		}
	}
	
	/**
	 * Null fields are skipped because only fragments already created can be hidden.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (joinRecordFragmentAll != null) {
			transaction.hide(joinRecordFragmentAll);
		}
		if (joinRecordFragmentDoing != null) {
			transaction.hide(joinRecordFragmentDoing);
		}
		if (joinRecordFragmentAlready != null) {
			transaction.hide(joinRecordFragmentAlready);
		}
		if (joinRecordFragmentZero != null) {
			transaction.hide(joinRecordFragmentZero);
		}
	}
	
	/**
	 * Purpose : reset Text View
	 */
	private void clear(){
		// All four are reset so that only the tab chosen afterwards ends up red2.
		radbtn_all_0.setTextColor(getResources().getColor(R.color.black));
		radbtn_doing_1.setTextColor(getResources().getColor(R.color.black));
		radbtn_already_2.setTextColor(getResources().getColor(R.color.black));
		radbtn_already_3.setTextColor(getResources().getColor(R.color.black));
	}

	

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标，0到3。
	 */
	private void setTabSelection(int index) {
		clear();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// An index outside 0–3 leaves every fragment hidden and every tab black, and the empty
		// transaction is still committed.
		switch (index) {
		case 0:
			// 当点击了全部tab时，改变文字颜色
			radbtn_all_0.setTextColor(getResources().getColor(R.color.red2));
			if (joinRecordFragmentAll == null) {
				// 如果JoinRecordFragmentAll为空，则创建一个并添加到界面上
				joinRecordFragmentAll = new JoinRecordFragmentAll();
				// Tag "0" is what onCreate looks up after recreation; the same holds for "1" to
				// "3" below.
				transaction.add(R.id.join_record_content, joinRecordFragmentAll, "0");
			} else {
				// 如果JoinRecordFragmentAll已存在，则将其重新显示
				transaction.show(joinRecordFragmentAll);
			}
			break;
		case 1:
			// 当点击了正在进行的tab时，改变文字颜色
			radbtn_doing_1.setTextColor(getResources().getColor(R.color.red2));

			if (joinRecordFragmentDoing == null) {
				// 如果JoinRecordFragmentDoing为空，则创建一个并添加到界面上
				joinRecordFragmentDoing = new JoinRecordFragmentDoing();
				transaction.add(R.id.join_record_content, joinRecordFragmentDoing, "1");
			} else {
				// 如果JoinRecordFragmentDoing已存在，则将其重新显示
				transaction.show(joinRecordFragmentDoing);
			}

			break;
		case 2:
			// 当点击了已经完成的tab时，改变文字颜色
			radbtn_already_2.setTextColor(getResources().getColor(R.color.red2));
			if (joinRecordFragmentAlready == null) {
				// 如果JoinRecordFragmentAlready为空，则创建一个并添加到界面上
				joinRecordFragmentAlready = new JoinRecordFragmentAlready();
				transaction.add(R.id.join_record_content, joinRecordFragmentAlready, "2");
			} else {
				// 如果JoinRecordFragmentAlready 已存在，则将其重新显示
				transaction.show(joinRecordFragmentAlready);
			}
			break;
		case 3:
			// 当点击了第四个tab时，改变文字颜色
			radbtn_already_3.setTextColor(getResources().getColor(R.color.red2));
			if (joinRecordFragmentZero == null) {
				// 如果JoinRecordFragmentZero为空，则创建一个并添加到界面上
				joinRecordFragmentZero = new JoinRecordFragmentZero();
				transaction.add(R.id.join_record_content, joinRecordFragmentZero, "3");
			} else {
				// 如果JoinRecordFragmentZero 已存在，则将其重新显示
				transaction.show(joinRecordFragmentZero);
			}
			break;
		}
		// The commit is applied asynchronously, so the hide, show and add steps take effect once
		// the transaction runs on the main thread.
		transaction.commit();
	}

}
