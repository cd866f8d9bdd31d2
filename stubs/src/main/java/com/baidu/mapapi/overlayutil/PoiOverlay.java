// Stand-in for Baidu map SDK's PoiOverlay utility: marks a PoiResult's places on a BaiduMap with a
// star titled with the place name, and turns a tap on one into onPoiClick(its index).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private final List<Marker> markers = new ArrayList<>();
    private PoiResult result;

    public PoiOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(PoiResult result) {
        this.result = result;
    }

    /**
     * Marks every place with the same star icon; Baidu's PoiOverlay marks at most the first ten
     * places, each with a numbered icon.
     */
    public void addToMap() {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(android.R.drawable.star_on);
        for (PoiInfo p : result.getAllPoi()) {
            Marker m = map.addOverlay(new MarkerOptions().position(p.location).icon(icon));
            m.setTitle(p.name);
            markers.add(m);
        }
    }

    /** Centres the map on the places and zooms so that they span at most 256 pixels (zoom 18 at most). */
    public void zoomToSpan() {
        // Baidu's zoomToSpan instead fits the markers' LatLngBounds to the map view.
        double north = -90, south = 90, east = -180, west = 180;
        for (PoiInfo p : result.getAllPoi()) {
            north = Math.max(north, p.location.latitude);
            south = Math.min(south, p.location.latitude);
            east = Math.max(east, p.location.longitude);
            west = Math.min(west, p.location.longitude);
        }
        double span = Math.max(north - south, east - west);
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((north + south) / 2, (east + west) / 2)));
        map.animateMapStatus(MapStatusUpdateFactory.zoomTo((float) Math.min(18, Math.log(360 / span) / Math.log(2))));
    }

    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = markers.indexOf(marker);
        return index >= 0 && onPoiClick(index);
    }
}
