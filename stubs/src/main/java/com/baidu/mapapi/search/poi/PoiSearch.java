// Stand-in for Baidu search SDK's PoiSearch: searches the places in the stubs' baidu/places.json
// (a JSON array of PoiInfo) for those in the city (either name may carry a suffix, as 北京市 and
// 北京) whose name or address holds the keyword, and answers on the main looper; destroy drops an
// answer not yet given and the listener.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** Every place in the data file; also the offline map's city list. */
    public static PoiInfo[] places() {
        return new Gson().fromJson(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("/baidu/places.json"), StandardCharsets.UTF_8), PoiInfo[].class);
    }

    /**
     * Not part of Baidu's PoiSearch.
     */
    public static boolean sameCity(String a, String b) {
        return a.startsWith(b) || b.startsWith(a);
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns nothing and answers with every match in one result; Baidu's searchInCity returns a
     * boolean and pages its results by the option's pageCapacity.
     */
    public void searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : places()) {
            if (sameCity(p.city, option.city) && (p.name.contains(option.keyword) || p.address.contains(option.keyword))) {
                found.add(p);
            }
        }
        final PoiResult result = new PoiResult();
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.pois = found;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetPoiResult(result);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
