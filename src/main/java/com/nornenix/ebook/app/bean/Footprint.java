/*
 * Records a viewed book as a LitePal row: name, author, category, content text, icon, novel id and
 * saveTime. Extending DataSupport gives each instance the inherited save and delete calls, and
 * each non-static field becomes a column.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A book the user looked at (table). */
public class Footprint extends DataSupport {
    private String name;
    private String author;
    private String category;
    private String content;
    private String icon;
    /**
     * novelId carries no uniqueness rule here, so saving the same book twice yields two rows
     * unless the caller checks first.
     */
    private String novelId;
    /**
     * saveTime is text, so ordering by it compares characters and follows time only if every value
     * uses one fixed-width format.
     */
    private String saveTime;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getNovelId() { return novelId; }
    public void setNovelId(String novelId) { this.novelId = novelId; }
    public String getSaveTime() { return saveTime; }
    public void setSaveTime(String saveTime) { this.saveTime = saveTime; }
}
