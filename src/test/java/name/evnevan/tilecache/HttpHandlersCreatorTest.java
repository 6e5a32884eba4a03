/*
 * Builds handler maps from configurations and checks both outcomes: the shipped configuration
 * yields exactly its handler paths as keys, while a generated one-handler script with a bad
 * provider id or width makes createHttpHandlers throw.
 */
package name.evnevan.tilecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import name.evnevan.jsconfiguration.Configuration;
import name.evnevan.jsconfiguration.ConfigurationBuilder;

import org.junit.Test;

/**
 * The start builds one handler per configured entry, and a bad entry stops it.
 */
public class HttpHandlersCreatorTest {

  /** One handler at path "/h", with the provider id, serviceURL and width to fill in. */
  static final String ONE_HANDLER = "var cachePath = 'target/tile-cache';\n"
      + "var handlers = { h: { path: '/h', service: 'name.evnevan.tilecache.services.GoogleService', format: 'png',\n"
      + "  provider: { id: '%s', conf: { serviceURL: '%s', layers: 'basemap', styles: '',\n"
      + "    sourceCRS: 'EPSG:3857', targetCRS: 'EPSG:3857', width: %d, height: 256, maxActiveConnections: 2 } } } };";

  static Configuration configuration(String providerId, String serviceURL, int width) throws IOException {
    ConfigurationBuilder builder = ConfigurationBuilder.create();
    String script = String.format(ONE_HANDLER, providerId, serviceURL, width);
    builder.addStreamResource(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
    return builder.build();
  }

  @Test
  public void shippedConfigurationBuildsBothHandlers() {
    // Surefire points JS_CONFIGURATION_HOME at the shipped conf folder.
    HttpHandlersCreator creator = new HttpHandlersCreator(ServerConfiguration.configuration());
    // The map's keys are the handler paths, so adding or renaming a handler in the shipped
    // configuration must be mirrored here.
    assertEquals(new HashSet<String>(Arrays.asList("/google", "/xyz")), creator.createHttpHandlers().keySet());
  }

  @Test
  public void badEntriesStopTheStartWithTheirMessage() throws IOException {
    try {
      new HttpHandlersCreator(configuration("tms", "http://localhost:8081/wms", 256)).createHttpHandlers();
      fail("unknown provider id accepted");
    } catch (UnsupportedOperationException e) {
      assertEquals("Provider id 'tms' not supported", e.getMessage());
    }
    try {
      new HttpHandlersCreator(configuration("wms", "http://localhost:8081/wms", 0)).createHttpHandlers();
      fail("width 0 accepted");
    } catch (RuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("width must be at least 1"));
    }
  }
}
