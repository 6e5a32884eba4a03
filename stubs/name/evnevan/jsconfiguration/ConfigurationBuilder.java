/*
 * Stand-in for the maker's name.evnevan.jsconfiguration library, which can't be had here: only the
 * members that tile-cache-server calls. A resource is a JavaScript file run with Rhino.
 */
package name.evnevan.jsconfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class ConfigurationBuilder {

  private final List<String> sources = new ArrayList<String>();

  private ConfigurationBuilder() {
  }

  public static ConfigurationBuilder create() {
    return new ConfigurationBuilder();
  }

  /**
   * Reads the whole stream, as UTF-8, and closes it.
   */
  public void addStreamResource(InputStream inputStream) throws IOException {
    try {
      sources.add(IOUtils.toString(inputStream, StandardCharsets.UTF_8));
    } finally {
      inputStream.close();
    }
  }

  /**
   * Runs the resources in the order they were added, in one scope, so the top-level variables of
   * all of them become the configuration's properties.
   */
  public Configuration build() {
    Context context = Context.enter();
    try {
      ScriptableObject scope = context.initStandardObjects();
      for (String source : sources) {
        context.evaluateString(scope, source, "configuration", 1, null);
      }
      return new Configuration(scope);
    } finally {
      Context.exit();
    }
  }
}
