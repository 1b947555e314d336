/*
 * Wraps one static EventBus and numbers each NumberedEvent from a shared counter before delivering
 * it. These numbers let getLatestStickyEventForTypes compare sticky events of different classes
 * and return the most recently posted one.
 */
package com.teltalin.mobile.glosbedictionary;

import com.teltalin.mobile.glosbedictionary.events.NumberedEvent;

import de.greenrobot.event.EventBus;

public class EventBusService {
	private static final EventBus eventBus = new EventBus();

	// Numbers posted events so the latest sticky one can be found
	private static int eventCounter = 0;

	private static EventBusService instance;

	private EventBusService() {
	}

	public static void register(Object object) {
		getEventBus().register(object);
	}

	public static void unregister(Object object) {
		getEventBus().unregister(object);
	}

	public static void post(Object event) {
		countIfCountable(event);
		getEventBus().post(event);
	}

	public static void postSticky(Object event) {
		countIfCountable(event);
		getEventBus().postSticky(event);
	}

	private static void countIfCountable(Object object) {
		if (object instanceof NumberedEvent) {
			// The counter is shared by every posting thread, so the increment and assignment run
			// under the class lock; the first numbered event gets 1.
			synchronized (EventBusService.class) {
				((NumberedEvent) object).setEventNumber(++eventCounter);
			}
		}
	}

	private static EventBus getEventBus() {
		if (eventBus == null) {
			throw new RuntimeException("Event bus uninitialized");
		} else {
			if (instance == null) {
				instance = new EventBusService();
			}
		}
		return eventBus;
	}

	public static <T> T getEventSticky(Class<T> eventClass) {
		return getEventBus().getStickyEvent(eventClass);
	}

	/**
	 * Returns latest sticky event published for those event types
	 */
	public static Object getLatestStickyEventForTypes(Class<?>... eventTypes) {
		// Starting at MIN_VALUE lets any stored number win. Types that are not NumberedEvent are
		// skipped, and null is returned when no type has a sticky event. For example, sticky A
		// numbered 3 and B numbered 5 yields B.
		NumberedEvent bestEvent = null;
		int bestEventNumber = Integer.MIN_VALUE;
		for (Class<?> eventClass : eventTypes)
			if (NumberedEvent.class.isAssignableFrom(eventClass)) {
				NumberedEvent event = (NumberedEvent) EventBusService
						.getEventSticky(eventClass);
				if (event != null && bestEventNumber < event.getEventNumber()) {
					bestEventNumber = event.getEventNumber();
					bestEvent = event;
				}
			}
		return bestEvent;
	}

}
