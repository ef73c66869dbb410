/*
 * Shows a goods screen with four tabs, each a radio button with its own indicator strip and
 * fragment, and switches between them on tap. onCreate injects the views, sets the title bar's
 * visibility from the launching extras, then opens tab 0. A tap recolors the indicator strips in
 * toggleIndicator and swaps fragments in setTabSelection. setTabSelection uses the four fragment
 * fields as shared state: it creates each fragment once, on first selection, and afterwards only
 * hides and shows it, so a tab's fragment is not rebuilt when the user returns to it.
 */
package cn.prilatec.kuxi.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.fragment.GoodsFragmentCammer;
import cn.prilatec.kuxi.fragment.GoodsFragmentComputer;
import cn.prilatec.kuxi.fragment.GoodsFragmentOther;
import cn.prilatec.kuxi.fragment.GoodsFragmentPhone;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@SuppressLint("ResourceAsColor")
public class GoodsActivity extends FragmentActivity {
	
	@ViewInject(R.id.goods_radio_button_group)
	private RadioGroup goods_radio_button_group;
	
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	
	@ViewInject(R.id.bt_phone_o)
	private RadioButton bt_phone_o;
	
	@ViewInject(R.id.bt_computer_1)
	private RadioButton bt_computer_1;
	
	@ViewInject(R.id.bt_cammer_2)
	private RadioButton bt_cammer_2;
	
	@ViewInject(R.id.bt_orther_3)
	private RadioButton bt_orther_3;
	
	@ViewInject(R.id.view_indicator_phone)
	private View view_indicator_phone;
	
	@ViewInject(R.id.view_indicator_computer)
	private View view_indicator_computer;
	
	@ViewInject(R.id.view_indicator_cammer)
	private View view_indicator_cammer;
	
	@ViewInject(R.id.view_indicator_orther)
	private View view_indicator_orther;
	
	@ViewInject(R.id.ll)
	private LinearLayout mll;
	
