/*
 * Robolectric tests for parts of the app that no other flow reaches: the uncaught-exception
 * handler, HomeActivity's handling of the push service, and screens that nothing in the app opens.
 * Each test uses AppTest's helpers and its backend server: start opens a screen, next picks up the
 * screen that it started, and the wait helpers poll until a text or condition appears. A test that
 * stops the server starts it again at the end, so later tests find a running backend.
 */
package cn.prilatec.kuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.prilatec.kuxi.activity.AlreadyJoinrecordActivity;
import cn.prilatec.kuxi.activity.HelpCenterActivity;
import cn.prilatec.kuxi.activity.HelpDetailsActivity;
import cn.prilatec.kuxi.activity.HomeActivity;
import cn.prilatec.kuxi.activity.Joinrecord;
import cn.prilatec.kuxi.activity.SelectExpressActivity;
import cn.prilatec.kuxi.activity.ServiceActivity;
import cn.prilatec.kuxi.service.JPushService;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The crash handler, the push service and the screens nothing in the app starts. */
public class PartsTest extends AppTest {

	@Test
	public void crashWritesLogShowsToastAndClosesTopScreen() throws Exception {
		// Mounted storage means the handler could choose shared storage, so the later check that
		// nothing was written there means something.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app never asks for the phone-state permission at run time, so a phone refuses the ids
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Application.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// A screen is on top when the crash happens; the handler must finish it, which is checked
		// at the end.
		ServiceActivity top = start(ServiceActivity.class, new Intent());
		// Robolectric's killProcess only records the pid, so the handler can run on the test thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "kuxi/CrashLog").exists()); // other apps read shared storage
		// listFiles returns null if the directory was never made, so a missing log fails at
		// logs[0] rather than at an assertion; only the first file is read.
		File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kuxi/CrashLog").listFiles();
		String log = new String(Files.readAllBytes(logs[0].toPath()), "utf-8");
		// The log must hold the exception and its message, the crash time field and the version
		// field; the whole log is the assertion message, so a failure shows what was written.
		assertTrue(log, log.contains("IllegalStateException: boom") && log.contains("crashTime=") && log.contains("versionName=1.0"));
		waitToast("程序运行异常,即将退回上一界面！");
		assertTrue(top.isFinishing());
		// The handler ends by killing its own pid, and the shadow's record proves that this last
		// step ran.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void homeStopsRunningPushServiceAndStartsItAgainWhenDestroyed() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// No service is registered as running yet, so this first HomeActivity must stop nothing.
		assertEquals(null, shadowOf(app).getNextStoppedService());
		home.destroy();
		// Destroying home starts a service; resolving that intent through the package manager
		// proves the manifest declares it.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(app.getPackageManager().resolveService(started, 0));
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = started.getComponent();
		// The started service is registered as running in the shadow ActivityManager, so the next
		// HomeActivity finds it.
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		Robolectric.buildActivity(HomeActivity.class).setup();
		// The second HomeActivity now sees the service running and stops it, and the stopped
		// component must be JPushService.
		assertEquals(new ComponentName(app, JPushService.class), shadowOf(app).getNextStoppedService().getComponent());
	}

	@Test
	public void helpCenterListsArticlesAndARowOpensItsText() {
		HelpCenterActivity help = start(HelpCenterActivity.class, new Intent());
		waitText(help, "如何参与？");
		((ListView) help.findViewById(R.id.listView_help)).getChildAt(3).performClick();
		HelpDetailsActivity details = next(HelpDetailsActivity.class);
		waitText(details, "选择商品，购买份数");
	}

	@Test
	public void agreementAndExpressScreensShowTheirTitles() {
		// The expected text spans two lines, so the title and the heading must appear one right
		// after the other.
		assertTrue(has(start(ServiceActivity.class, new Intent()), "服务协议\n酷喜乐购服务协议"));
		assertTrue(has(start(SelectExpressActivity.class, new Intent()), "快递详情"));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void joinrecordListsThatUsersHistory() {
		// The tall h2000dp screen lets the whole history fit, so loading goes on until the end
		// footer shows.
		Joinrecord rec = start(Joinrecord.class, new Intent().putExtra("userId", "2"));
		String t = waitText(rec, "已加载全部");
		// The user's history must show a participation count and a lost period with its count, and
		// no row marked as a win.
		assertTrue(t, t.contains("本期参与：3次") && t.contains("未中奖\n揭晓时间：2025-01-01 00:51:00\n参与：5次") && !t.contains("中奖(幸运号"));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void alreadyJoinrecordLoadsAndGoTopRefreshesWithoutDoubling() {
		AlreadyJoinrecordActivity rec = start(AlreadyJoinrecordActivity.class, new Intent().putExtra("win_id", "2"));
		// The list carries header and footer views, so its adapter is a HeaderViewListAdapter; the
		// wrapped adapter counts only the data rows.
		Adapter rows = ((HeaderViewListAdapter) ((ListView) rec.findViewById(R.id.list_goods)).getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() > 0);
		int n = rows.getCount();
		// A one-element array lets the anonymous observer set a flag that the lambda below reads.
		boolean[] cleared = new boolean[1];
		rows.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// The flag only turns on and stays on once any change leaves the list empty, so
				// the wait below proves the refresh cleared the rows before refilling them.
				cleared[0] |= rows.getCount() == 0;
			}
		});
		click(rec, R.id.btn_gotop);
		// After go-top the rows must have been cleared and then refilled to the same count n; if
		// the old rows stayed, the count would reach 2n and the wait would never end.
		waitFor(() -> cleared[0] && rows.getCount() == n);
		assertTrue(has(rec, "本期参与：3次"));
	}

	@Test
	public void alreadyJoinrecordWithBackendDownStopsRefreshing() {
		// With the backend down, the refresh indicator must appear and then go away instead of
		// spinning forever.
		server.stop();
		AlreadyJoinrecordActivity rec = start(AlreadyJoinrecordActivity.class, new Intent().putExtra("win_id", "2"));
		waitText(rec, "正在刷新");
		waitFor(() -> !has(rec, "正在刷新"));
		// Restarted so that later tests find a running backend.
		startServer();
	}
}
