/*
 * Tracks one pull gesture in onTouchEvent and drives everything through the header's height: a
 * move while the first row is visible sets it to half the finger travel, and lifting the finger
 * either holds it at readyHeight and calls onRefresh, or collapses it. While refreshing, gestures
 * are not tracked until stopRefresh collapses the header; every touch still goes on to ListView,
 * so scrolling keeps working.
 */
package com.example.commonbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header: pulled down at the top past the header's full height
 * and let go, it calls onRefresh until stopRefresh. The header is the list's first item, so data
 * item i is at list position i + 1. Loading more at the bottom is not offered (its only caller
 * turns it off).
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    /**
     * 60 dp in pixels, e.g. 120 on a screen of density 2.
     */
    private final int readyHeight;
    private IXListViewListener listener;
    private boolean pullRefresh, refreshing;
    private float downY;
    private int pull;
    private String refreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readyHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF888888);
        // Height 0 hides the header until a pull.
        header.setHeight(0);
        // Added with no data and not selectable, so taps on it do nothing.
        addHeaderView(header, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public void stopRefresh() {
        refreshing = false;
        header.setHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullRefresh && !refreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (getFirstVisiblePosition() == 0) {
                        // Half the finger travel and never negative: a 250 px drag shows 125 px,
                        // which with readyHeight 120 reads as ready.
                        pull = (int) Math.max(0, (ev.getY() - downY) / 2);
                        header.setHeight(pull);
                        header.setText((pull >= readyHeight ? "松开刷新" : "下拉刷新") + "  上次更新：" + refreshTime);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Decided from the last move only; a gesture that never had the top row
                    // visible leaves pull at 0, so no refresh starts.
                    refreshing = pull >= readyHeight;
                    header.setHeight(refreshing ? readyHeight : 0);
                    // Set even when collapsing; at height 0 the text is not seen.
                    header.setText("正在刷新…");
                    pull = 0;
                    if (refreshing && listener != null) {
                        listener.onRefresh();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
