// Stand-in for the Baidu map SDK's projected point: spherical Mercator x and y in metres.
package com.baidu.mapapi.model.inner;

public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
