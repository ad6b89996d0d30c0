/*
 * A LitePal table row for a bookmark. Extending DataSupport gives it save, delete and query
 * support, and each field becomes a column. The novel and chapter ids place it; readPage and
 * progress are strings, and position is an int.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A bookmark in a book (table). */
public class BookMark extends DataSupport {
    private String novelId;
    private String chapterId;
    /**
     * A String here but an int in BookChapter, so values must be converted between the two.
     */
    private String readPage;
    private int position;
    private String name;
    private String content;
    private String progress;
    /**
     * Stored as text, so sorting by it depends on the format it was written in.
     */
    private String saveTime;

    public String getNovelId() { return novelId; }
    public void setNovelId(String novelId) { this.novelId = novelId; }
    public String getChapterId() { return chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public String getReadPage() { return readPage; }
    public void setReadPage(String readPage) { this.readPage = readPage; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getProgress() { return progress; }
    public void setProgress(String progress) { this.progress = progress; }
    public String getSaveTime() { return saveTime; }
    public void setSaveTime(String saveTime) { this.saveTime = saveTime; }
}
