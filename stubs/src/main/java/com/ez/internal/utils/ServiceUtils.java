// Stand-in for the EZ Source client's service registry: the services this stand-in has, by interface.
package com.ez.internal.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceUtils {

	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<Class<?>, Object>();

	public static <T> void register(Class<T> type, T service) {
		SERVICES.put(type, service);
	}

	/** the registered service, or null */
	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> type) {
		return (T) SERVICES.get(type);
	}
}
