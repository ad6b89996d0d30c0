/*
 * Generic carrier pairing an action string with a payload, posted on EventBus by this package's
 * download managers.
 */
package com.nornenix.ebook.app.utils;

public class EventMessage<T> {
    private String action;

    private T data;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
