/*
 * Decides from a tile's raw bytes whether the tile is acceptable.
 */
package name.evnevan.tilecache;

public interface TileValidator {
  boolean isValid(byte[] tile);
}
