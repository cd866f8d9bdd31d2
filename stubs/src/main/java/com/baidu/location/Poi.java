// Stand-in for Baidu location SDK's Poi: a place near a fix. The stand-in has no place service,
// so BDLocation.getPoiList() gives none and nothing makes a Poi.
package com.baidu.location;

public abstract class Poi {

    public abstract String getId();

    public abstract String getName();

    public abstract double getRank();
}
