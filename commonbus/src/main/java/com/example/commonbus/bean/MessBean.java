/*
 * Holds one message's content; _id has no accessor here, and the no-argument constructor leaves
 * content null.
 */
package com.example.commonbus.bean;

/**
 * A push message kept by DbUtils; _id grows with each message, so it orders them.
 */
public class MessBean {
    private int _id;
    private String content;

    public MessBean() {
    }

    public MessBean(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
