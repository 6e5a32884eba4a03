/*
 * Stand-in for GeoTools' org.geotools.referencing.ReferencingFactoryFinder, which is not served
 * from Maven Central: only the member that tile-cache-server calls, handed on to Apache SIS.
 */
package org.geotools.referencing;

import java.util.Map;

import org.apache.sis.referencing.operation.DefaultCoordinateOperationFactory;
import org.opengis.referencing.operation.CoordinateOperationFactory;

public final class ReferencingFactoryFinder {

  private ReferencingFactoryFinder() {
  }

  /**
   * Returns Apache SIS's operation factory; the hints are not used.
   */
  public static CoordinateOperationFactory getCoordinateOperationFactory(Map<?, ?> hints) {
    // Unlike this, GeoTools picks among its registered factories by these hints.
    return DefaultCoordinateOperationFactory.provider();
  }
}
