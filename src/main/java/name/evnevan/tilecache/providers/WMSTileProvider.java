/*
 * Fetches one tile image from a WMS server with a GetMap request for the box in a ServiceRequest,
 * and hands the bytes or the failure to a TileResponseHandler. requestTile caps concurrent calls
 * across all instances with a static counter, then delegates to loadTile. loadTile reprojects the
 * box corners when source and target CRS differ, builds the query, runs it through the pooled
 * HttpClient, validates the body and dispatches. The constructor decodes both CRSs and sets up the
 * connection pool once; after that the fields are only read, so one instance can serve parallel
 * calls.
 */
package name.evnevan.tilecache.providers;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import name.evnevan.tilecache.Box;
import name.evnevan.tilecache.FileValidatorContext;
import name.evnevan.tilecache.ServiceRequest;
import name.evnevan.tilecache.TileProvider;
import name.evnevan.tilecache.TileResponseHandler;
import name.evnevan.tilecache.TileValidator;
import name.evnevan.tilecache.exceptions.HandleResponseException;
import name.evnevan.tilecache.exceptions.InternalServerException;
import name.evnevan.tilecache.utils.HttpUtils;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.io.IOUtils;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.CoordinateOperationFactory;
import org.opengis.referencing.operation.MathTransform;

/**
 * This {@code TileProvider} supports downloading tiles from wms service. It
 * implements logic of concurrent downloading.
 * 
 * @see WMSConfiguration
 */
public class WMSTileProvider implements TileProvider {

	/**
	 * The cap covers every instance, because the counter below is static.
	 */
	private static final int MAX_REQUEST_COUNT = 75;

	/**
	 * Number of calls currently inside requestTile, summed over all instances.
	 */
	private static AtomicInteger concurentRequestCount = new AtomicInteger();

	static {
		// AtomicInteger already starts at zero; this only makes it explicit.
		concurentRequestCount.set(0);
	}

	private final WMSConfiguration conf;
	private final HttpClient client;

	private final CoordinateReferenceSystem targetCRS;
	private final CoordinateReferenceSystem sourceCRS;
	private final CoordinateOperationFactory opFactory;
	private final GeometryFactory geometryFactory;
	private final boolean differentCRS;
	private final TileValidator tileValidator;

	/**
	 * Creates instance of {@code WMSTileProvider} with specified configuration.
	 * 
	 * @param conf
	 */
	public WMSTileProvider(WMSConfiguration conf) {
		this.conf = conf;

		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		
		this.tileValidator = new FileValidatorContext();

		HttpConnectionManagerParams hmp = new HttpConnectionManagerParams();
		// Per-host and total limits are equal, so with maxActiveConnections of 10 at most 10
		// requests run at once and the rest wait for a free connection.
		hmp.setDefaultMaxConnectionsPerHost(conf.getMaxActiveConnections());
		hmp.setMaxTotalConnections(conf.getMaxActiveConnections());

		connectionManager.setParams(hmp);

		client = new HttpClient(connectionManager);
		// Retries a failed request up to two more times, including requests that were already
		// sent.
		client.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler(2, true));

		// Compared as CRS code strings; equal codes skip decoding and the per-request transform.
		differentCRS = !conf.getTargetCRS().equals(conf.getSourceCRS());

		if (differentCRS) {
			try {
				targetCRS = CRS.decode(conf.getTargetCRS());
				sourceCRS = CRS.decode(conf.getSourceCRS());
				opFactory = ReferencingFactoryFinder
						.getCoordinateOperationFactory(null);
			} catch (Exception e) {
				// A CRS code that cannot be decoded makes construction fail with an unchecked
				// exception.
				throw new RuntimeException(e);
			}
		} else {
			// These stay null only when differentCRS is false, and loadTile reads them only when
			// it is true.
			targetCRS = null;
			sourceCRS = null;
			opFactory = null;
		}

