/*
 * Serves one tile per request from a disk cache and fetches the tile first when it is missing.
 * handle parses the request through the Service, maps the tile id to a file under cacheDir, and
 * refuses any path that resolves outside that folder. A missing file is requested from the
 * TileProvider with a FileStoreHandler that writes it, and the reply is 404 if no file appears
 * afterwards. The file is then streamed back with the configured content type. An
 * InternalServerException gives 500, a dropped client connection is ignored, and any other failure
 * is logged and answered with 404.
 */
package name.evnevan.tilecache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import name.evnevan.log.LoggerFactoryJDK;
import name.evnevan.tilecache.exceptions.HandleResponseException;
import name.evnevan.tilecache.exceptions.InternalServerException;
import name.evnevan.tilecache.exceptions.ServiceException;
import name.evnevan.tilecache.utils.HttpUtils;
import name.evnevan.utils.LogUtils;
import name.evnevan.utils.Path;

import org.apache.commons.io.IOUtils;

public class HttpHandler {

  private static final Logger logger = LoggerFactoryJDK.make();
  
  private final TileProvider provider;
  
  private final Service service;
  
  private final String contentType;
  
  private final String cacheDir;
  
  public HttpHandler(TileProvider provider, Service service, String format, String cacheDir) {
    this.provider    = provider;
    this.service     = service;
    this.contentType = HttpUtils.formatAsContentType(format);
    this.cacheDir    = cacheDir;
  }
  
  public void handle(HttpServletRequest request, HttpServletResponse response) {
    ServiceRequest serviceRequest;
    try {
      serviceRequest = service.proccessRequest(request);
    } catch (ServiceException e) {
      handleException(e, response);
      return;
    }
    
    // A tile id such as ../x can resolve outside cacheDir, and the check below rejects that with
    // 404.
    File tileFile = new File(Path.combine(cacheDir, serviceRequest.getTileId()));
    try {
      if (!isInsideCacheDir(tileFile)) {
        notFound(response);
        return;
      }
    } catch (IOException e) {
      handleException(e, response);
      return;
    }
    if (!tileFile.exists()) {
      TileResponseHandler handler = new FileStoreHandler(tileFile);
      try {
        provider.requestTile(serviceRequest, handler);
      } catch (InternalServerException e) {
        internalServerError(response);
        return;
      } catch (HandleResponseException e) {
        handleException(e, response);
        return;
      }
      // FileStoreHandler only logs status, content-type and fetch errors, so a file that is still
      // missing means the fetch failed.
      if (!tileFile.exists()) {
        notFound(response);
        return;
      }
    }
    try {
      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tileFile));
      try {
        // The content type is set before the body is copied, because headers can no longer change
        // once the output is committed.
        response.setContentType(contentType);
        IOUtils.copy(bis, response.getOutputStream());
      } finally {
        IOUtils.closeQuietly(bis);
      }
    } catch (SocketException e) {
      //ignore user close connection
    } catch (Exception e) {
      handleException(e, response);
    }
  }
  
  private boolean isInsideCacheDir(File file) throws IOException {
    String base = new File(cacheDir).getCanonicalPath();
    // The trailing separator stops a sibling folder such as /cache2 from passing as inside /cache.
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return file.getCanonicalPath().startsWith(base);
  }
  
  private void handleException(Exception e, HttpServletResponse response) {
    logger.warning(LogUtils.getStackTrace(e));
    notFound(response);
  }
  
  private void notFound(HttpServletResponse response) {
    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
  }
  
  private void internalServerError(HttpServletResponse response) {
    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
  }
}
