// Stand-in for Baidu map SDK's MapStatusUpdate: a new zoom (NaN keeps the old one) and/or a new
// centre (null keeps the old one).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    final float zoom;
    final LatLng target;

    MapStatusUpdate(float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}
