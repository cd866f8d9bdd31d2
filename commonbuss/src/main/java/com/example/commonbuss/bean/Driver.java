/*
 * One shape serves both sources, so on any instance the fields its source did not give stay null,
 * 0 or false. Only icon and isLogin can be changed through setters; every other field is read-only
 * here.
 */
package com.example.commonbuss.bean;

/**
 * The logged-in driver (from the login reply, stored with DbUtils) and also one stop of the
 * driver's line (from getRoute.do: title, subTitle, wd, jd, address, stopId).
 */
public class Driver {
    private int id;
    private String phone;
    private String car;
    private String icon;
    private String codeIcon;
    private boolean isLogin;
    private String title;
    private String subTitle;
    /**
     * wd and jd are kept as text here, unlike the double wd and jd of PassengerPositionBean.
     */
    private String wd;
    private String jd;
    private String address;
    private int stopId;

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getCar() {
        return car;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCodeIcon() {
        return codeIcon;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * The setter is named setIsLogin for the field isLogin.
     */
    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getWd() {
        return wd;
    }

    public String getJd() {
        return jd;
    }

    public String getAddress() {
        return address;
    }

    public int getStopId() {
        return stopId;
    }
}
