package name.evnevan.tilecache.services;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import name.evnevan.tilecache.Service;
import name.evnevan.tilecache.ServiceRequest;
import name.evnevan.tilecache.exceptions.AssertionParameterException;
import name.evnevan.tilecache.exceptions.ServiceException;
import name.evnevan.tilecache.internal.BoxImpl;
import name.evnevan.tilecache.internal.ServiceRequestImpl;
import name.evnevan.tilecache.utils.HttpUtils;

import org.apache.commons.lang.StringUtils;

/**
 * This {@code Service} represent simple tile naming notation. For example:
 * <p>
 * directory/17/341062536_341122536_340963548_340983548
 * <p>
 *         Where 17 is zoom level, first number 341062536 left bottom geographic
 *         {@code x} coordinate, second 341122536 right buttom geographic
 *         {@code x} coordinate, third number 340963548 left bottom geographic
 *         {@code y} coordinate and fourth number 340983548 right buttom
 *         geofraphic {@code y} coordinate.
 * 
 * @see Service
 * @see BoxImpl
 */

public class XYZService implements Service {

	@Override
	public ServiceRequest proccessRequest(HttpServletRequest request)
			throws ServiceException {

		double x1, y1, x2, y2;
		int z;
		String layer;
		String directory;
		String transparency;
		String format;

		// US locale fixes "." as the decimal separator. parse reads only a leading number and
		// ignores trailing text.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);

		// parameters assertion

		try {
			HttpUtils.assertParametr(request, "x1");
			HttpUtils.assertParametr(request, "y1");
			HttpUtils.assertParametr(request, "x2");
			HttpUtils.assertParametr(request, "y2");
			HttpUtils.assertParametr(request, "z");
			HttpUtils.assertParametr(request, "layer");
			transparency = "false";
		} catch (AssertionParameterException e) {
			throw new ServiceException(e);
		}

		// parameters parsing

		try {
			x1 = nf.parse(request.getParameter("x1")).doubleValue();
			y1 = nf.parse(request.getParameter("y1")).doubleValue();
			x2 = nf.parse(request.getParameter("x2")).doubleValue();
			y2 = nf.parse(request.getParameter("y2")).doubleValue();

			z = Integer.parseInt(request.getParameter("z"));

			layer = request.getParameter("layer");
			// Optional, unlike the asserted parameters above.
			directory = request.getParameter("directory");

			transparency = StringUtils.defaultString(request.getParameter("transparent"), transparency);
			format = request.getParameter("format");
		} catch (ParseException | NumberFormatException e) {
			throw new ServiceException(e);
		}

		// Rejects an absolute directory and one that climbs above the base. For example,
		// "a/../../x" normalizes to "../x" and fails, while "a/../b" becomes "b" and passes.
		if (directory != null && !isRelativeInside(directory)) {
			throw new ServiceException(new IllegalArgumentException(
					"Invalid directory parameter"));
		}

		// constructs path to tile on disk

		String tilePath = (directory == null ? "" : directory + File.separator) + Integer.toString(z)
				+ File.separator
				+ String.format("%d_%d_%d_%d", (int) x1, (int) x2, (int) y1, (int) y2);

		// Coordinates are truncated toward zero and named in x1_x2_y1_y2 order, not the box's
		// x1,y1,x2,y2. For example, x1=341062536.9 becomes 341062536, so boxes differing only in
		// fractions map to the same file.
		return new ServiceRequestImpl(layer, tilePath, new BoxImpl(x1, y1, x2,
				y2), transparency, format);

	}

	/**
	 * Returns false for a string the platform cannot parse as a path.
	 */
	private static boolean isRelativeInside(String directory) {
		try {
			Path p = Paths.get(directory).normalize();
			// Path.startsWith compares whole name elements, so "..data" is not treated as "..".
			return p.getRoot() == null && !p.startsWith("..");
		} catch (InvalidPathException e) {
			return false;
		}
	}

}
