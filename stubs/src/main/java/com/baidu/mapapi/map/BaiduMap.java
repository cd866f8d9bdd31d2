// Stand-in for Baidu map SDK's BaiduMap: keeps the markers, map status, device position and one
// info window of a MapView; draws them through its Projection and hands taps on them to the
// listeners. Markers are anchored at their icon's bottom centre and drawn in z-index order, then
// the device position, then the info window on top. Status changes are applied at once and
// reported to the status listener from the main looper, as an animation would be.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Marker> markers = new ArrayList<>();
    // Starts over Beijing at zoom 12.
    private MapStatus status = new MapStatus(12, new LatLng(39.915, 116.404));
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(View view) {
        this.view = view;
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        int i = markers.size();
        while (i > 0 && markers.get(i - 1).zIndex > marker.zIndex) {
            i--;
        }
        markers.add(i, marker);
        view.invalidate();
        return marker;
    }

    void remove(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        infoWindow = null;
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus old = status;
        final MapStatus s = new MapStatus(Float.isNaN(update.zoom) ? old.zoom : update.zoom,
                update.target == null ? old.target : update.target);
        if (s.zoom == old.zoom && s.target.latitude == old.target.latitude
                && s.target.longitude == old.target.longitude) {
            return;
        }
        status = s;
        view.invalidate();
        // Baidu's map calls onMapStatusChange many times while it moves, but here the listener
        // gets one start, one change and one finish, all with the final status.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeStart(s);
                    statusChangeListener.onMapStatusChange(s);
                    statusChangeListener.onMapStatusChangeFinish(s);
                }
            }
        });
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        view.invalidate();
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        view.invalidate();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** Where a bitmap anchored at its bottom centre on p, moved down by yOffset, lies. */
    private static Rect bounds(Bitmap b, Point p, int yOffset) {
        int left = p.x - b.getWidth() / 2;
        int bottom = p.y + yOffset;
        return new Rect(left, bottom - b.getHeight(), left + b.getWidth(), bottom);
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        for (Marker m : markers) {
            canvas.drawBitmap(m.icon.bitmap, null, bounds(m.icon.bitmap, projection.toScreenLocation(m.position), 0), null);
        }
        if (myLocationEnabled && myLocationData != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocationData.latitude, myLocationData.longitude));
            paint.setColor(0x301E90FF);
            canvas.drawCircle(p.x, p.y, projection.metersToEquatorPixels(myLocationData.accuracy), paint);
            if (myLocationConfiguration != null && myLocationConfiguration.customMarker != null) {
                Bitmap b = myLocationConfiguration.customMarker.bitmap;
                canvas.drawBitmap(b, null, bounds(b, p, b.getHeight() / 2), null);
            } else {
                paint.setColor(0xFF1E90FF);
                canvas.drawCircle(p.x, p.y, 8, paint);
            }
        }
        if (infoWindow != null) {
            Bitmap b = infoWindow.bitmap.bitmap;
            canvas.drawBitmap(b, null, bounds(b, projection.toScreenLocation(infoWindow.position), infoWindow.yOffset), null);
        }
    }

    /** A tap at view pixel (x, y): the info window first, then the topmost marker under it. */
    void tap(int x, int y) {
        Projection projection = getProjection();
        if (infoWindow != null && bounds(infoWindow.bitmap.bitmap, projection.toScreenLocation(infoWindow.position),
                infoWindow.yOffset).contains(x, y)) {
            if (infoWindow.listener != null) {
                infoWindow.listener.onInfoWindowClick();
            }
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (bounds(m.icon.bitmap, projection.toScreenLocation(m.position), 0).contains(x, y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(m);
                }
                return;
            }
        }
    }
}
