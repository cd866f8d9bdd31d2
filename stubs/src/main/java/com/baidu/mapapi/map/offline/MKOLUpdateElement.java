// Stand-in for Baidu map SDK's MKOLUpdateElement: a local city map, ratio percent downloaded;
// update (a newer version exists) stays false, as the stand-in has one version.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public int cityID;
    public String cityName;
    public int ratio;
    public boolean update;
}
