/*
 * Lets an adapter reuse row views: get either inflates a new row, which stores its helper in the
 * row's tag, or reads that helper back from a recycled row's tag, so one row keeps one helper for
 * its whole life. The setters find child views through a cache kept per row and return the helper,
 * so calls can be chained.
 */
package com.example.commonbuss.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one list row's view and its child views, found once by id and kept.
 */
public class BaseAdapterHelper {
    /**
     * Child views by id, filled on the first lookup so findViewById runs once per id per row.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this helper again when the list hands the row back as
        // convertView.
        convertView.setTag(this);
    }

    /**
     * The helper of a recycled row, or a new row inflated from layoutId.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId);
        }
        // A recycled row must be one this class inflated: its tag is cast back to the helper, and
        // no new inflation happens.
        return (BaseAdapterHelper) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T retrieveView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The caller's target type decides the cast; setText receives a TextView, so an id whose
        // view is not a TextView fails there with ClassCastException.
        return (T) view;
    }

    public View getView() {
        return convertView;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = retrieveView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no space in the row.
        retrieveView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setTag(int viewId, Object tag) {
        retrieveView(viewId).setTag(tag);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        retrieveView(viewId).setOnClickListener(listener);
        return this;
    }
}
