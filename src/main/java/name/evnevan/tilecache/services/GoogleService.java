package name.evnevan.tilecache.services;

import java.io.File;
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
 * This {@code Service} represent google tile naming notation. For example:
 * <p>
 * 13/5626_5357
 * <p>
 *         Where first number 13 is zoom level, second 5626 is tile
 *         index x and third number 5357 is tile index y. google tilenames often
 *         use by https://maps.google.com or https://yandex.ru/maps servers
 * 
 * @see Service
 */

public class GoogleService implements Service {

	@Override
	public ServiceRequest proccessRequest(HttpServletRequest request)
			throws ServiceException {

		double x1, y1, x2, y2;
		int x, y, z;
		String transparency;

		// US locale makes "." the decimal separator whatever the server locale is. parse reads
		// only a leading number, so "37.5abc" yields 37.5.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);

		// check parameters

		try {
			// Checks presence only; values are checked by the parsing below.
			HttpUtils.assertParametr(request, "x1");
			HttpUtils.assertParametr(request, "y1");
			HttpUtils.assertParametr(request, "x2");
			HttpUtils.assertParametr(request, "y2");
			HttpUtils.assertParametr(request, "x");
			HttpUtils.assertParametr(request, "y");
			HttpUtils.assertParametr(request, "z");
			transparency = "false";
		} catch (AssertionParameterException e1) {
			throw new ServiceException(e1);
		}

		// read data

		try {
			x1 = nf.parse(request.getParameter("x1")).doubleValue();
			y1 = nf.parse(request.getParameter("y1")).doubleValue();
			x2 = nf.parse(request.getParameter("x2")).doubleValue();
			y2 = nf.parse(request.getParameter("y2")).doubleValue();

			// A non-integer value throws NumberFormatException, wrapped below like ParseException.
			x = Integer.parseInt(request.getParameter("x"));
			y = Integer.parseInt(request.getParameter("y"));
			z = Integer.parseInt(request.getParameter("z"));

			transparency = StringUtils.defaultString(request.getParameter("transparency"), transparency);
		} catch (ParseException | NumberFormatException e) {
			throw new ServiceException(e);
		}

		// For example, z=13, x=5626, y=5357 gives "13/5626_5357" where the separator is "/".
		String tileId = Integer.toString(z) + File.separator
				+ Integer.toString(x) + "_" + Integer.toString(y);

		// Layer and format are left null so the provider uses its configured defaults.
		return new ServiceRequestImpl(null, tileId,
				new BoxImpl(x1, y1, x2, y2), transparency, null);

	}

}
