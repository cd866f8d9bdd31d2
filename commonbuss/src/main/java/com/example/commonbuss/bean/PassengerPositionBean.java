/*
 * Mutable holder: every field has a setter, but only name, wd and jd have getters, so stopId and
 * schoolNo can be set and are never read through this class.
 */
package com.example.commonbuss.bean;

/**
 * A passenger's position from getPassengerPosition.do.
 */
public class PassengerPositionBean {
    private String stopId;
    private String schoolNo;
    private String name;
    /**
     * wd and jd are 0.0 until set, so a position that was never filled reads as 0,0.
     */
    private double wd;
    private double jd;

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setSchoolNo(String schoolNo) {
        this.schoolNo = schoolNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getWd() {
        return wd;
    }

    public void setWd(double wd) {
        this.wd = wd;
    }

    public double getJd() {
        return jd;
    }

    public void setJd(double jd) {
        this.jd = jd;
    }
}
