/*
 * Builds the map from URL path prefix to HttpHandler out of the configuration's handlers list and
 * the shared cachePath. For each entry it reads the service class, path, format and provider id,
 * and any provider id other than wms throws. The WMS settings are bound to a bean and checked with
 * Bean Validation, so bad settings throw a message that lists each violation. The service class is
 * loaded by name and created through its no-argument constructor. The returned map is read-only.
 */
package name.evnevan.tilecache;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import name.evnevan.jsconfiguration.Configuration;
import name.evnevan.jsconfiguration.Property;
import name.evnevan.tilecache.providers.WMSConfiguration;
import name.evnevan.tilecache.providers.WMSTileProvider;

public class HttpHandlersCreator {

  private final Validator validator;
  
  private final Configuration configuration;
  
  public HttpHandlersCreator(Configuration configuration) {
    this.configuration = configuration;
    ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
    this.validator = factory.getValidator();
  }
  
  @SuppressWarnings("rawtypes")
  public Map<String, HttpHandler> createHttpHandlers() {
    List<Property> handlerProps = configuration.getProperties("handlers");
    String cachePath = configuration.get(String.class, "cachePath");

    // Reverse order puts "/a/b" before its prefix "/a", so the longer path is matched first.
    TreeMap<String, HttpHandler> res = new TreeMap<String, HttpHandler>(Collections.<String>reverseOrder());

    for (Property hprop : handlerProps) {
      // Each key is built as handlers.<entry>.<field> from the property's string form.
      String serviceClass = configuration.get(String.class, "handlers." + hprop + ".service");
      String handlePath = configuration.get(String.class, "handlers."  + hprop + ".path");
      String format = configuration.get(String.class, "handlers."  + hprop + ".format");
      String providerId = configuration.get(String.class, "handlers."  + hprop + ".provider.id");
      if ("wms".equals(providerId)) {
        WMSConfiguration wmsConfiguration = configuration.getBean(WMSConfiguration.class, "handlers", hprop, "provider.conf");
        // The handler's own format overrides any format set in the provider settings.
        wmsConfiguration.setFormat(format);
        Set<ConstraintViolation<WMSConfiguration>> constraintViolations = validator.validate(wmsConfiguration);
        checkConstraints(constraintViolations, WMSConfiguration.class);
        
        TileProvider provider = new WMSTileProvider(wmsConfiguration);
        Service service;
        try {
          // A failure to load or instantiate the class, including a class that is not a Service,
          // is rethrown unchecked.
          service = (Service) Class.forName(serviceClass).newInstance();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        // A duplicate path replaces the earlier handler stored for it.
        res.put(handlePath, new HttpHandler(provider, service, format, cachePath));
      } else {
        throw new UnsupportedOperationException(String.format("Provider id '%s' not supported", providerId));
      }
    }
    return Collections.unmodifiableMap(res);
  }

  /**
   * Does nothing on an empty set. Otherwise it collects every violation message, one per line,
   * under the bean class name and throws.
   */
  private void checkConstraints(Set cvs, Class beanClass) {
    if (!cvs.isEmpty()) {
      StringBuffer sb = new StringBuffer();
      sb.append("Can't create bean class ");
      sb.append(beanClass.getName());
      sb.append("\n");
      sb.append("Validations errors:");
      sb.append("\n");
      for (Object o : cvs) {
        @SuppressWarnings("unchecked")
        ConstraintViolation<Object> cv = (ConstraintViolation<Object>) o;
        sb.append(cv.getMessage());
        sb.append("\n");
      }
      throw new RuntimeException(sb.toString());
    }
  }
}
