// Stand-in for Baidu location SDK's BDLocation: an Android Location (a GPS provider fix is a GPS
// fix, any other a network fix) with, when asked for, the Geocoder's Address of it.
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final Location location;
    private final Address address;

    public BDLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
    }

    public int getLocType() {
        // Only 61 or 161 here; the Baidu SDK also reports failures through codes such as 62, 63
        // and 167, which this stub never gives.
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** km/h. */
    public float getSpeed() {
        return location.getSpeed() * 3.6f;
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public float getDirection() {
        return location.getBearing();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public int getSatelliteNumber() {
        return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
    }

    /** 2: unknown whether in China. */
    public int getLocationWhere() {
        return 2;
    }

    /** 0: unknown operator. */
    public int getOperators() {
        return 0;
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }

    public String getLocationDescribe() {
        return null;
    }

    public List<Poi> getPoiList() {
        return null;
    }
}