	/**
	 * Each field stays null until its tab is first selected and then keeps that instance;
	 * hideFragments and setTabSelection both rely on null meaning "never added".
	 */
	private GoodsFragmentPhone goodsFragmentPhone;
	private GoodsFragmentComputer goodsFragmentComputer;
	private GoodsFragmentCammer goodsFragmentCammer;
	private GoodsFragmentOther goodsFragmentOther;
	private FragmentManager fragmentManager;
	/**
	 * Holds the "flag" extra; only the value "首页" makes the title bar visible.
	 */
	String flag =null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods);
		ViewUtils.inject(this);
		
		Bundle bundle = getIntent().getExtras();
		
		// No extras hides the title bar, and extras whose flag is "首页" show it. Extras with any
		// other flag leave the visibility declared in the layout.
		if (bundle!=null && bundle.size()>0) {
			
			flag = bundle.getString("flag");
			
			if (flag!=null && flag.equals("首页")) {
				ll_title.setVisibility(View.VISIBLE);
				
			}
		}else{
			ll_title.setVisibility(View.GONE);
		}

		// Must be assigned before the first setTabSelection, which begins its transaction on this
		// manager.
		fragmentManager = getFragmentManager();
		// toggleIndicator is not called here, so the indicator strips keep their layout colors
		// until the first tab tap.
		setTabSelection(0);

	}

	@OnClick({R.id.bt_phone_o,R.id.bt_computer_1,R.id.bt_cammer_2,
			R.id.bt_orther_3,
		R.id.rl_back})
	public void OnClick(View v) {
		
		// For tab buttons, the strip is recolored first and the fragment swapped second; rl_back
		// just closes this activity.
		int id = v.getId();
	
		switch (id) {
		
		case R.id.bt_phone_o:
			
			toggleIndicator(R.id.bt_phone_o);
			setTabSelection(0);

			break;

		case R.id.bt_computer_1:
			
			toggleIndicator(R.id.bt_computer_1);
			setTabSelection(1);
			
			break;
			
		case R.id.bt_cammer_2:
			toggleIndicator(R.id.bt_cammer_2);
			setTabSelection(2);
			
			break;
			
		case R.id.bt_orther_3:
			toggleIndicator(R.id.bt_orther_3);
			setTabSelection(3);
			
			break;
			
		case R.id.rl_back:
			
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Paints the strip under the tapped button red2 and the other three gray; an id that is not
	 * one of the four buttons changes nothing.
	 */
	private void toggleIndicator(int id) {

		switch (id) {
		case R.id.bt_phone_o:

			view_indicator_phone.setBackgroundColor(getResources().getColor(R.color.red2));
			view_indicator_computer.setBackgroundColor(getResources().getColor(R.color.gray));
			view_indicator_cammer.setBackgroundColor(getResources().getColor(R.color.gray));
			view_indicator_orther.setBackgroundColor(getResources().getColor(R.color.gray));
			
			break;

		case R.id.bt_computer_1:
			
			view_indicator_phone.setBackgroundColor(getResources().getColor(R.color.gray));
			view_indicator_computer.setBackgroundColor(getResources().getColor(R.color.red2));
			view_indicator_cammer.setBackgroundColor(getResources().getColor(R.color.gray));
			view_indicator_orther.setBackgroundColor(getResources().getColor(R.color.gray));
			
			break;
			
		case R.id.bt_cammer_2:
			view_indicator_phone.setBackgroundColor(getResources().getColor(R.color.gray));
			view_indicator_computer.setBackgroundColor(getResources().getColor(R.color.gray));
			view_indicator_cammer.setBackgroundColor(getResources().getColor(R.color.red2));
			view_indicator_orther.setBackgroundColor(getResources().getColor(R.color.gray));
			
			break;
			
		case R.id.bt_orther_3:
			view_indicator_phone.setBackgroundColor(getResources().getColor(R.color.gray));
			view_indicator_computer.setBackgroundColor(getResources().getColor(R.color.gray));
			view_indicator_cammer.setBackgroundColor(getResources().getColor(R.color.gray));
			view_indicator_orther.setBackgroundColor(getResources().getColor(R.color.red2));
			
			break;

		default:
			break;
		}

	}


	/**
	 * Null checks skip tabs never opened, so only fragments already added are hidden.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (goodsFragmentPhone != null) {
			transaction.hide(goodsFragmentPhone);
		}
		if (goodsFragmentComputer != null) {
			transaction.hide(goodsFragmentComputer);
		}
		if (goodsFragmentCammer != null) {
			transaction.hide(goodsFragmentCammer);
		}
		if (goodsFragmentOther != null) {
			transaction.hide(goodsFragmentOther);
		}
	}
	
    /**
     * Resets all four labels to black so that setTabSelection can then turn exactly one of them
     * red2.
     */
    private void clear() {
    	
      bt_phone_o.setTextColor(getResources().getColor(R.color.black));
      bt_computer_1.setTextColor(getResources().getColor(R.color.black));
      bt_cammer_2.setTextColor(getResources().getColor(R.color.black));
      bt_orther_3.setTextColor(getResources().getColor(R.color.black));

	}

	/**
	 * Example: tapping tab 1 for the first time while tab 0 is shown hides the phone fragment and
	 * adds a new computer fragment. Tapping tab 0 again hides both and shows the existing phone
	 * fragment with its state kept. An index outside 0–3 leaves every label black and every
	 * fragment hidden.
	 */
	private void setTabSelection(int index) {
		clear();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			bt_phone_o.setTextColor(getResources().getColor(R.color.red2));

			if (goodsFragmentPhone == null) {

				goodsFragmentPhone = new GoodsFragmentPhone();
				transaction.add(R.id.content, goodsFragmentPhone);

			} else {

				transaction.show(goodsFragmentPhone);
			}
			break;

		case 1:
			bt_computer_1.setTextColor(getResources().getColor(R.color.red2));

			if (goodsFragmentComputer == null) {

				goodsFragmentComputer = new GoodsFragmentComputer();
				transaction.add(R.id.content, goodsFragmentComputer);
			} else {
				transaction.show(goodsFragmentComputer);

			}
			break;
		case 2:
			bt_cammer_2.setTextColor(getResources().getColor(R.color.red2));
			if (goodsFragmentCammer == null) {

				goodsFragmentCammer = new GoodsFragmentCammer();
				transaction.add(R.id.content, goodsFragmentCammer);
			} else {
				transaction.show(goodsFragmentCammer);
			}
			break;
		case 3:
			bt_orther_3.setTextColor(getResources().getColor(R.color.red2));
			if (goodsFragmentOther == null) {

				goodsFragmentOther = new GoodsFragmentOther();
				transaction.add(R.id.content, goodsFragmentOther);
			} else {
				transaction.show(goodsFragmentOther);
			}
			break;
		}
		// The hides and the add or show are applied together in this single commit.
		transaction.commit();
	}

}
