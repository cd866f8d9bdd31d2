/*
 * Read-only holder of a user name and phone number; nothing here sets them.
 */
package com.example.commonbus.bean;

/**
 * A parent of a passenger of the car, with the phone to call.
 */
public class ConnectionBean {
    private String username;
    private String phone;

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }
}
