/*
 * Checked exception naming a missing request parameter; services catch it from
 * HttpUtils.assertParametr and wrap it in ServiceException.
 */
package name.evnevan.tilecache.exceptions;

public class AssertionParameterException extends Exception {

	private static final long serialVersionUID = 6937142771204979352L;

	public AssertionParameterException(String parameterName) {
		super(String.format("Request not contains required parameter %s",
				parameterName));
	}
}
