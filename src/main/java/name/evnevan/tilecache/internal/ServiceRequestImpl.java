package name.evnevan.tilecache.internal;

import name.evnevan.tilecache.Box;
import name.evnevan.tilecache.ServiceRequest;

/**
 * {@code serviceRequestObject} (also called {@code serviceRequest}) this is
 * request object in special format that it can be passed to
 * {@code TileProvider} for receiving {@code Tile}.
 * 
 * <p>
 * ServiceRequest contains tile identifier and map Box for which tile is
 * requested.
 * <p>
 * <b>Tile identifier</b> - this string describing file path of tile
 * <p>
 *         <b>Map Box</b> - box which describing geographic frame of map of which
 *         would be represented if draw currently tile
 *         
 * @see ServiceRequest
 */

public class ServiceRequestImpl implements ServiceRequest {
	/**
	 * All fields are fixed at construction and any may be null. A null layer or format makes
	 * WMSTileProvider fall back to its configured defaults.
	 */
	private final String layer;
	private final String tileId;
	private final Box box;
	private final String transparency;
	private final String format;

	/**
	 * Argument order differs from field order: layer comes before tileId, and mapBox is stored as
	 * box.
	 */
	public ServiceRequestImpl(String layer, String tileId, Box mapBox,
			String transparency, String format) {
		this.tileId = tileId;
		this.box = mapBox;
		this.layer = layer;
		this.transparency = transparency;
		this.format = format;
	}

	@Override
	public Box getBox() {
		return box;
	}

	@Override
	public String getTileId() {
		return tileId;
	}

	@Override
	public String getLayer() {
		return layer;
	}

	@Override
	public String getTransparency() {
		return this.transparency;
	}

	@Override
	public String getFormat() {
		return this.format;
	}

}
