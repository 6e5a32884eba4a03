/*
 * Stand-in for the maker's name.evnevan.utils library, which can't be had here: only the member
 * that tile-cache-server calls.
 */
package name.evnevan.utils;

import java.io.File;

public class Path {

  /**
   * Joins the two parts with the platform's separator, e.g. "cache" and "13/1_2" give
   * "cache/13/1_2".
   */
  public static String combine(String first, String second) {
    return new File(first, second).getPath();
  }
}
