/*
 * A LitePal row pairing a key with a stored answer string and a long time. Nothing here expires
 * entries, so any freshness check against time is left to the caller.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A cached server answer under a key (table). */
public class CacheBean extends DataSupport {
    private String key;
    private String value;
    private long time;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
