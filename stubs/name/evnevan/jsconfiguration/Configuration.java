/*
 * Stand-in for the maker's name.evnevan.jsconfiguration library, which can't be had here: only the
 * members that tile-cache-server calls.
 */
package name.evnevan.jsconfiguration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Properties of a configuration script. A dotted path such as "handlers.google.path" walks from a
 * top-level variable into object literals.
 */
public class Configuration {

  private final Scriptable scope;

  Configuration(Scriptable scope) {
    this.scope = scope;
  }

  /**
   * Returns the value at the path converted to the type, or null where the path leads nowhere.
   */
  public <T> T get(Class<T> type, String path) {
    Object value = lookup(path);
    return value == null ? null : type.cast(Context.jsToJava(value, type));
  }

  /**
   * Returns one property per member of the object at the path, in the order they are written.
   */
  public List<Property> getProperties(String path) {
    List<Property> properties = new ArrayList<Property>();
    Object value = lookup(path);
    if (value instanceof Scriptable) {
      for (Object id : ((Scriptable) value).getIds()) {
        properties.add(new Property(id.toString()));
      }
    }
    return properties;
  }

  /**
   * Creates a bean and fills it through its setters from the members of the object at the parts
   * joined with ".". Each value is converted to the setter's parameter type; a member without a
   * setter is skipped.
   */
  public <T> T getBean(Class<T> type, Object... parts) {
    StringBuilder path = new StringBuilder();
    for (Object part : parts) {
      path.append(path.length() == 0 ? "" : ".").append(part);
    }
    Object value = lookup(path.toString());
    try {
      T bean = type.getDeclaredConstructor().newInstance();
      if (value instanceof Scriptable) {
        Scriptable object = (Scriptable) value;
        for (Object id : object.getIds()) {
          String name = id.toString();
          String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
          for (Method method : type.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterCount() == 1) {
              Object member = ScriptableObject.getProperty(object, name);
              method.invoke(bean, Context.jsToJava(member, method.getParameterTypes()[0]));
            }
          }
        }
      }
      return bean;
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Can't fill bean " + type.getName() + " from " + path, e);
    }
  }

  private Object lookup(String path) {
    Object value = scope;
    for (String name : path.split("\\.")) {
      if (!(value instanceof Scriptable)) {
        return null;
      }
      value = ScriptableObject.getProperty((Scriptable) value, name);
    }
    return value == Scriptable.NOT_FOUND || value instanceof Undefined ? null : value;
  }
}
