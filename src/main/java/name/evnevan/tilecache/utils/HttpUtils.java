/*
 * Static servlet helpers: one throws AssertionParameterException unless a named request parameter
 * exists, and the other turns a file suffix into an image content type.
 */
package name.evnevan.tilecache.utils;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import name.evnevan.tilecache.exceptions.AssertionParameterException;

public class HttpUtils {

    public static void assertParametr(HttpServletRequest request, String parametName) throws AssertionParameterException {

        for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
            // The match is exact and case-sensitive, so a parameter named "Zoom" does not satisfy
            // "zoom".
            if (parametName.equals(names.nextElement())) {
                return;
            }
        }
        throw new AssertionParameterException(parametName);

    }

    /**
     * For example, "png" yields "image/png"; the suffix is used as given, without checks or
     * lowercasing.
     */
    public static String formatAsContentType(String suffix) {
        return "image/"+suffix;
    }


}
