/*
 * Posts Integer-carrying Event objects on the default EventBus: a home tab index tagged
 * HOME_INDEX, or a cart count tagged CART_COUT.
 */
package cn.prilatec.kuxi.event;

import com.xdroid.eventbus.EventBus;

public class EventFactory {
	public static void sendTransitionHomeTab(int homeTabIndex){
		EventBus.getDefault().post(new Event<Integer>(EventType.HOME_INDEX, homeTabIndex));
	}
	
	public static void sendUpdateCartCount(int cartCount){
		EventBus.getDefault().post(new Event<Integer>(EventType.CART_COUT, cartCount));
	}
}
