// Stand-in for the Baidu map SDK's coordinate helper: projects a point to spherical Mercator and
// measures the ground distance in metres between two projected points.
package com.baidu.mapapi.model;

import com.baidu.mapapi.model.inner.Point;
import com.baidu.mapapi.utils.DistanceUtil;

public class CoordUtil {

    public static Point ll2point(LatLng ll) {
        if (ll == null) {
            return null;
        }
        double x = DistanceUtil.EARTH_RADIUS * Math.toRadians(ll.longitude);
        double y = DistanceUtil.EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(ll.latitude) / 2));
        return new Point(x, y);
    }

    public static double getDistance(Point start, Point end) {
        return DistanceUtil.getDistance(point2ll(start), point2ll(end));
    }

    private static LatLng point2ll(Point p) {
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(p.y / DistanceUtil.EARTH_RADIUS)) - Math.PI / 2);
        double lon = Math.toDegrees(p.x / DistanceUtil.EARTH_RADIUS);
        return new LatLng(lat, lon);
    }
}
