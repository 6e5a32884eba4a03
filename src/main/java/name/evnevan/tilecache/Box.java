/*
 * Exposes a box as its coordinates X1, X2, Y1 and Y2.
 */
package name.evnevan.tilecache;

public interface Box {
  double getX1();
  double getX2();
  double getY1();
  double getY2();
}
