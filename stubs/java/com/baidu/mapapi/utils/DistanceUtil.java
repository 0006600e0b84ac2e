// Stand-in for the Baidu map SDK's distance helper: the great-circle distance in metres.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Haversine distance, in metres, on a 6371 km sphere; null gives -1.
 */
public class DistanceUtil {
    public static final double EARTH_RADIUS = 6371000;

    public static double getDistance(LatLng start, LatLng end) {
        if (start == null || end == null) {
            return -1;
        }
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(end.longitude - start.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
