// Stand-in for Baidu map SDK's MKOfflineMap: the cities are those of PoiSearch's places, numbered
// from 1 in order of appearance; the local city maps are kept in memory for the life of the process,
// shared by all instances, as a device keeps them stored. start downloads 10% every
// 100 ms on the main looper, pause stops, remove deletes; each step, pause and remove is reported
// to the listener as TYPE_DOWNLOAD_UPDATE with the city id; destroy stops the downloads and the
// reports and drops the listener.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_NEW_OFFLINE = 6;

    private final ArrayList<MKOLSearchRecord> cities = new ArrayList<>();
    private static final Map<Integer, MKOLUpdateElement> local = new LinkedHashMap<>();
    private MKOfflineMapListener listener;

    // Message what: the city id; arg1 1 for a download step, 0 for a report only.
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MKOLUpdateElement e = local.get(msg.what);
            if (e != null && msg.arg1 == 1) {
                e.ratio += 10;
                if (e.ratio < 100) {
                    sendMessageDelayed(obtainMessage(msg.what, 1, 0), 100);
                }
            }
            listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, msg.what);
        }
    };

    public void init(MKOfflineMapListener listener) {
        this.listener = listener;
        for (PoiInfo p : PoiSearch.places()) {
            if (searchCity(p.city).isEmpty()) {
                MKOLSearchRecord r = new MKOLSearchRecord();
                r.cityID = cities.size() + 1;
                r.cityName = p.city;
                cities.add(r);
            }
        }
    }

    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> found = new ArrayList<>();
        for (MKOLSearchRecord r : cities) {
            if (PoiSearch.sameCity(r.cityName, name)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The local city maps, null when there are none. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return local.isEmpty() ? null : new ArrayList<>(local.values());
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return local.get(cityID);
    }

    public void start(int cityID) {
        if (!local.containsKey(cityID)) {
            MKOLUpdateElement e = new MKOLUpdateElement();
            e.cityID = cityID;
            e.cityName = cities.get(cityID - 1).cityName;
            local.put(cityID, e);
        }
        handler.removeMessages(cityID);
        if (local.get(cityID).ratio < 100) {
            handler.sendMessage(handler.obtainMessage(cityID, 1, 0));
        }
    }

    public void pause(int cityID) {
        handler.removeMessages(cityID);
        handler.sendEmptyMessage(cityID);
    }

    public void remove(int cityID) {
        local.remove(cityID);
        handler.removeMessages(cityID);
        handler.sendEmptyMessage(cityID);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
