// Stand-in for Baidu location SDK's LocationClient: hands on to Android's LocationManager. Once
// started it gives its listeners, on the main looper, the last known GPS fix (else network fix;
// null when there is none) at once and then every scan span; requestLocation gives one at once.
// With the option's address wanted, the city and address come from Android's Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final int SCAN = 1;
    private static final int ONCE = 2;

    private final Context context;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BDLocation location = locate();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (msg.what == SCAN && option.getScanSpan() >= 1000) {
                sendEmptyMessageDelayed(SCAN, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.sendEmptyMessage(SCAN);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 when a fix is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.sendEmptyMessage(ONCE);
        return 0;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Unlike the Baidu SDK, which takes fresh fixes itself, this stub only reads Android's
        // last known fixes, so the same fix can repeat every span.
        Location fix = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (fix == null) {
            fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (fix == null) {
            // Listeners then get null, where the Baidu SDK delivers a BDLocation whose type is an
            // error code.
            return null;
        }
        Address address = null;
        if (option.isNeedAddress) {
            try {
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (Exception e) {
                // No geocoder answer: no city.
            }
        }
        return new BDLocation(fix, address);
    }
}
