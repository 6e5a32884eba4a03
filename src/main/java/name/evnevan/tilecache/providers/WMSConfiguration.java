/*
 * Mutable bean whose setters are matched by name to the members of a configuration object, after
 * which the Bean Validation annotations on its fields decide whether it can be used. A member that
 * is not written leaves its field at the Java default, so an absent required value first shows up
 * during validation.
 */
package name.evnevan.tilecache.providers;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Configuration of {@code WMSTileProvider}: the WMS service address, the
 * GetMap parameters and the limit on pooled connections. It is filled from the
 * "provider.conf" object of a handler and validated before use.
 * 
 * @see WMSTileProvider
 */
public class WMSConfiguration {

	@NotNull(message = "serviceURL is required")
	private String serviceURL;

	/**
	 * Layers and styles carry no constraint, so either may stay null or empty and still pass
	 * validation.
	 */
	private String layers;

	private String styles;

	@NotNull(message = "format is required")
	private String format;

	@NotNull(message = "sourceCRS is required")
	private String sourceCRS;

	@NotNull(message = "targetCRS is required")
	private String targetCRS;

	/**
	 * An int field that is never set stays 0, so leaving width out fails just as width 0 does,
	 * with the message "width must be at least 1" that HttpHandlersCreatorTest looks for.
	 */
	@Min(value = 1, message = "width must be at least 1")
	private int width;

	@Min(value = 1, message = "height must be at least 1")
	private int height;

	@Min(value = 1, message = "maxActiveConnections must be at least 1")
	private int maxActiveConnections;

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public String getLayers() {
		return layers;
	}

	public void setLayers(String layers) {
		this.layers = layers;
	}

	public String getStyles() {
		return styles;
	}

	public void setStyles(String styles) {
		this.styles = styles;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getSourceCRS() {
		return sourceCRS;
	}

	public void setSourceCRS(String sourceCRS) {
		this.sourceCRS = sourceCRS;
	}

	public String getTargetCRS() {
		return targetCRS;
	}

	public void setTargetCRS(String targetCRS) {
		this.targetCRS = targetCRS;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getMaxActiveConnections() {
		return maxActiveConnections;
	}

	public void setMaxActiveConnections(int maxActiveConnections) {
		this.maxActiveConnections = maxActiveConnections;
	}

}
