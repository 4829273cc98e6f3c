package js.lang;

/**
 * Receives the result of an asynchronous call.
 *
 * @param <T> value type.
 */
public interface Callback<T> {
	/**
	 * HttpRmiClient calls this on a new thread of its own, not the caller's.
	 */
	void handle(T value);
}
