// Stand-in for Baidu map SDK's MyLocationConfiguration: the icon drawn at the device position
// (null: a blue dot). The stand-in's map neither follows nor turns with the device, so mode and
// direction are not kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.customMarker = customMarker;
    }
}
