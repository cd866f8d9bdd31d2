/*
 * Read-only record of one leave: user name, reason, begin and end times kept as strings of
 * milliseconds, and the stop; TimeUtils.getCustomDate accepts such time strings.
 */
package com.example.commonbus.bean;

/**
 * A passenger's leave: who, why, from and to (milliseconds as text) and the stop it concerns.
 */
public class LeaveBean {
    private String username;
    private String reason;
    private String begintime;
    private String endtime;
    private String stop;

    public String getUsername() {
        return username;
    }

    public String getReason() {
        return reason;
    }

    public String getBegintime() {
        return begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getStop() {
        return stop;
    }
}
