/*
 * Robolectric UI tests that drive real activities by typing and clicking. They then assert toasts,
 * which screen a click would start, and visible text. The server object's fields decide what the
 * backend answers. Helpers such as stays and opens check a click's outcome without starting the
 * next screen, so one activity can be clicked repeatedly.
 */
package cn.prilatec.kuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import cn.prilatec.kuxi.activity.*;
import cn.prilatec.kuxi.contants.SPConstants;

import com.xdroid.common.utils.PreferenceHelper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Register, log in, reset a forgotten password, profile, the gated 我的 rows, settings and the update check. */
public class AccountTest extends AppTest {

	/** Clicks, waits for the toast, and checks that the screen started nothing. */
	private static void stays(Activity a, int id, String toast) {
		click(a, id);
		waitToast(toast);
		assertNull(nextStarted());
	}

	/** Clicks and returns the class name of the screen that click started, without starting it. */
	private static String opens(Activity a, int id) {
		click(a, id);
		Intent[] i = new Intent[1];
		// The one-element array lets the lambda pass the started Intent out, because a lambda can
		// only capture effectively final locals.
		waitFor(() -> (i[0] = nextStarted()) != null);
		return i[0].getComponent().getClassName();
	}

	/** The 我的 tab's screen, started on its own. */
	private static UserActivity mine() {
		return start(UserActivity.class, new Intent());
	}

