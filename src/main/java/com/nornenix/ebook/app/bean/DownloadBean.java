/*
 * One book's cache download kept as a LitePal row, holding the novel id, name, two progress
 * counters and an int state.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A book's cache download and its state (table). */
public class DownloadBean extends DataSupport {
    private String novelId;
    private String name;
    /**
     * max and progress start at 0, and nothing here keeps progress within 0..max, so callers set
     * both.
     */
    private int max;
    private int progress;
    private int state;

    public String getNovelId() { return novelId; }
    public void setNovelId(String novelId) { this.novelId = novelId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getMax() { return max; }
    public void setMax(int max) { this.max = max; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
}
