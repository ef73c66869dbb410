/*
 * Base class for Robolectric end-to-end tests of the app's screens. Before each test it starts a
 * fresh ShopServer, and after the test it stops that server. Tests drive activities through
 * helpers that start screens, click views found by id or by text, type, search, pull to refresh,
 * and read back the shown text or toasts. Backend replies arrive on other threads, so every wait
 * goes through waitFor, which alternately runs the main looper and sleeps. Started intents are
 * taken off the application's queue one at a time. post and buy reach the backend directly, to set
 * up or check state without the UI.
 */
package cn.prilatec.kuxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.prilatec.kuxi.activity.HomeActivity;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import com.xdroid.common.utils.PreferenceHelper;
import server.ShopServer;

/** Runs the app in Robolectric against the backend stand-in, which the JVM proxy setting points the app at. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalActivityManager.class, ShadowLocalActivityManager.RealTabHost.class,
		ShadowLocalActivityManager.RealTabSpec.class, ShadowLocalActivityManager.RealTabActivity.class,
		ShadowLocalActivityManager.RealActivityGroup.class})
public abstract class AppTest {
	// Replaced by each startServer call, so a test that stops the server and restarts it leaves
	// the new one here for stopServer.
	protected ShopServer server;

	@Before
	public void startServer() {
		// The port comes from the system property server.port, or 18089 when that property is
		// unset.
		server = ShopServer.start(Integer.getInteger("server.port", 18089));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (advancing its clock) until the condition holds; replies arrive from other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Each round advances the looper clock by 100 ms and runs the tasks that fall due, so
		// delayed tasks such as countdowns and polls fire. It then checks the condition and sleeps
		// 20 ms of real time so other threads can post. Across 1000 rounds that is at least 20 s
		// of real time and 100 s of looper time before the wait fails.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			// The interrupt is rethrown unchecked, so callers and lambdas need no throws clause.
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		throw new AssertionError("timed out");
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Sets the component on the caller's own intent object, then runs the create, start and
		// resume steps through setup() and returns the live activity.
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Waits until some screen starts another, then starts that one. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) {
		// The one-element array lets the lambda keep the intent it took. The intent is removed
		// from the queue while the condition is tested, so a wrong screen is not retried; it fails
		// the assertion below instead.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		org.junit.Assert.assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return start(expected, started[0]);
	}

	/** Waits for the screen of the class to be started, starts it and returns the named extra it was given. */
	protected static String started(Class<? extends Activity> c, String extra) {
		// The extra is read from the intent the earlier screen built, because start only sets the
		// class on it.
		return next(c).getIntent().getStringExtra(extra);
	}

	/** Leaves the screen 3 s after it started, while its payment check polls, and waits out the check's 30 s countdown. */
	protected static void leaveWhilePolling(ActivityController<?> c) throws InterruptedException {
		long t = System.currentTimeMillis();
		// While 3 s of real time pass, waitFor keeps advancing the looper, so the screen's polling
		// runs a while before it is paused, stopped and destroyed.
		waitFor(() -> System.currentTimeMillis() - t > 3000);
		c.pause().stop().destroy();
		// From here on, idle() runs only the tasks already due and does not advance the looper
		// clock, so this stretch is timed by the real clock measured from t.
		while (System.currentTimeMillis() - t < 34000) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Takes the next start some screen asked for off the queue (null if none). */
	protected static Intent nextStarted() {
		// getNextStartedActivity removes the intent it returns, so each start is seen only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		// The view may be inflated only after a reply arrives, so the click waits for it.
		waitFor(() -> a.findViewById(id) != null);
		a.findViewById(id).performClick();
	}

	/** Clicks the shown view whose text is the given one (buttons and rows built in code have no id). */
	protected static void clickText(Activity a, String label) {
		// contentEquals requires the whole text to match; clickRow matches a part. The first
		// visible match in depth-first order is the one clicked.
		waitShown(a, v -> v instanceof TextView && label.contentEquals(((TextView) v).getText())).performClick();
	}

	/** Clicks the row (the nearest view listening for clicks) of the shown text that contains part. */
	protected static void clickRow(Activity a, String part) {
		View v = waitShown(a, x -> x instanceof TextView && ((TextView) x).getText().toString().contains(part));
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	private static View waitShown(Activity a, Predicate<View> p) {
		View[] found = new View[1];
		// The search starts again from the decor view on every round, so views added after the
		// wait began are still found.
		waitFor(() -> (found[0] = find(a.getWindow().getDecorView(), p)) != null);
		return found[0];
	}

	private static View find(View v, Predicate<View> p) {
		// A view that is not VISIBLE prunes its whole subtree, so the views of hidden tabs are
		// never matched.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (p.test(v)) return v;
		// Children are searched in index order and the first hit is returned.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null) return f;
		}
		return null;
	}

	/** The shown view with the id (tabs hold several views with the same id). */
	protected static View shown(Activity a, int id) {
		// findViewById could return a hidden duplicate; this skips them. It returns null at once
		// when no shown view has the id, without waiting.
		return find(a.getWindow().getDecorView(), x -> x.getId() == id);
	}

	/** Clicks the tab's label on the home screen and returns the screen that tab shows. */
	protected static Activity tab(HomeActivity home, String label) {
		clickText(home, label);
		// There is no wait after the click; the result is whatever the home screen reports as
		// current immediately afterwards.
		return home.getCurrentActivity();
	}

	/** Types the text into the screen's view with the id. */
	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Types the keyword into the search box and presses the keyboard's search key. */
	protected static void search(Activity s, String keyword) {
		EditText e = s.findViewById(R.id.editext_keywords);
		shadowOf(s).setCurrentFocus(e); // the typing user's focus; Robolectric keeps it apart
		e.setText(keyword);
		// The search is triggered by the editor action, not by the text change.
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Pulls the shown list down by a finger drag and lets go. */
	protected static void pull(Activity a) {
		// Uses shown rather than findViewById because several tabs hold a ptr_view.
		View ptr = shown(a, R.id.ptr_view);
		long t = SystemClock.uptimeMillis();
		// All events carry the same time t. The finger goes down at y 10, moves in twelve 50 px
		// steps from 60 to 610, and lifts at 610.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 610; y += 50) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 610, 0));
	}

	/** What another client (or the test's setup) asks of the backend. */
	protected static String post(String path, String form) throws Exception {
		// HttpURLConnection switches to POST once output is enabled and its stream is used. The
		// form is sent as is. The whole reply is read as UTF-8, and an error status throws from
		// getInputStream.
		HttpURLConnection c = (HttpURLConnection) new URL(Url.URL_ROOT + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** The user buys n portions of period gp as the app's buynow does, paid through the payment platform's notify. */
	protected void buy(int user, int gp, int n) throws Exception {
		// Relies on server.lastOrderNo being set by the buynow just posted. For example, buy(2, 2,
		// 7) has user 2 pay for 7 portions of period 2.
		post("goods/buynow", "user_id=" + user + "&gp_id=" + gp + "&number=" + n);
		assertTrue(server.notifyPaid(server.lastOrderNo));
	}

	/** Leaves the app signed in as a seeded user, as a successful login does (USERID and HAS_LOGGED). */
	protected static void signedIn(String userId) {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceHelper.write(app, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, userId);
		PreferenceHelper.write(app, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, true);
	}

	protected static String toast() {
		// Null when no toast has been shown since the last ShadowToast.reset.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast, then forgets the shown toasts so that the next wait needs a new one. */
	protected static void waitToast(String expected) {
		waitFor(() -> expected.equals(toast()));
		// Without the reset, a later wait for the same text would pass on this old toast.
		ShadowToast.reset();
	}

	/** The text of every shown TextView under the view, one per line. */
	protected static String text(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		StringBuilder b = new StringBuilder();
		// Empty texts are skipped, and each kept text ends with a newline, so tests can match
		// several views in a row as "A\nB".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	protected static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	/** Whether the screen shows the text. */
	protected static boolean has(Activity a, String part) {
		// The match runs on the joined text, so part may span several views separated by newlines.
		return text(a).contains(part);
	}

	/** Waits until the screen shows the text; returns all it shows then. */
	protected static String waitText(Activity a, String part) {
		waitFor(() -> has(a, part));
		// The text is read again after the wait, since the screen may have changed meanwhile.
		return text(a);
	}
}
