/*
 * Loads the server configuration once from the ASSET_CONFIG file under the folder named by the
 * JS_CONFIGURATION_HOME environment variable, and keeps it in a static field for later calls.
 */
package name.evnevan.tilecache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import name.evnevan.jsconfiguration.Configuration;
import name.evnevan.jsconfiguration.ConfigurationBuilder;

public class ServerConfiguration {

  private static final String ENV_JS_CONFIGURATION_HOME = "JS_CONFIGURATION_HOME";

  private static final String ASSET_CONFIG = "tile-cache-server/tile-cache-server-1.0.conf.js";

  private static Configuration configuration;

  private ServerConfiguration() {
  }

  public static Configuration configuration() {

    // Later calls reuse the stored configuration. A failed build stores nothing, so the next call
    // tries again.
    if (configuration != null) {
      return configuration;
    }

    String configurationFolder = System.getenv(ENV_JS_CONFIGURATION_HOME);

    if (configurationFolder == null) {
      throw new IllegalStateException(
          "Unable to find where configuration is located, $" + ENV_JS_CONFIGURATION_HOME + " is empty");
    }

    String configPath = new File(new File(configurationFolder), ASSET_CONFIG).getAbsoluteFile().toString();

    try {
      ConfigurationBuilder configurationBuilder = ConfigurationBuilder.create();
      InputStream inputStream = new FileInputStream(configPath);
      configurationBuilder.addStreamResource(inputStream);
      configuration = configurationBuilder.build();
      return configuration;

    } catch (IOException e) {
      // A missing or unreadable file surfaces as an IllegalStateException that wraps the
      // IOException.
      throw new IllegalStateException(e);
    }
  }
}
