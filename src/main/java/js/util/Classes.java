package js.util;

import java.util.ServiceLoader;

/**
 * Class utilities.
 */
public final class Classes {
	private Classes() {
	}

	/**
	 * Returns the first implementation of a service that the classpath registers.
	 */
	public static <T> T loadService(Class<T> service) {
		// Throws NoSuchElementException when no implementation is registered; with several,
		// classpath order decides.
		return ServiceLoader.load(service).iterator().next();
	}
}
