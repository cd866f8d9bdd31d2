/*
 * Read-only holder of one route title; nothing here sets it.
 */
package com.example.commonbus.bean;

/**
 * A route of the route-name list.
 */
public class RouteBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
