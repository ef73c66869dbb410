/*
 * A Robolectric shadow of LocalActivityManager that keeps one activity per tab id: the first start
 * of an id builds that activity and later starts return the same instance, so switching tabs
 * reuses screens. startActivity sets current, which getCurrentActivity then returns, while
 * getActivity looks an id up and returns null for ids never started. The nested empty shadows
 * replace Robolectric's default ones for the tab classes.
 */
package cn.prilatec.kuxi;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host support: Robolectric cannot launch the screens embedded in a TabActivity (HomeActivity's tabs) on SDK 35,
 * so each tab's activity is started here as a Robolectric activity whose parent is the tab host's activity.
 * The Real* classes let TabActivity, ActivityGroup and TabHost run their own code instead of Robolectric's shadows,
 * which never show a tab's content.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager real;
	private final Map<String, Activity> started = new HashMap<>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		current = started.get(id);
		if (current == null) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			// mParent is copied from the real manager, so the tab's activity has the tab host's
			// activity as its parent, as the framework would set it.
			ReflectionHelpers.setField(c.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
			// create, start, postCreate and resume run in that order before the window is handed
			// out, so the tab shows a fully resumed activity.
			started.put(id, current = c.create().start().postCreate(null).resume().get());
		}
		return current.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return started.get(id);
	}

	/**
	 * These shadows override nothing, so the framework's own code runs for these classes.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}
}
