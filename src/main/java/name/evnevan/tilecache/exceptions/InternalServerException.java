/*
 * Declares an unchecked exception that carries only a message, so callers need not declare it and
 * no cause is attached.
 */
package name.evnevan.tilecache.exceptions;

/**
 * Signals a server side failure while a tile is fetched. It is unchecked, so
 * it passes through {@code TileProvider.requestTile}; the handler answers it
 * with 500.
 */
public class InternalServerException extends RuntimeException {

	private static final long serialVersionUID = -1592766411233657064L;

	public InternalServerException(String message) {
		super(message);
	}
}
