/*
 * Reader-side state for one chapter: its display name, the page strings, the page count and the
 * current page, plus the oid, site id and url tied to it. It is neither Serializable nor a LitePal
 * table, so it lives only in memory.
 */
package com.nornenix.ebook.app.bean;

import java.util.Vector;

/** A chapter laid out into pages for the reader (values holds the text or a loading/error marker). */
public class BookChapter {
    private String chapterName;
    /**
     * A Vector, whose methods are synchronized one call at a time.
     */
    private Vector<String> values;
    /**
     * allPage and readPage are plain ints that default to 0. Nothing here checks that readPage
     * stays below allPage.
     */
    private int allPage;
    private int readPage;
    private String chapterOid;
    private int chapterPosition;
    private String siteId;
    private String url;

    public String getChapterName() { return chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public Vector<String> getValues() { return values; }
    public void setValues(Vector<String> values) { this.values = values; }
    public int getAllPage() { return allPage; }
    public void setAllPage(int allPage) { this.allPage = allPage; }
    public int getReadPage() { return readPage; }
    public void setReadPage(int readPage) { this.readPage = readPage; }
    public String getChapterOid() { return chapterOid; }
    public void setChapterOid(String chapterOid) { this.chapterOid = chapterOid; }
    public int getChapterPosition() { return chapterPosition; }
    public void setChapterPosition(int chapterPosition) { this.chapterPosition = chapterPosition; }
    public String getSiteId() { return siteId; }
    public void setSiteId(String siteId) { this.siteId = siteId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