		geometryFactory = new GeometryFactory();
	}

	/**
	 * Handle request for downloading desiredServiceRequest.
	 * <p>
	 * 
	 * @see ServiceRequest
	 */
	@Override
	public void requestTile(ServiceRequest serviceRequest,
			TileResponseHandler handler) throws HandleResponseException {

		// At the limit the request is rejected, not queued, with IllegalStateException rather than
		// HandleResponseException.
		// The slot is taken before the check, so concurrent callers cannot pass the limit together.
		if (concurentRequestCount.incrementAndGet() > MAX_REQUEST_COUNT) {
			concurentRequestCount.decrementAndGet();
			throw new IllegalStateException(
					"Too much request count, more than " + MAX_REQUEST_COUNT);
		}

		try {
			loadTile(serviceRequest, handler);
		} finally {
			// Runs even when loadTile throws, so a failed call never keeps its slot.
			concurentRequestCount.decrementAndGet();
		}
	}

	private void loadTile(ServiceRequest serviceRequest,
			TileResponseHandler handler) throws HandleResponseException {

		Box box = serviceRequest.getBox();
		String layer = serviceRequest.getLayer();

		if (layer == null) {
			// A request without a layer falls back to the configured layers.
			layer = conf.getLayers();
		}

		String format;

		// The request's format takes precedence over the configured one; either is converted to a
		// content type.
		if (serviceRequest.getFormat() == null)  {
			format = HttpUtils.formatAsContentType(conf.getFormat());
		} else {
			format = HttpUtils.formatAsContentType(serviceRequest.getFormat());
		}
		
		String transparency = serviceRequest.getTransparency();

		Point p1 = geometryFactory.createPoint(new Coordinate(box.getX1(), box
				.getY1()));
		Point p2 = geometryFactory.createPoint(new Coordinate(box.getX2(), box
				.getY2()));

		Point pt1, pt2;

		if (differentCRS) {
			try {
				// The transform is built anew on each call.
				MathTransform mt = opFactory.createOperation(sourceCRS,
						targetCRS).getMathTransform();

				pt1 = (Point) JTS.transform(p1, mt);
				pt2 = (Point) JTS.transform(p2, mt);
			} catch (Exception e) {
				// Reprojection errors go to the caller, not to handler.onException.
				throw new HandleResponseException(e);
			}
		} else {
			pt1 = p1;
			pt2 = p2;
		}

		// Corner order is x1,y1,x2,y2, so a box of (30.5, 59.9) to (30.6, 60.0) becomes
		// "30.5,59.9,30.6,60.0".
		String bbox = String.format("%s,%s,%s,%s", pt1.getX(), pt1.getY(),
				pt2.getX(), pt2.getY());

		HttpMethod get = new GetMethod(conf.getServiceURL());

		// SRS is the target CRS, matching the bbox that was just reprojected into it.
		get.setQueryString(new NameValuePair[] {
				new NameValuePair("SERVICE", "WMS"),
				new NameValuePair("VERSION", "1.1.1"),
				new NameValuePair("REQUEST", "GetMap"),
				new NameValuePair("LAYERS", layer),
				new NameValuePair("FORMAT", format),
				new NameValuePair("STYLES", conf.getStyles()),
				new NameValuePair("SRS", conf.getTargetCRS()),
				new NameValuePair("BBOX", bbox),
				new NameValuePair("TRANSPARENT", transparency),
				new NameValuePair("WIDTH", conf.getWidth() + ""),
				new NameValuePair("HEIGHT", conf.getHeight() + "") });

		String url;
		try {
			// The URL is built before the request runs so that every handler callback can report
			// it.
			url = get.getURI().toString();
		} catch (URIException e) {
			throw new HandleResponseException(e);
		}

		try {
			int statusCode = client.executeMethod(get);
			if (statusCode != HttpStatus.SC_OK) {
				// The body is not read for non-200 responses.
				handler.onResponseStatusFail(statusCode, url);
			} else {
				byte[] tile = getTileBytes(get);
				
				// A body rejected by the validator never reaches onRespone.
				if (!this.tileValidator.isValid(tile)) {
					throw new InternalServerException("Server send by xml file.");
				}
				
				handler.onRespone(tile);
			}
		} catch (HandleResponseException e) {
			// HandleResponseException from reading the body or from the handler goes to the caller
			// unchanged.
			throw e;
		} catch (Exception e) {
			// Any other failure, including I/O errors from executeMethod, is reported to the
			// handler with the URL instead of being thrown.
			handler.onException(e, url);
		} finally {
			// Each request must return its connection, or the pool capped at maxActiveConnections
			// runs dry and later calls block.
			get.releaseConnection();
		}
	}

	private byte[] getTileBytes(HttpMethod get) throws HandleResponseException {
		try {
			// The whole body is buffered in memory before validation.
			return IOUtils.toByteArray(get.getResponseBodyAsStream());
		} catch (IOException e) {
			// Wrapping the IOException makes it bypass handler.onException and propagate to the
			// caller.
			throw new HandleResponseException(e);
		}
	}

}
