/*
 * Tags an Event with the meaning of its payload; EventFactory posts events with both values.
 */
package cn.prilatec.kuxi.event;

public enum EventType {
	HOME_INDEX,CART_COUT;

	private EventType() {
	}
}
