/*
 * Pairs an EventType tag with an optional payload of type T, so one message class can carry
 * different data; the tag tells a receiver how to read the payload.
 */
package cn.prilatec.kuxi.event;

public class Event<T> {
	private EventType eventType;
	private T extraData;
	
	/**
	 * extraData stays null until setExtraData is called.
	 */
	public Event(EventType eventType) {
		this.eventType = eventType;
	}

	public Event(EventType eventType,T extraData) {
		this.eventType = eventType;
		this.extraData = extraData;
	}
	
	public T getExtraData() {
		return extraData;
	}

	public void setExtraData(T extraData) {
		this.extraData = extraData;
	}

	public EventType getEventType() {
		return eventType;
	}
	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	@Override
	public String toString() {
		return "Event [extraData=" + extraData + ", eventType=" + eventType
				+ "]";
	}
	
}
