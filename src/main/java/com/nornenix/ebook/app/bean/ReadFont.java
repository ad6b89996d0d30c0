/*
 * One reader font kept as a LitePal row: id, name, download url, size and sort key, plus local
 * path and download progress. Implementing Comparable lets a font list be ordered with
 * Collections.sort by its sort value.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A reader font and its download (table). */
public class ReadFont extends DataSupport implements Comparable<ReadFont> {
    private String fid;
    private String fontname;
    private String url;
    private String size;
    /**
     * sort has a setter but no getter; it is read only by compareTo.
     */
    private String sort;
    private String localPath;
    /**
     * max and progress start at 0 and both flags start false, so a new font is neither started nor
     * finished.
     */
    private int max;
    private int progress;
    private boolean isFinish;
    private boolean isStartDownload;

    public String getFid() { return fid; }
    public void setFid(String fid) { this.fid = fid; }
    public String getFontname() { return fontname; }
    public void setFontname(String fontname) { this.fontname = fontname; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public void setSort(String sort) { this.sort = sort; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public int getMax() { return max; }
    public void setMax(int max) { this.max = max; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public boolean isFinish() { return isFinish; }
    public void setFinish(boolean isFinish) { this.isFinish = isFinish; }
    public boolean isStartDownload() { return isStartDownload; }
    public void setStartDownload(boolean isStartDownload) { this.isStartDownload = isStartDownload; }

    /** Fonts are listed by their numeric sort value ("0", the default font, first). */
    @Override
    public int compareTo(ReadFont other) {
        try {
            // parseInt throws NumberFormatException on null or non-numeric text, which sends the
            // pair to the text comparison below; for "2" and "10" this gives 2 < 10, so "2" sorts
            // first.
            return Integer.compare(Integer.parseInt(sort), Integer.parseInt(other.sort));
        } catch (NumberFormatException e) {
            // String.valueOf turns a null sort into the text "null", so this never throws; both
            // sides now compare as text, so "10" against "x" compares by characters.
            return String.valueOf(sort).compareTo(String.valueOf(other.sort));
        }
    }
}
