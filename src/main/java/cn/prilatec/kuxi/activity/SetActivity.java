/*
 * Settings screen whose rows open help pages or the about page, or log the user out. Three rows
 * open HelpDetailsActivity with a fixed "id" extra ("1", "3" or "2"). Logout first checks the
 * HAS_LOGGED preference and waits 800 ms behind a progress dialog. It then, on the main thread,
 * clears cookies, resets UserActivity's static views and the stored login fields, and returns to
 * HomeActivity.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.view.View;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.request.CookieManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.request.extension.cache.DiskCacheManager;
import com.xdroid.utils.UIKit;

import java.util.Timer;
import java.util.TimerTask;

public class SetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("设置", true);
		setContentView(R.layout.activity_set);
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.rl_set_next_my, R.id.rl_set_next_help,
		R.id.rl_set_next_service, R.id.rl_set_next_update,
		R.id.rl_set_next_exit, }) 
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.rl_set_next_my:
			Bundle bundle = new Bundle();
			bundle.putString("id", "1");
			openActivity(HelpDetailsActivity.class,bundle);
			break;
		case R.id.rl_set_next_help:
			Bundle bundle3 = new Bundle();
			bundle3.putString("id", "3");
			openActivity(HelpDetailsActivity.class,bundle3);
			break;
		case R.id.rl_set_next_service:
			Bundle bundle2 = new Bundle();
			bundle2.putString("id", "2");
			openActivity(HelpDetailsActivity.class,bundle2);
			break;
		case R.id.rl_set_next_update:
			openActivity(AboutActivity.class);
			break;
		case R.id.rl_set_next_exit:
			// The default is false, so with no stored flag the user counts as logged out and only
			// the toast is shown.
			boolean hasLogged = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,false);
			if(hasLogged){
				showProgressDialog("退出登录……");
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Cancelling inside run ends the Timer thread after this single execution.
						timer.cancel();// 只执行一次，结束定时器线程
						// The logout work touches views, so it is posted to the main thread
						// instead of running on the Timer thread.
						UIKit.runOnMainThreadAsync(new Runnable() {
							@Override
							public void run() {				
								CookieManager.getInstance().clearCookies();
								// These are static views on UserActivity, set back to the
								// logged-out look: login button shown, info block hidden, default
								// picture.
								UserActivity.btn_login.setVisibility(View.VISIBLE);
								UserActivity.rl_info.setVisibility(View.GONE);
								UserActivity.imag_user_pic.setImageResource(R.drawable.ic_launcher);
								new DiskCacheManager<>(context).removeData("cookie");
								PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false);
								PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERNAME, "");
								PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERPHOTO, "");
								dismissProgressDialog();
								// HomeActivity is opened before this screen finishes, so the user
								// lands there with the cleared state.
								openActivity(HomeActivity.class);
								finish();
							}
						});
					}
				}, 800);
			}else {
				ToastUtils.show(context, "您未登陆");
			}
			break;
		default:
			break;
		}
	}
}
