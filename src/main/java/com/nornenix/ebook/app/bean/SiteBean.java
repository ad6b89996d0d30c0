/*
 * One source site kept as a LitePal row: id, name, url, description, key, plus isoriginal and
 * weight, all stored as Strings.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A source site (table). */
public class SiteBean extends DataSupport {
    private String siteId;
    private String name;
    private String url;
    private String desc;
    /**
     * isoriginal and weight have setters but no getters, so they are written and stored but not
     * read back through this class.
     */
    private String isoriginal;
    private String key;
    /**
     * weight is a String, so any ordering on it compares text, where "10" sorts before "9".
     */
    private String weight;

    public String getSiteId() { return siteId; }
    public void setSiteId(String siteId) { this.siteId = siteId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setIsoriginal(String isoriginal) { this.isoriginal = isoriginal; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public void setWeight(String weight) { this.weight = weight; }
}