	private static boolean logged() {
		// Reads the HAS_LOGGED flag from shared preferences and returns false when it was never
		// written.
		return PreferenceHelper.readBoolean(RuntimeEnvironment.getApplication(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false);
	}

	/** Touches the blank bottom of the screen's root area, while nothing holds the focus. */
	private static void touchRoot(Activity a) {
		android.view.View root = a.findViewById(R.id.llRoot);
		// The down event is at x 1 and one pixel above the root's bottom. assertFalse requires
		// that no view under that point consumes it.
		assertFalse(root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, root.getHeight() - 1, 0)));
	}

	private static LoginActivity login(LoginActivity l, String phone, String pwd) {
		type(l, R.id.et_user_name, phone);
		type(l, R.id.et_user_pwd, pwd);
		click(l, R.id.button_login);
		return l;
	}

	/**
	 * Walks the whole sign-up path from the 我的 screen. Each bad input must give its own toast and
	 * open no screen: an empty phone, a short number, an already registered number, and a wrong
	 * code. Then a fresh number passes.
	 */
	@Test
	public void register() {
		click(mine(), R.id.tv_login);
		click(next(LoginActivity.class), R.id.tv_registered);
		RegisteredActivity r = next(RegisteredActivity.class);
		touchRoot(r);
		stays(r, R.id.tv_get_verification_code, "手机号不能为空");
		// Seven digits fail the phone check on btn_next before any code is requested.
		type(r, R.id.edt_iput_phone_number, "1390000");
		stays(r, R.id.btn_next, "请输入合法的手机号");
		type(r, R.id.edt_iput_phone_number, "13800000001");
		stays(r, R.id.tv_get_verification_code, "该手机号已注册");
		type(r, R.id.edt_iput_phone_number, "13900000009");
		stays(r, R.id.tv_get_verification_code, "验证码已发送");
		// Once a code has been sent, the code button stops being clickable and the code field
		// becomes clickable.
		assertFalse(r.findViewById(R.id.tv_get_verification_code).isClickable());
		assertTrue(r.findViewById(R.id.et_inpu_verification_code).isClickable());
		type(r, R.id.et_inpu_verification_code, "x");
		stays(r, R.id.btn_next, "验证码错误");
		// After "x" was rejected, the value from server.lastSalt for this number is the one that
		// passes.
		type(r, R.id.et_inpu_verification_code, server.lastSalt("13900000009", "1"));
		click(r, R.id.btn_next);
		RegisteredTwoActivity two = next(RegisteredTwoActivity.class);
		touchRoot(two);
		type(two, R.id.edt_set_pwd, "secret1");
		type(two, R.id.edt_set_secound_pwd, "secret2");
		// The password mismatch is checked before the agreement box, so these two toasts appear in
		// this order.
		stays(two, R.id.btn_submit, "两次输入的密码不相同");
		type(two, R.id.edt_set_secound_pwd, "secret1");
		stays(two, R.id.btn_submit, "需要同意相关协议！");
		click(two, R.id.cbox_accept_kuxi);
		click(two, R.id.btn_submit);
		// Registration ends on HomeActivity. On the 我的 tab, the new account shows a nickname built
		// from the last four digits, 0009, and zero coins.
		Activity user = tab(next(HomeActivity.class), "我的");
		assertEquals("注册成功", toast());
		waitText(user, "昵称：用户0009\n手机号：13900000009\n酷币：0");
	}

	/**
	 * With remember-password checked, the login must go over TLS. A later LoginActivity must
	 * prefill the saved phone and password, and a rejected password change must leave the saved
	 * password as it was.
	 */
	@Test
	public void logInRemembersPassword() {
		LoginActivity l = start(LoginActivity.class, new Intent());
		click(l, R.id.checkBox_remember_pwd);
		login(l, "13800000002", "123456");
		Activity user = tab(next(HomeActivity.class), "我的");
		assertEquals("登录成功", toast());
		assertTrue(server.loginOverTls);
		waitText(user, "昵称：小红");
		assertTrue(has(start(LoginActivity.class, new Intent()), "13800000002\n123456\n"));
		PasswordSet ps = start(PasswordSet.class, new Intent());
		type(ps, R.id.edt_old_pwd, "654321");
		type(ps, R.id.edt_new_pwd, "abcdef");
		type(ps, R.id.edt_again_pwd, "abcdef");
		clickText(ps, "完成");
		waitToast("原密码不正确");
		assertTrue(has(start(LoginActivity.class, new Intent()), "13800000002\n123456\n"));
	}

	/**
	 * A wrong password must not set the logged-in flag. The 我的 screen then keeps its sign-in
	 * prompt, and its gated rows lead to LoginActivity.
	 */
	@Test
	public void wrongPasswordStaysLoggedOut() {
		LoginActivity l = login(start(LoginActivity.class, new Intent()), "13800000002", "654321");
		waitToast("密码错误");
		assertFalse(logged());
		UserActivity user = mine();
		assertTrue(has(user, "登录/注册"));
		assertEquals(LoginActivity.class.getName(), opens(user, R.id.rl_join_record));
	}

	/**
	 * A reset needs the value from server.lastSalt with "2". After the reset the old password is
	 * refused and the new one logs in.
	 */
	@Test
	public void resetForgottenPassword() {
		click(start(LoginActivity.class, new Intent()), R.id.tv_forget_pwd);
		ForgetPasswordActivity f = next(ForgetPasswordActivity.class);
		type(f, R.id.et_inpu_user_phone, "13800000003");
		stays(f, R.id.tv_get_forget_verification_code, "验证码已发送");
		type(f, R.id.edt_set_password, "newpass");
		type(f, R.id.edt_input_again_password, "newpass");
		// Both password fields are filled, so the code is the only missing input that the submit
		// button reports.
		stays(f, R.id.btn_submit_and_login, "请输入验证码");
		type(f, R.id.et_inpu_verification_code, server.lastSalt("13800000003", "2"));
		click(f, R.id.btn_submit_and_login);
		LoginActivity l = next(LoginActivity.class);
		assertEquals("密码重置成功", toast());
		login(l, "13800000003", "123456");
		waitToast("密码错误");
		login(l, "13800000003", "newpass");
		next(HomeActivity.class);
		assertEquals("登录成功", toast());
	}

	/**
	 * Starts logged in through signedIn("1"). It then edits the nickname, the password and the
	 * phone from one UserInfoActivity, which stays open across all three sub-screens.
	 */
	@Test
	public void profile() {
		signedIn("1");
		UserActivity user = mine();
		waitText(user, "昵称：小明");
		click(user, R.id.tl_user_data);
		UserInfoActivity info = next(UserInfoActivity.class);
		assertTrue(has(info, "小明\n手机号：13800000001"));
		type(info, R.id.et_user_name, "大明");
		click(info, R.id.btn_save);
		waitToast("修改成功");
		// A fresh UserActivity shows that the new nickname was stored, not only displayed on the
		// edit screen.
		UserActivity again = mine();
		waitText(again, "昵称：大明");

		click(info, R.id.rl_set_password);
		PasswordSet ps = next(PasswordSet.class);
		type(ps, R.id.edt_old_pwd, "654321");
		type(ps, R.id.edt_new_pwd, "abcdef");
		type(ps, R.id.edt_again_pwd, "abcdef");
		clickText(ps, "完成");
		waitToast("原密码不正确");
		type(ps, R.id.edt_old_pwd, "123456");
		clickText(ps, "完成");
		// A successful change finishes PasswordSet, and the toast is checked only after that.
		waitFor(ps::isFinishing);
		assertEquals("更新成功", toast());

		click(info, R.id.rl_set_phone);
		SetNumActivity sn = next(SetNumActivity.class);
		type(sn, R.id.et_new_num, "13900000077");
		stays(sn, R.id.tv_new_get_code, "验证码已发送");
		type(sn, R.id.ed_new_code, server.lastSalt("13900000077", "1"));
		clickText(sn, "完成");
		waitFor(sn::isFinishing);
		// receiveResult passes SetNumActivity's result code and Intent to UserInfoActivity,
		// because the two screens were started separately.
		shadowOf(info).receiveResult(sn.getIntent(), shadowOf(sn).getResultCode(), shadowOf(sn).getResultIntent());
		assertTrue(has(info, "手机号：13900000077"));
		// Logging in with the new number and the changed password abcdef shows that both edits
		// reached the server.
		login(start(LoginActivity.class, new Intent()), "13900000077", "abcdef");
		next(HomeActivity.class);
		assertEquals("登录成功", toast());
	}

	@Test
	public void gatedRows() {
		// rows and screens share the same index order: once logged in, row i must open screens[i].
		int[] rows = { R.id.rl_join_record, R.id.rl_win_record, R.id.rl_recharge, R.id.rl_select, R.id.tl_user_data };
		UserActivity user = mine();
		// While logged out, each of the five rows opens LoginActivity and shows the login-needed
		// toast.
		for (int row : rows) {
			assertEquals(LoginActivity.class.getName(), opens(user, row));
			waitToast("登录后可查看信息……");
		}
		signedIn("1");
		UserActivity in = mine();
		Class<?>[] screens = { JoinRecordActivity.class, WinningRecordActivity.class, RechargeRecordActivity.class, ExpressActivity.class, UserInfoActivity.class };
		for (int i = 0; i < rows.length; i++) assertEquals(screens[i].getName(), opens(in, rows[i]));
	}

	@Test
	public void settings() {
		signedIn("1");
		click(mine(), R.id.tv_set);
		SetActivity set = next(SetActivity.class);
		int[] rows = { R.id.rl_set_next_my, R.id.rl_set_next_service, R.id.rl_set_next_help };
		String[] texts = { "酷夕一元购", "用户注册即表示同意", "如有问题请在帮助中心" };
		// Each of the three rows opens HelpDetailsActivity, which must show texts[i] for the same
		// index.
		for (int i = 0; i < 3; i++) {
			click(set, rows[i]);
			HelpDetailsActivity h = next(HelpDetailsActivity.class);
			waitText(h, texts[i]);
		}
		// The update row opens AboutActivity, and here its check must report that the app is
		// current.
		click(set, R.id.rl_set_next_update);
		click(next(AboutActivity.class), R.id.btn_check_new_v);
		waitToast("当前已是最新版本");

		// Logging out shows a ProgressDialog, then returns to HomeActivity with the flag cleared
		// and no nickname on the 我的 tab.
		click(set, R.id.rl_set_next_exit);
		assertEquals("退出登录……", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		Activity user = tab(next(HomeActivity.class), "我的");
		assertFalse(logged());
		assertTrue(has(user, "登录/注册"));
		assertFalse(has(user, "昵称"));
		// On a fresh SetActivity, a second logout only shows the not-logged-in toast.
		stays(start(SetActivity.class, new Intent()), R.id.rl_set_next_exit, "您未登陆");
	}

	/**
	 * Waits until an AlertDialog other than old is the latest one, so each call gets a newly shown
	 * dialog. It then checks that the dialog is the update dialog.
	 */
	private static AlertDialog dialog(AlertDialog old) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新", shadowOf(d).getTitle());
		return d;
	}

	@Test
	public void updateCheck() throws Exception {
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, false);
		// newestVersionCode 2 makes both AboutActivity and SplashActivity show the update dialog.
		server.newestVersionCode = 2;
		AboutActivity about = start(AboutActivity.class, new Intent());
		click(about, R.id.btn_check_new_v);
		AlertDialog d = dialog(null);
		// Cancelling the dialog on AboutActivity must leave that screen open. Its negative button
		// instead moves on to HomeActivity.
		d.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isFinishing());
		click(about, R.id.btn_check_new_v);
		d = dialog(d);
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		next(HomeActivity.class);
		start(SplashActivity.class, new Intent());
		d = dialog(d);
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		next(HomeActivity.class);

		// A 20000-byte temp file serves as server.apkFile, and storage is set as mounted. The
		// positive button then downloads and ends with the download-failed toast, yet the app
		// still continues to HomeActivity.
		Path apk = Files.createTempFile("kuxi", ".apk");
		Files.write(apk, new byte[20000]);
		server.apkFile = apk.toString();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(SplashActivity.class, new Intent());
		d = dialog(d);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("下载失败!");
		next(HomeActivity.class);

		// toUpdate 1 makes the update mandatory. The negative button only shows the must-update
		// toast, the dialog appears again, and no screen is started.
		server.toUpdate = 1;
		SplashActivity s = start(SplashActivity.class, new Intent());
		d = dialog(d);
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitToast("此版本必须更新!");
		AlertDialog again = dialog(d);
		assertTrue(again.isShowing());
		assertNull(nextStarted());

		// A failed mandatory download still shows 100% both as text and in pb_update. The dialog
		// then comes back instead of the app moving on.
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("下载失败!");
		assertTrue(has(s, "100%"));
		assertEquals(100, ((android.widget.ProgressBar) s.findViewById(R.id.pb_update)).getProgress());
		assertTrue(dialog(again).isShowing());
		assertNull(nextStarted());

		// With the server stopped, the splash screen shows a network-error toast and still goes to
		// HomeActivity.
		server.stop();
		start(SplashActivity.class, new Intent());
		next(HomeActivity.class);
		assertEquals("网络异常！", toast());
	}
}
