// Stand-in for Baidu map SDK's MKOfflineMapListener: told of each change to a local city map.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
