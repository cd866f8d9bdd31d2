/*
 * Offers the contact's name and phone through getters only; nothing in the class assigns them, so
 * each stays null until the fields are filled from outside.
 */
package com.example.commonbuss.bean;

/**
 * A parent's contact from getPhonesByCp.do.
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
