// Stand-in for XDroid's AppManager (library not served by any registry).
package com.xdroid.utils;

import android.app.Activity;

import java.util.Stack;

/** Stack of the open activities, so the app can close them all on exit. */
public class AppManager {
	private static final AppManager INSTANCE = new AppManager();
	private final Stack<Activity> mActivities = new Stack<Activity>();

	public static AppManager getInstance() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	/** Closes the topmost screen still open; screens that closed themselves are dropped on the way. */
	public void killTopActivity() {
		while (!mActivities.isEmpty()) {
			Activity top = mActivities.pop();
			if (!top.isFinishing()) {
				top.finish();
				return;
			}
		}
	}

	public void killAllActivity() {
		while (!mActivities.isEmpty()) {
			mActivities.pop().finish();
		}
	}
}
