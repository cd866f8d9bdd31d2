/*
 * Fills list_search_item rows from a list of places; setList swaps out the whole list in one call.
 */
package com.example.commonbuss.adapter.other;

import android.content.Context;

import com.baidu.mapapi.search.core.PoiInfo;
import com.example.commonbuss.R;
import com.example.commonbuss.adapter.BaseAdapterHelper;
import com.example.commonbuss.adapter.QuickAdapter;

import java.util.List;

/**
 * The place search's results: each row shows a place's name and address.
 */
public class MapSearchAdapter extends QuickAdapter<PoiInfo> {

    public MapSearchAdapter(Context context) {
        super(context, R.layout.list_search_item);
    }

    public void setList(List<PoiInfo> list) {
        // Clearing first makes setList a replacement rather than an append.
        clear();
        addAll(list);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, PoiInfo info) {
        // The name goes to R.id.name and the address to R.id.address; the chain works because each
        // setText returns the helper.
        helper.setText(R.id.name, info.name).setText(R.id.address, info.address);
    }
}
