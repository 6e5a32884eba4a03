/*
 * Turns an incoming HTTP request into a ServiceRequest, or throws ServiceException when it cannot.
 */
package name.evnevan.tilecache;

import javax.servlet.http.HttpServletRequest;

import name.evnevan.tilecache.exceptions.ServiceException;

public interface Service {
  public ServiceRequest proccessRequest(HttpServletRequest r) throws ServiceException;
}
