package com.alrovan.clockPlugin.entity;

import com.baidu.mapapi.model.LatLng;

/**
 * A configured position with its distance in metres from the current fix.
 */
public class PositionAll {
    private LatLng latLng;
    private double distance;

    public PositionAll(LatLng latLng, double distance) {
        this.latLng = latLng;
        this.distance = distance;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public double getDistance() {
        return distance;
    }
}
