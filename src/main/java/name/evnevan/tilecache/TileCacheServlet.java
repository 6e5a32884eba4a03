package name.evnevan.tilecache;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class TileCacheServlet extends HttpServlet {

  private static final long serialVersionUID = 1455830899749322382L;

  private Map<String, HttpHandler> handlers;

  public void init(ServletConfig config) throws ServletException {
    // Handlers are built once here. Configuration errors abort servlet start.
    handlers = new HttpHandlersCreator(ServerConfiguration.configuration()).createHttpHandlers();
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // The path is lowercased, so handler paths in the configuration must be lowercase to match.
    String path = StringUtils.replaceOnce(req.getRequestURI(), req.getContextPath(), "").toLowerCase();
    
    Set<String> hPaths = handlers.keySet();
    for (String hp : hPaths) {
      // The first handler whose path is a prefix of the request path serves it. Handlers are
      // kept longest path first where one path is a prefix of another.
      if (path.startsWith(hp)) {
        HttpHandler handler = handlers.get(hp);
        handler.handle(req, resp);
        return;
      }
    }
    resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
  }
}
