/*
 * Sends real HTTP requests to a WMS from WmsServer on fixed port 8081 and to Jetty on a free port,
 * both started once for all tests. Each request records what the WMS printed meanwhile, which
 * shows whether the WMS was called and with what query. The cache folder is shared and wiped only
 * at the start, so each test asks for its own tiles or directories.
 */
package name.evnevan.tilecache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import wms.WmsServer;

/**
 * Tiles requested from TileCacheServlet in an embedded Jetty, with the shipped
 * configuration and the stand-in WMS from stubs/ on port 8081, where that configuration points.
 */
public class TileCacheServletTest {

  /**
   * Must equal the cachePath of the configurations used ('target/tile-cache' in ONE_HANDLER),
   * because the tests look for stored tiles under it.
   */
  private static final File CACHE = new File("target/tile-cache");

  /**
   * Box in EPSG:3857 metres; because source and target CRS are equal, these values are expected
   * verbatim in the WMS BBOX.
   */
  private static final String GOOGLE_BOX = "x1=4187591.89&y1=7509137.58&x2=4226727.65&y2=7548273.34";

  private static HttpServer wms;

  private static Server jetty;

  @BeforeClass
  public static void start() throws Exception {
    // Wiping first keeps tiles left by an earlier run from being served out of the cache and
    // hiding a missing WMS call.
    FileUtils.deleteDirectory(CACHE);
    // Port 8081 is fixed because the configurations point there; only layer basemap is known, so
    // any other layer gets a ServiceExceptionReport.
    wms = WmsServer.start(8081, Arrays.asList("basemap"));
    // Port 0 lets Jetty pick a free port; get() reads the real one from the first connector.
    jetty = new Server(0);
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(TileCacheServlet.class, "/*");
    // A handler whose WMS path answers 404, built by the start's own creator.
    final HttpHandler missingWms = new HttpHandlersCreator(HttpHandlersCreatorTest.configuration(
        "wms", "http://localhost:8081/missing", 256)).createHttpHandlers().get("/h");
    context.addServlet(new ServletHolder(new HttpServlet() {
      private static final long serialVersionUID = 1L;

      @Override
      protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        missingWms.handle(req, resp);
      }
    }), "/h/*");
    jetty.setHandler(context);
    jetty.start();
  }

  @AfterClass
  public static void stop() throws Exception {
    jetty.stop();
    wms.stop(0);
  }

  @Test
  public void googleTileIsFetchedStoredAndServed() throws IOException {
    // x, y and z name the tile, and the file is expected at z/x_y, here 14/9836_5124.
    Answer answer = get("/google?" + GOOGLE_BOX + "&x=9836&y=5124&z=14");
    assertEquals(200, answer.status);
    assertEquals("image/png", answer.contentType);
    assertArrayEquals(Files.readAllBytes(new File(CACHE, "14/9836_5124").toPath()), answer.body);
    // Same source and target CRS: the box goes to the WMS as sent.
    assertTrue(answer.wmsLog, answer.wmsLog.contains("SRS=EPSG:3857&BBOX=4187591.89,7509137.58,4226727.65,7548273.34&"));
  }

  @Test
  public void xyzTileIsStoredUnderItsDirectory() throws IOException {
    Answer answer = get("/xyz?x1=37.5&y1=55.7&x2=37.6&y2=55.8&z=12&layer=basemap&directory=moscow");
    assertEquals(200, answer.status);
    assertEquals("image/png", answer.contentType);
    // Here the expected name 37_37_55_55 matches the whole-number parts of x1, x2, y1 and y2,
    // under directory and then z.
    assertArrayEquals(Files.readAllBytes(new File(CACHE, "moscow/12/37_37_55_55").toPath()), answer.body);
    // Without a directory the tile lies right under the cache folder.
    Answer noDirectory = get("/xyz?x1=37.5&y1=55.7&x2=37.6&y2=55.8&z=11&layer=basemap");
    assertEquals(200, noDirectory.status);
    assertArrayEquals(Files.readAllBytes(new File(CACHE, "11/37_37_55_55").toPath()), noDirectory.body);
  }

  @Test
  public void cachedTileIsServedWithoutWms() throws IOException {
    // x=9837 differs from the first test's tile, so the first request here reaches the WMS
    // whichever test runs first.
    String tile = "/google?" + GOOGLE_BOX + "&x=9837&y=5124&z=14";
    Answer first = get(tile);
    assertTrue(first.wmsLog.contains("REQUEST=GetMap"));
    Answer second = get(tile);
    assertEquals(200, second.status);
    assertArrayEquals(first.body, second.body);
    assertEquals("", second.wmsLog);
  }

  @Test
  public void differentCrsSendsReprojectedBox() throws IOException {
    Answer answer = get("/xyz?x1=10&y1=0&x2=20&y2=10&z=5&layer=basemap&directory=reprojected");
    assertEquals(200, answer.status);
    Matcher bbox = Pattern.compile("SRS=EPSG:3857&BBOX=([^,]+),([^,]+),([^,]+),([^&]+)&").matcher(answer.wmsLog);
    assertTrue(answer.wmsLog, bbox.find());
    // Spherical Mercator of (10, 0) and (20, 10) in degrees of longitude and latitude.
    double radius = 6378137;
    // With x1=10 and x2=20 degrees the expected x values are about 1113194.91 and 2226389.82 m;
    // y1=0 gives 0 and y2=10 gives about 1118889.97 m, each within 0.01.
    assertEquals(radius * Math.toRadians(10), Double.parseDouble(bbox.group(1)), 0.01);
    assertEquals(0, Double.parseDouble(bbox.group(2)), 0.01);
    assertEquals(radius * Math.toRadians(20), Double.parseDouble(bbox.group(3)), 0.01);
    assertEquals(radius * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(10) / 2)), Double.parseDouble(bbox.group(4)), 0.01);
  }

  @Test
  public void badRequestsAnswer404WithoutWms() throws IOException {
    Answer noZoom = get("/google?" + GOOGLE_BOX + "&x=1&y=1");
    assertEquals(404, noZoom.status);
    Answer noLayer = get("/xyz?x1=1&y1=1&x2=2&y2=2&z=1&directory=d");
    assertEquals(404, noLayer.status);
    Answer climbing = get("/xyz?x1=1&y1=1&x2=2&y2=2&z=1&layer=basemap&directory=../outside");
    assertEquals(404, climbing.status);
    assertFalse(new File(CACHE, "../outside").exists());
    assertEquals("", noZoom.wmsLog + noLayer.wmsLog + climbing.wmsLog);
  }

  @Test
  public void upstreamFailuresAnswer404AndLeaveNoFile() throws IOException {
    // The stand-in answers an unknown layer with a ServiceExceptionReport, status 200.
    Answer xml = get("/xyz?x1=1&y1=1&x2=2&y2=2&z=1&layer=unknown&directory=failed");
    assertTrue(xml.wmsLog.contains("LAYERS=unknown"));
    assertEquals(404, xml.status);
    // No "failed" directory means the XML body, answered with status 200, was not stored as a
    // tile.
    assertFalse(new File(CACHE, "failed").exists());
    // The /h handler's serviceURL path /missing gets 404 from the WMS, and its cache root is the
    // same folder, so 1/1_1 must not appear.
    Answer notFound = get("/h?" + GOOGLE_BOX + "&x=1&y=1&z=1");
    assertTrue(notFound.wmsLog.contains("WMS /missing?"));
    assertEquals(404, notFound.status);
    assertFalse(new File(CACHE, "1/1_1").exists());
  }

  private static class Answer {
    int status;
    String contentType;
    byte[] body;
    /** The lines that the stand-in WMS printed while the request ran. */
    String wmsLog;
  }

  /**
   * Swaps System.out for a buffer during the request, because the WMS prints each request line
   * there; finally restores it even when connecting throws. Since System.out is global, these
   * tests must not run concurrently.
   */
  private static Answer get(String pathAndQuery) throws IOException {
    Answer answer = new Answer();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:"
          + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + pathAndQuery).openConnection();
      answer.status = connection.getResponseCode();
      answer.contentType = connection.getContentType();
      // HttpURLConnection's getInputStream throws for error statuses such as 404, so the body is
      // read only on 200.
      if (answer.status == 200) {
        try (InputStream body = connection.getInputStream()) {
          answer.body = IOUtils.toByteArray(body);
        }
      }
    } finally {
      System.setOut(out);
    }
    answer.wmsLog = printed.toString();
    return answer;
  }
}
