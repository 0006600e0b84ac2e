package com.alrovan.clockPlugin.entity;

import com.baidu.mapapi.model.LatLng;

/**
 * A configured clock-in position: its centre and its range in metres.
 */
public class Position {
    private LatLng latLng;
    private int range;

    public Position(LatLng latLng, int range) {
        this.latLng = latLng;
        this.range = range;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public int getRange() {
        return range;
    }
}
