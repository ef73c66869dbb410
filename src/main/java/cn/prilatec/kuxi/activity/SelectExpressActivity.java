/*
 * Shows the express-details screen: it sets a titled bar, inflates its layout and runs view
 * injection, with no further logic.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;

import cn.prilatec.kuxi.R;

import com.lidroid.xutils.ViewUtils;

public class SelectExpressActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("快递详情", true);
		setContentView(R.layout.activity_select_express);
		ViewUtils.inject(this);
	}
}
