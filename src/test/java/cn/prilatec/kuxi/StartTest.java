/*
 * Launches the app as a launcher would, taking the activity class from the manifest's launch
 * intent, and follows each started screen until HomeActivity shows goods. The first launch must
 * pass through the guide; the second, within the same test, must go straight home, so the guide's
 * completion has to persist between launches.
 */
package cn.prilatec.kuxi;

import android.app.Activity;
import android.content.Intent;

import cn.prilatec.kuxi.activity.GuideActivity;
import cn.prilatec.kuxi.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's launcher intent, run until the app rests; prints each screen reached. */
public class StartTest extends AppTest {

	private static Activity launch() throws Exception {
		// The manifest's launcher activity is found through the package manager rather than named
		// here.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.prilatec.kuxi");
		return start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " ==\n" + text(a));
	}

	@Test
	public void firstLaunchShowsGuideThenHome_laterLaunchGoesStraightHome() throws Exception {
		show(launch());
		GuideActivity guide = next(GuideActivity.class);
		show(guide);
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.launch_show_viewpager)).setCurrentItem(2);
		clickText(guide, "立即体验");
		rest(next(HomeActivity.class));

		launch();
		rest(next(HomeActivity.class));
	}

	/** Home rests once its first tab shows the backend's goods. */
	private static void rest(HomeActivity home) {
		waitText(home, "参与进度");
		show(home);
	}
}
