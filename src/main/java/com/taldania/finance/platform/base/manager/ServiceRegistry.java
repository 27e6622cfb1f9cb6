/*
 * Static map from a Notifier subtype's class to the single object registered for it, filled at
 * startup by BaseApplication. get casts the stored object to the requested type without checking,
 * and it returns null for a class that was never registered.
 */
package com.taldania.finance.platform.base.manager;

import java.util.HashMap;
import java.util.Map;

import com.taldania.finance.platform.base.notify.Notifier;

public class ServiceRegistry {

	private static Map<Class<? extends Notifier> , Notifier> services;
	
	static {
		services = new HashMap<Class<? extends Notifier>, Notifier>();
	}
	
	@SuppressWarnings("unchecked")
	public static <E> E get(Class<E> service) {
		return (E)services.get(service);
	}
	
	public static void register(Class<? extends Notifier> service , Notifier notifier) {
		services.put(service, notifier);
	}
}
