// Stand-in for XDroid's EventBus (library not served by any registry); hands on to greenrobot EventBus 2.4.
package com.xdroid.eventbus;

/** Subscribers' onEvent / onEventMainThread methods receive the posted events, as in EventBus 2. */
public class EventBus {
	private static final EventBus INSTANCE = new EventBus();

	public static EventBus getDefault() {
		return INSTANCE;
	}

	public void register(Object subscriber) {
		de.greenrobot.event.EventBus.getDefault().register(subscriber);
	}

	public void unregister(Object subscriber) {
		de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
	}

	public void post(Object event) {
		de.greenrobot.event.EventBus.getDefault().post(event);
	}
}
