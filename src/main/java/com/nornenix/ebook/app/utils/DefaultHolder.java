/*
 * Lazily creates one shared instance, using a check, a lock on the class and a recheck, whose only
 * behaviour is returning zero as its default value.
 */
package com.nornenix.ebook.app.utils;

public class DefaultHolder {

    private static DefaultHolder instance;

    public static DefaultHolder getInstance() {
        if (instance == null) {
            synchronized (DefaultHolder.class) {
                if (instance == null) {
                    instance = new DefaultHolder();
                }
            }
        }
        return instance;
    }

    public int getDefaultValue() {
        return 0;
    }
}
