/*
 * Holds one stored message's text; the one-argument constructor leaves _id at 0 and sets only the
 * content, and only the content can be read back.
 */
package com.example.commonbuss.bean;

/**
 * A pushed message kept in the database; _id grows with each new message.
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
