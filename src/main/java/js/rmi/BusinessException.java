package js.rmi;

/**
 * Business rule broken on the remote side, thrown again at the caller.
 */
public class BusinessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * HttpRmiClient rebuilds this by name from a 500 reply through this String constructor.
	 */
	public BusinessException(String message) {
		super(message);
	}
}
