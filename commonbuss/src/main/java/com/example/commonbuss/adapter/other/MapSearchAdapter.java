package com.example.commonbuss.adapter.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.example.commonbuss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The place search's results: each row shows a place's name and address.
 */
public class MapSearchAdapter extends BaseAdapter {
    private final Context context;
    private List<PoiInfo> list = new ArrayList<PoiInfo>();

    public MapSearchAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<PoiInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_search_item, parent, false);
        }
        PoiInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(info.name);
        ((TextView) convertView.findViewById(R.id.address)).setText(info.address);
        return convertView;
    }
}
