/*
 * Declares a checked exception that only wraps a cause; its message is then the cause's
 * toString().
 */
package name.evnevan.tilecache.exceptions;

/**
 * Signals that a request can't be turned into a {@code ServiceRequest}. The
 * handler answers it with 404.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 4327896381754207915L;

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
