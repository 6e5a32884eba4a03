/*
 * Parsed tile request: cache id, bounds, layer, transparency and format.
 */
package name.evnevan.tilecache;

public interface ServiceRequest {
  String getTileId();
  Box getBox();
  String getLayer();
  String getTransparency();
  String getFormat();
}
