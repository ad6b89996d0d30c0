/*
 * One shelf entry kept through LitePal: extending DataSupport makes each instance a table row
 * whose non-static fields are columns, and it inherits calls such as save and delete to write it.
 * It is also Serializable, so a whole entry can be passed through Java serialization. Only getters
 * and setters are defined here, with no checks, so every value is stored as given.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/** A book on the shelf (table). */
public class CollectBook extends DataSupport implements Serializable {
    private String collectId;
    private String name;
    private String icon;
    /**
     * Both int positions start at 0 for a new object and stay there until a setter changes them.
     */
    private int chapterPosition;
    private int readPage;
    private String oid;
    private String lastOid;
    private String lastCapterName;
    /**
     * lastUpdateTime and saveTime are Strings, so any comparison or database ordering on them is
     * by text, not by time value.
     */
    private String lastUpdateTime;
    private String saveTime;
    /**
     * Defaults to false; the accessors are isNew and setNew, so code that maps by bean property
     * name sees a property called new, not isNew.
     */
    private boolean isNew;
    private String author;
    private String bookType;

    public String getCollectId() { return collectId; }
    public void setCollectId(String collectId) { this.collectId = collectId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public int getChapterPosition() { return chapterPosition; }
    public void setChapterPosition(int chapterPosition) { this.chapterPosition = chapterPosition; }
    public int getReadPage() { return readPage; }
    public void setReadPage(int readPage) { this.readPage = readPage; }
    public String getOid() { return oid; }
    public void setOid(String oid) { this.oid = oid; }
    public String getLastOid() { return lastOid; }
    public void setLastOid(String lastOid) { this.lastOid = lastOid; }
    public String getLastCapterName() { return lastCapterName; }
    public void setLastCapterName(String lastCapterName) { this.lastCapterName = lastCapterName; }
    public String getLastUpdateTime() { return lastUpdateTime; }
    public void setLastUpdateTime(String lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
    public String getSaveTime() { return saveTime; }
    public void setSaveTime(String saveTime) { this.saveTime = saveTime; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getBookType() { return bookType; }
    public void setBookType(String bookType) { this.bookType = bookType; }
}
