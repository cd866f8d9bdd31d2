// Stand-in for Baidu location SDK's LocationClientOption: the scan span (ms; below 1000 one fix
// only), whether GPS may be used and whether the address is wanted. Positions are handed on as
// Android gives them, so coordinate type, mode and device direction change nothing.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    boolean openGps;
    boolean isNeedAddress;
    private int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /**
     * Ignored here; in the Baidu SDK the coordinate type changes the coordinates given.
     */
    public void setCoorType(String coorType) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
