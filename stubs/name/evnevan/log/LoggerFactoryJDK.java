/*
 * Stand-in for the maker's name.evnevan.log library, which can't be had here: only the member
 * that tile-cache-server calls.
 */
package name.evnevan.log;

import java.util.logging.Logger;

public class LoggerFactoryJDK {

  /**
   * Returns the java.util.logging Logger named after the calling class.
   */
  public static Logger make() {
    Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
    return Logger.getLogger(caller.getName());
  }
}
