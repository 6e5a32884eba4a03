/*
 * Fetches the tile for a request and reports the outcome to a handler.
 */
package name.evnevan.tilecache;

import name.evnevan.tilecache.exceptions.HandleResponseException;

public interface TileProvider {

  public void requestTile(ServiceRequest r, TileResponseHandler handler) throws HandleResponseException;

}
