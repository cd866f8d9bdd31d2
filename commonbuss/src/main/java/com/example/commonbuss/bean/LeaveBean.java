/*
 * Read-only holder of one leave record; begintime and endtime are in the millisecond text that
 * TimeUtils.getCustomDate and longToString take.
 */
package com.example.commonbuss.bean;

/**
 * A leave record from getHoliday.do; the times are milliseconds as text.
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
