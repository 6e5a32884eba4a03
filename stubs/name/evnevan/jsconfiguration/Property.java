/*
 * Stand-in for the maker's name.evnevan.jsconfiguration library, which can't be had here: only the
 * members that tile-cache-server calls.
 */
package name.evnevan.jsconfiguration;

/**
 * One member of a configuration object; its string form is the member's name.
 */
public class Property {

  private final String name;

  Property(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
