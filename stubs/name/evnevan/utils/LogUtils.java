/*
 * Stand-in for the maker's name.evnevan.utils library, which can't be had here: only the member
 * that tile-cache-server calls.
 */
package name.evnevan.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {

  /**
   * Returns the stack trace of the throwable as printed by printStackTrace.
   */
  public static String getStackTrace(Throwable throwable) {
    StringWriter writer = new StringWriter();
    throwable.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }
}
