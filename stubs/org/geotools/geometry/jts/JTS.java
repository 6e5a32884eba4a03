/*
 * Stand-in for GeoTools' org.geotools.geometry.jts.JTS, which is not served from Maven Central:
 * only the member that tile-cache-server calls, on JTS geometries and a GeoAPI MathTransform.
 */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class JTS {

  private JTS() {
  }

  /**
   * Returns a copy of the geometry with each coordinate's x and y passed through the transform.
   * The geometry itself is left as it was.
   */
  public static Geometry transform(Geometry geometry, MathTransform transform) throws TransformException {
    Geometry copy = (Geometry) geometry.clone();
    for (Coordinate coordinate : copy.getCoordinates()) {
      double[] point = { coordinate.x, coordinate.y };
      transform.transform(point, 0, point, 0, 1);
      coordinate.x = point[0];
      coordinate.y = point[1];
    }
    copy.geometryChanged();
    return copy;
  }
}
