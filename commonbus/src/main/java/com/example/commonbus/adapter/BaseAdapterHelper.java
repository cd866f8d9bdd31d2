/*
 * Wraps one inflated row view and caches its child views by id, so a recycled row searches its
 * view tree only once per id. get either inflates a fresh row, whose constructor stores the helper
 * as the row's tag, or reads that tag back from a recycled row. The setters look children up
 * through the cache and return the helper so calls can be chained.
 */
package com.example.commonbus.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one row view of a QuickAdapter (kept as the row's tag, so recycled rows reuse it) and sets
 * its child views by id.
 */
public class BaseAdapterHelper {
    private final View view;
    private final SparseArray<View> views = new SparseArray<View>();

    private BaseAdapterHelper(View view) {
        this.view = view;
        // Storing the helper as the tag is what lets get recover it from a recycled convertView;
        // any other code that replaces this row's tag breaks the cast in get.
        view.setTag(this);
    }

    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new BaseAdapterHelper(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        // A recycled row was inflated here, so its tag is the helper made for it.
        return (BaseAdapterHelper) convertView.getTag();
    }

    public View getView() {
        return view;
    }

    private View retrieve(int id) {
        View v = views.get(id);
        if (v == null) {
            v = view.findViewById(id);
            views.put(id, v);
        }
        return v;
    }

    public BaseAdapterHelper setText(int id, String text) {
        ((TextView) retrieve(id)).setText(text);
        return this;
    }

    public BaseAdapterHelper setVisible(int id, boolean visible) {
        retrieve(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setTag(int id, Object tag) {
        retrieve(id).setTag(tag);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int id, View.OnClickListener listener) {
        retrieve(id).setOnClickListener(listener);
        return this;
    }
}
