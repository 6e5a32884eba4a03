/*
 * Saves a fetched tile to one fixed file and logs the fetch failures it is told about. The stream
 * form of onRespone reads the whole stream into memory and passes the bytes to the byte form. The
 * byte form creates the parent folders, writes a temporary file in that folder, and moves it over
 * the target. The status, content-type and exception callbacks only log a warning, so they leave
 * the target file as it was.
 */
package name.evnevan.tilecache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import name.evnevan.log.LoggerFactoryJDK;
import name.evnevan.tilecache.exceptions.HandleResponseException;
import name.evnevan.utils.LogUtils;

import org.apache.commons.io.IOUtils;

public class FileStoreHandler implements TileResponseHandler {

  private static final Logger logger = LoggerFactoryJDK.make();
  
  private final File pathToSave;
  
  public FileStoreHandler(File pathToSave) {
    this.pathToSave = pathToSave;
  }
  
  @Override
  public void onException(Exception e, String url) {
    logger.warning(String.format("URI : %s \n %s", url, LogUtils.getStackTrace(e)));
  }

  @Override
  public void onRespone(InputStream tile) throws HandleResponseException {
    byte[] tileBytes;
    try {
      tileBytes = IOUtils.toByteArray(tile);
    } catch (IOException e1) {
      throw new HandleResponseException(String.format("Can't save respone to file %s.", pathToSave), e1);
    }
    onRespone(tileBytes);
  }
  
  @Override
  public void onRespone(byte[] tile) throws HandleResponseException {
    File parentFile = pathToSave.getParentFile();
    // If mkdirs fails, createTempFile below throws, and the failure is reported as being unable to
    // open the file.
    if (!parentFile.exists()) parentFile.mkdirs();
    
    // The tile is written to a temporary file beside pathToSave and moved into place only once it
    // is complete, so no request sees a partly written tile and a failed write leaves no file.
    File tmpFile;
    BufferedOutputStream bos;
    try {
      // The temporary file sits in the target's own folder so the move stays on one file system,
      // where an atomic move can succeed.
      tmpFile = File.createTempFile(pathToSave.getName(), ".tmp", parentFile);
      FileOutputStream fos = new FileOutputStream(tmpFile);
      bos = new BufferedOutputStream(fos);
    } catch (IOException e) {
      throw new HandleResponseException(String.format("Can't open file %s.", pathToSave), e);
    }
    
    try {
      bos.write(tile);
      // close flushes the buffer, so its failure is a failed write too.
      bos.close();
      // An existing tile is replaced. A file system that cannot move atomically throws, and that
      // is reported as a save failure.
      Files.move(tmpFile.toPath(), pathToSave.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new HandleResponseException(String.format("Can't save respone to file %s.", pathToSave), e);
    } finally {
      IOUtils.closeQuietly(bos);
      // After a successful move the temporary path no longer exists, so this only removes what a
      // failed write left behind.
      tmpFile.delete();
    }
  }

  @Override
  public void onResponseStatusFail(int statusCode, String url) {
    logger.warning(String.format("Server return %s on loading URI : %s ", statusCode, url));
  }

  @Override
  public void wrongContentType(String contentType, String expected, String url) {
    logger.warning(String.format("Server return wrong content-type [%s]. Expected [%s]. URI : %s ", contentType, expected, url));
  }
}
