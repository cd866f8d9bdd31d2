/*
 * Holds a route's title, read-only; it stays null unless the field is filled from outside.
 */
package com.example.commonbuss.bean;

/**
 * One route of getAllRoutesMain.do.
 */
public class RouteBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
