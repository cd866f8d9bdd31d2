/*
 * Lists the offline map packages that the offline map engine knows about, one row per city, and
 * lets each row start a download or remove a finished one. onCreate injects the views, then
 * initView creates the engine and initialises it with this activity as its listener before it
 * builds the list, so updateView always has a live engine. The list is held in a shared field that
 * updateView replaces and the adapter reads. Every refresh, whether from a button click or a
 * download-progress callback, therefore goes through updateView and then notifyDataSetChanged. The
 * engine is destroyed in onDestroy.
 */
package com.example.commonbuss.activity.Map;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.example.commonbuss.R;
import com.example.commonbuss.activity.BaseActivity;
import com.example.commonbuss.tool.AppLocation;
import com.example.commonbuss.utils.L;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 离线地图下载界面
 */
public class OfflineMapActivity extends BaseActivity implements MKOfflineMapListener {
    @ViewInject(R.id.listView)
    private ListView listView;

    private MKOfflineMap mOffline = null;
    private ArrayList<MKOLUpdateElement> localMapList = null;
    private LocalMapAdapter lAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        mOffline = new MKOfflineMap();
        mOffline.init(this);

        // During this first call lAdapter is still null, so updateView only fills the field, and
        // the adapter created next reads it.
        localMapList = updateView();
        lAdapter = new LocalMapAdapter();
        listView.setAdapter(lAdapter);

    }

    /**
     * 离线地图的状态回调函数
     */
    @Override
    public void onGetOfflineMapState(int type, int state) {
        switch (type) {
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                // Here state carries a city ID, and the list is refreshed only when the engine has
                // update info for that city.
                MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                if (update != null) {
                    updateView();
                }
            }
                break;
            case MKOfflineMap.TYPE_NEW_OFFLINE:
                // 有新离线地图安装
                Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
                break;
            default:
                break;
        }
    }

    /**
     * 更新状态显示
     */
    public ArrayList<MKOLUpdateElement> updateView() {
        // The field is replaced on every call rather than edited in place, so the adapter must
        // read localMapList through the field instead of keeping its own reference.
        localMapList = mOffline.getAllUpdateInfo();
        // With no local records, the list stays empty for this call. If the search for the located
        // city gives exactly one match, that city's download is started and then paused at once.
        // Any exception while reading the city or searching is only logged.
        if (localMapList == null) {
            localMapList = new ArrayList<MKOLUpdateElement>();

            try {
                String cityName = AppLocation.location.getCity();
                ArrayList<MKOLSearchRecord> records = mOffline.searchCity(cityName);
                if (records != null && records.size() == 1) {
                    mOffline.start(records.get(0).cityID);
                    mOffline.pause(records.get(0).cityID);
                }
                L.e(cityName);
            } catch (Exception e) {
                L.e("获取城市出错");
            }

        }

        // This is null only during the first call from initView.
        if (lAdapter != null) {
            lAdapter.notifyDataSetChanged();
        }
        return localMapList;
    }

    @Override
    protected void onDestroy() {
        mOffline.destroy();
        super.onDestroy();
    }

    public class LocalMapAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return localMapList.size();
        }

        @Override
        public Object getItem(int index) {
            return localMapList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup arg2) {
            final MKOLUpdateElement e = (MKOLUpdateElement) getItem(index);
            // A new row is inflated on every call, and the recycled view passed in is not reused.
            view = View.inflate(OfflineMapActivity.this, R.layout.offline_localmap_list, null);
            initViewItem(view, e);
            return view;
        }

        void initViewItem(View view, final MKOLUpdateElement e) {
            Button remove = (Button) view.findViewById(R.id.remove);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView update = (TextView) view.findViewById(R.id.update);
            TextView ratio = (TextView) view.findViewById(R.id.ratio);

            // A ratio of 0 leaves the layout's own text in place rather than showing "0%".
            if (e.ratio != 0) {
                ratio.setText(e.ratio + "%");
            }
            title.setText(e.cityName);
            if (e.update) {
                update.setText("可更新");
            } else {
                update.setText("最新");
            }

            // Only a fully downloaded map with no pending update offers removal. For example,
            // ratio 100 with update true shows the download label, and a click starts the update.
            if (e.ratio == 100 && !e.update) {
                remove.setText("删除");
            } else {
                remove.setText("下载");
            }
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This repeats the label test above, so the action always matches the text
                    // shown on the button.
                    if (e.ratio == 100 && !e.update) {
                        mOffline.remove(e.cityID);
                    } else {
                        mOffline.start(e.cityID);
                    }
                    // Refreshes the list at once, and later progress arrives through
                    // onGetOfflineMapState.
                    updateView();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow in the action bar closes this screen.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
