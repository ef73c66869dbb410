/*
 * Displays the service agreement layout under a title bar titled "服务协议", and does nothing else.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;

import cn.prilatec.kuxi.R;

public class ServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("服务协议", true);
		setContentView(R.layout.activity_service);
	}
}
