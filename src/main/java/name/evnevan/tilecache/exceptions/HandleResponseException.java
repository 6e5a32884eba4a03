package name.evnevan.tilecache.exceptions;

/**
 * The class {@code HandleResponseException} and its subclasses are a form of
 * {@code Throwable} that indicates conditions that a tile provider might want
 * to catch.
 * <p>
 * Mostly it is thrown from {@link TileResponseHandler} to interrupt downloading
 * tiles.
 * 
 *@see TileResponseHandler
 */

public class HandleResponseException extends Exception {

	private static final long serialVersionUID = -3784809735113441153L;

	/**
	 * Thrown out of requestTile to abort a download. WMSTileProvider rethrows it unchanged, while
	 * any other exception is passed to the handler instead.
	 */
	public HandleResponseException() {
		super();
	}

	public HandleResponseException(String message) {
		super(message);
	}

	public HandleResponseException(String message, Throwable cause) {
		super(message, cause);
	}

	public HandleResponseException(Throwable cause) {
		super(cause);
	}

}
