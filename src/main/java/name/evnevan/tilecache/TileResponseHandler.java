/*
 * Callbacks a provider uses to hand over a fetched tile, as a stream or as bytes, or to report a
 * bad status, an exception or a wrong content type.
 */
package name.evnevan.tilecache;

import java.io.InputStream;

import name.evnevan.tilecache.exceptions.HandleResponseException;

public interface TileResponseHandler {

  void onRespone(InputStream tile) throws HandleResponseException;
  
  void onRespone(byte[] tile) throws HandleResponseException;
  
  void onResponseStatusFail(int statusCode, String url);

  void onException(Exception e, String url);
  
  void wrongContentType(String contentType, String expected, String url);
}
