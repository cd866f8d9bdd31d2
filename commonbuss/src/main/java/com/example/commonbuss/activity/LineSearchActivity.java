/*
 * Lets the user search Baidu map places by keyword and return one to the caller. Every edit of the
 * address field starts a city search, using the city of AppLocation's last location when it has
 * one and Beijing otherwise. Results arrive in poiListener, which keeps the list and shows it.
 * Tapping a row returns that PoiInfo with RESULT_OK under the "poiInfo" extra, the key
 * LineActivity reads.
 */
package com.example.commonbuss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.example.commonbuss.R;
import com.example.commonbuss.adapter.other.MapSearchAdapter;
import com.example.commonbuss.tool.AppLocation;
import com.example.commonbuss.utils.L;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 监控搜索Activity
 */
public class LineSearchActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.ed_address)
    private EditText ed_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_search);
        ViewUtils.inject(this);
        initView();
    }

    /**
     * 百度地图检索
     */
    PoiSearch mPoiSearch;
    /**
     * list is replaced on each successful search and is what the click handler indexes, so it must
     * match what the adapter shows.
     */
    private MapSearchAdapter adapter;
    private List<PoiInfo> list;

    private void initView() {
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

        adapter = new MapSearchAdapter(this);

        // Row positions map straight into list; rows exist only after a result has been set on the
        // adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The intent only carries the result back through setResult; no activity is
                // started here.
                Intent intent = new Intent(LineSearchActivity.this,
                        LineActivity.class);
                PoiInfo poiInfo = list.get(position);
                intent.putExtra("poiInfo", poiInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ed_address.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text starts no search and keeps the previous results on
                // screen.
                String str = s.toString().trim();
                if (str.length() != 0) {
                    // Default city, replaced when the current location reports a non-empty city
                    // name.
                    String city = "北京";

                    if (AppLocation.location != null) {
                        String city2 = AppLocation.location.getCity();
                        if (!TextUtils.isEmpty(city2)) {
                            city = city2;
                            L.e("city is beijing");
                        } else {
                            L.e("city is null");
                        }
                    } else {
                        L.e("location is null");
                    }
                    L.e(city);
                    if (AppLocation.location != null) {
                        L.e(AppLocation.location.getAddrStr());
                    }
                    // Each edit issues a new search, and the answers come back asynchronously
                    // through poiListener.
                    mPoiSearch
                            .searchInCity(new PoiCitySearchOption().city(city)
                                    .keyword(str));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the search instance created in initView.
        mPoiSearch.destroy();
        super.onDestroy();
    }

    /**
     * Cancel closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    @OnClick(R.id.tv_cancel)
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    /**
     * Results are shown only when the search reports no error and a non-null POI list; failed or
     * empty answers leave the old list and adapter as they were.
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            // 获取POI检索结果
            if (result != null && result.getAllPoi() != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                list = result.getAllPoi();
                adapter.setList(list);
                listView.setAdapter(adapter);

            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            // 获取Place详情页检索结果
        }
    };

}
