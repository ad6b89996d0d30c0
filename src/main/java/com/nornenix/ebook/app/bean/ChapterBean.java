/*
 * One directory entry stored as a LitePal row. novelId ties it to its book, position is an int
 * index, and oid, url and siteid stay as given. Nothing here prevents duplicate rows for the same
 * chapter.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A chapter of a book's directory (dir.html and table). */
public class ChapterBean extends DataSupport {
    private String oid;
    private String name;
    private String url;
    private String siteid;
    private String novelId;
    private int position;

    public String getOid() { return oid; }
    public void setOid(String oid) { this.oid = oid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getSiteid() { return siteid; }
    public void setSiteid(String siteid) { this.siteid = siteid; }
    public String getNovelId() { return novelId; }
    public void setNovelId(String novelId) { this.novelId = novelId; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}
