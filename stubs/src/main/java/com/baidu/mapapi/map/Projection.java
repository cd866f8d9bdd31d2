// Stand-in for Baidu map SDK's Projection: a flat projection around the map centre, which sits at
// the middle of the view; 2^zoom * 256 / 360 pixels per degree of latitude and of longitude.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    private double scale() {
        // One scale at all latitudes, unlike the Baidu SDK's Mercator projection.
        return Math.pow(2, status.zoom) * 256 / 360;
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(width / 2.0 + (p.longitude - status.target.longitude) * scale()),
                (int) Math.round(height / 2.0 - (p.latitude - status.target.latitude) * scale()));
    }

    /** 111 320 m to a degree. */
    public float metersToEquatorPixels(float meters) {
        return (float) (meters / 111320 * scale());
    }
}
