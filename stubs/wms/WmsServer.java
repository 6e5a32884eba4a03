/*
 * Stand-in for a WMS server, which is a map renderer and is not rebuilt here. It serves GetMap
 * under /wms with a plain PNG of the asked size, filled with a colour of the asked layer, and knows
 * only the layers named on its command line. Each request is printed with its query string.
 *
 *   java stubs/wms/WmsServer.java 8081 basemap,roads
 */
package wms;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WmsServer {

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    List<String> layers = Arrays.asList(args.length > 1 ? args[1].split(",") : new String[0]);
    start(port, layers);
    System.out.println("WMS stand-in on http://localhost:" + port + "/wms serving layers " + layers);
  }

  /**
   * Starts the server on the port of this machine's loopback address.
   */
  public static HttpServer start(int port, List<String> layers) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", exchange -> {
      try {
        answer(exchange, layers);
      } finally {
        exchange.close();
      }
    });
    server.start();
    return server;
  }

  private static void answer(HttpExchange exchange, List<String> layers) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    System.out.println("WMS " + path + "?" + (query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8)));
    if (!"/wms".equals(path)) {
      exchange.sendResponseHeaders(404, -1);
      return;
    }
    Map<String, String> params = new HashMap<String, String>();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      String[] nameValue = pair.split("=", 2);
      params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8).toUpperCase(Locale.ROOT),
          nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
    }
    if (!"GetMap".equalsIgnoreCase(params.get("REQUEST"))) {
      serviceException(exchange, "OperationNotSupported", "Only GetMap is served");
      return;
    }
    String layer = params.getOrDefault("LAYERS", "");
    for (String name : layer.split(",")) {
      if (!layers.contains(name)) {
        serviceException(exchange, "LayerNotDefined", "Layer '" + name + "' is not served");
        return;
      }
    }
    // Only image/png passes here, where a WMS accepts any format listed in its capabilities.
    if (!"image/png".equals(params.get("FORMAT"))) {
      serviceException(exchange, "InvalidFormat", "Only image/png is served");
      return;
    }
    int width, height;
    try {
      width = Integer.parseInt(params.get("WIDTH"));
      height = Integer.parseInt(params.get("HEIGHT"));
    } catch (NumberFormatException e) {
      serviceException(exchange, "InvalidParameterValue", "WIDTH and HEIGHT must be integers");
      return;
    }
    // BBOX, SRS and STYLES are never read, so every tile of a layer is the same solid colour,
    // where a WMS renders the map inside BBOX.
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = image.createGraphics();
    graphics.setColor(new Color(layer.hashCode() & 0xFFFFFF));
    graphics.fillRect(0, 0, width, height);
    graphics.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    send(exchange, "image/png", png.toByteArray());
  }

  /**
   * Answers 200 with one ServiceExceptionReport element, as a WMS reports a failed request.
   */
  private static void serviceException(HttpExchange exchange, String code, String message) throws IOException {
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ServiceExceptionReport version=\"1.1.1\">"
        + "<ServiceException code=\"" + code + "\">" + message + "</ServiceException></ServiceExceptionReport>\n";
    send(exchange, "application/vnd.ogc.se_xml", xml.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
  }
}
