/*
 * A serializable record of one site's copy: site id, chapter name, time, url and oid. siteName is
 * kept beside siteid.
 */
package com.nornenix.ebook.app.bean;

import java.io.Serializable;

/** One site's copy of a chapter (same.html). */
public class BookSource implements Serializable {
    private String siteid;
    private String name;
    private String time;
    private String url;
    private String oid;
    /**
     * Independent of siteid; nothing here keeps the two consistent.
     */
    private String siteName;

    public String getSiteid() { return siteid; }
    public void setSiteid(String siteid) { this.siteid = siteid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getOid() { return oid; }
    public void setOid(String oid) { this.oid = oid; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) { this.siteName = siteName; }
}
