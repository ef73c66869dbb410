package cn.prilatec.kuxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.prilatec.kuxi.contants.SPConstants;
import com.xdroid.common.utils.PreferenceHelper;
import server.ShopServer;

/** Runs the app in Robolectric against the backend stand-in, which the JVM proxy setting points the app at. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalActivityManager.class, ShadowLocalActivityManager.RealTabHost.class,
		ShadowLocalActivityManager.RealTabSpec.class, ShadowLocalActivityManager.RealTabActivity.class,
		ShadowLocalActivityManager.RealActivityGroup.class})
public abstract class AppTest {
	protected ShopServer server;

	@Before
	public void startServer() {
		server = ShopServer.start(Integer.getInteger("server.port", 18089));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (advancing its clock) until the condition holds; replies arrive from other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		throw new AssertionError("timed out");
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Waits until some screen starts another, then starts that one. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		org.junit.Assert.assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return start(expected, started[0]);
	}

	protected static void click(Activity a, int id) {
		waitFor(() -> a.findViewById(id) != null);
		a.findViewById(id).performClick();
	}

	/** Clicks the shown view whose text is the given one (buttons and rows built in code have no id). */
	protected static void clickText(Activity a, String label) {
		View[] found = new View[1];
		waitFor(() -> (found[0] = find(a.getWindow().getDecorView(), label)) != null);
		found[0].performClick();
	}

	private static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), label);
			if (f != null) return f;
		}
		return null;
	}

	/** Leaves the app signed in as a seeded user, as a successful login does (USERID and HAS_LOGGED). */
	protected static void signedIn(String userId) {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceHelper.write(app, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, userId);
		PreferenceHelper.write(app, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, true);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of every shown TextView under the view, one per line. */
	protected static String text(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	protected static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}
}
