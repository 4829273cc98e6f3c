package js.core;

import java.util.Map;

/**
 * Hands out the instances that the started context holds, by interface.
 */
public final class Factory {
	private static Map<Class<?>, Object> instances;

	private Factory() {
	}

	/**
	 * Replaces the whole map; the map is kept as given, not copied.
	 */
	public static void bind(Map<Class<?>, Object> contextInstances) {
		instances = contextInstances;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getInstance(Class<T> interfaceClass) {
		// Null for an unbound interface; before any bind, instances is null and this throws.
		return (T) instances.get(interfaceClass);
	}
}
