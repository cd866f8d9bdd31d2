/*
 * Carries two kinds of record in one type: the driver's id, phone, car and icon with the isLogin
 * flag, and a route stop with title, subtitle and the wd and jd values as strings. Only icon and
 * isLogin have setters; the other fields are only read here.
 */
package com.example.commonbus.bean;

/**
 * The logged-in driver (login reply, stored by DbUtils with its login state) and, read from the
 * route reply, a stop of the car's route.
 */
public class Driver {
    private int id;
    private String phone;
    private String car;
    private String icon;
    private boolean isLogin;
    private String title;
    private String subTitle;
    private String wd;
    private String jd;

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

    public boolean isLogin() {
        return isLogin;
    }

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
}
