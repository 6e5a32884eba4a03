/*
 * Stand-in for GeoTools' org.geotools.referencing.CRS, which is not served from Maven Central: only
 * the member that tile-cache-server calls, handed on to Apache SIS.
 */
package org.geotools.referencing;

import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.util.FactoryException;

public final class CRS {

  private CRS() {
  }

  /**
   * Decodes a code such as "EPSG:3857" or "CRS:84" with the axis order its authority defines.
   */
  public static CoordinateReferenceSystem decode(String code) throws FactoryException {
    return org.apache.sis.referencing.CRS.forCode(code);
  }
}
