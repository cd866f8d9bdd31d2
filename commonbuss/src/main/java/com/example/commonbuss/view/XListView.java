/*
 * Adds a text header at the top of a ListView that grows as the user drags down from the first
 * row. Releasing it past a fixed height locks it open and calls the listener's onRefresh until
 * stopRefresh collapses it. The header's label is rebuilt on every height change from the
 * refreshing flag, the current height and the last refresh time.
 */
package com.example.commonbuss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header. The header is always the list's first row, so a
 * data item's list position is one past its index.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final int refreshHeight;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    private String refreshTime = "";
    /**
     * Raw screen Y of the previous touch event, from which each move's distance is measured.
     */
    private float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Threshold height in pixels: 56 dp, so 112 px at density 2.
        refreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        header.setHeight(0);
        // Added with zero height and as not selectable, so it is invisible and cannot be clicked
        // until pulled.
        addHeaderView(header, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /**
     * No "load more" footer is offered; the call is accepted and changes nothing.
     */
    public void setPullLoadEnable(boolean enable) {
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public void stopRefresh() {
        // Cleared before resizing so the collapsed header's label no longer reads as refreshing.
        refreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        // Label priority: refreshing wins; otherwise a height at or past the threshold says
        // release, anything less says pull. The last refresh time is always appended.
        header.setText((refreshing ? "正在刷新..." : height >= refreshHeight ? "松开刷新" : "下拉刷新")
                + "\n上次更新：" + refreshTime);
        header.setHeight(height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used so the distance does not depend on the list's own
                // scroll or position.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = header.getLayoutParams().height;
                // A move resizes the header only when pulling is enabled, no refresh is running
                // and the first row is visible. It must also be moving down or the header already
                // open, so an upward move can shrink it back to zero.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    // The header grows by half the finger's travel, clamped at zero: a 40 px drag
                    // from 0 gives 20 px.
                    setHeaderHeight(Math.max(0, (int) (height + dy / 2)));
                    setSelection(0);
                    // Consuming the move keeps the list from scrolling while the header resizes.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Requires a listener to have been set before the gesture. Past the threshold the
                // header snaps to exactly the threshold height and stays there until stopRefresh.
                if (!refreshing && header.getLayoutParams().height >= refreshHeight) {
                    refreshing = true;
                    setHeaderHeight(refreshHeight);
                    listener.onRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
