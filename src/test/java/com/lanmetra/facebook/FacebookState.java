package com.lanmetra.facebook;

import java.lang.reflect.Field;
import java.util.List;

/** Forgets the session manager and its listeners, as a new start of the app would; tests share one class loader. */
public final class FacebookState {

	private FacebookState() {
	}

	/**
	 * Clears the singleton and both static listener lists. A listener left from one test would
	 * otherwise still be registered in the next.
	 */
	public static void restart() throws ReflectiveOperationException {
		Field instance = FacebookSessionManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The fields are static, so the target object is null.
		instance.set(null, null);
		for (String name : new String[] {"sessionInfoListeners", "logoutListeners"}) {
			Field listeners = FacebookCallbackRegistry.class.getDeclaredField(name);
			listeners.setAccessible(true);
			((List<?>) listeners.get(null)).clear();
		}
	}
}
