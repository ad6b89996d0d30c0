/*
 * paginateChapter maps the chapter file that ChapterLoader writes, resets the byte cursor and
 * calls layoutPage until the cursor reaches the file length. It then stores the page list, chapter
 * id, name and page count as one entry in pageCache. layoutPage measures text with the
 * ReadThemeManager paints and advances the cursor through readLineBytes. This makes fileBuffer,
 * fileLength and bytePosition state shared by both synchronized methods. getPageText and
 * getPageCount return "" and 0 until paginateChapter has run for that chapter.
 */
package com.nornenix.ebook.app.ui.book;

import android.text.TextUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Splits a chapter text file into pages of wrapped lines and caches the result per siteId and
 * chapterId. The file is read through a memory-mapped buffer and a byte cursor.
 */
public class ChapterPager {
    /**
     * Keys come from cacheKey. Each value holds PAGE_ALL_CONTENT, PAGE_ID_CHAPTER,
     * PAGE_NAME_CHAPTER and PAGE_COUNT_BY_CHAPTER.
     */
    private Map<String, Map<String, Object>> pageCache = new HashMap();
    private MappedByteBuffer fileBuffer = null;
    private int fileLength = 0;
    /**
     * Byte offset of the next unread line in fileBuffer. layoutPage moves it forward for each line
     * read and back for text that spills onto the next page.
     */
    private int bytePosition = 0;
    /**
     * The same charset decodes each line and re-encodes leftover text, so the byte counts used to
     * move the cursor agree.
     */
    private String charsetName = "UTF-8";

    public Map<String, Object> getCachedPages(String siteId, String chapterId) {
        return this.pageCache.get(cacheKey(siteId, chapterId));
    }

    public void cachePages(String siteId, String chapterId, Map<String, Object> pages) {
        this.pageCache.put(cacheKey(siteId, chapterId), pages);
    }

    public void clearCache() {
        this.pageCache.clear();
    }

    public static String getChapterName(Map<String, Object> pages) {
        return (String) pages.get("PAGE_NAME_CHAPTER");
    }

    public static List<Vector> getPageContents(Map<String, Object> pages) {
        return (List) pages.get("PAGE_ALL_CONTENT");
    }

    public String getPageText(String siteId, String chapterId, int pageNumber) {
        String text = "";
        Map<String, Object> cached = this.pageCache.get(cacheKey(siteId, chapterId));
        if (cached != null) {
            List<Vector> pages = (List) cached.get("PAGE_ALL_CONTENT");
            if (pages != null) {
                try {
                    if (!pages.get(pageNumber - 1).get(0).toString().equals("Error_1")) {
                        if (!pages.get(pageNumber - 1).get(0).toString().equals("Error_2")) {
                            int count = 0;
                            int lineCount = pages.get(pageNumber - 1).size();
                            int total = lineCount < 8 ? lineCount : 8;
                            while (count < total) {
                                text = text + pages.get(pageNumber - 1).get(count).toString();
                                count++;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    public synchronized void paginateChapter(String collectId, String siteId, String chapterId, String chapterName, float pageWidth, float pageHeight) {
        try {
            // Resetting the cursor first lets one instance paginate chapter after chapter.
            this.bytePosition = 0;
            this.fileLength = 0;
            try {
                File file = new File(ChapterLoader.getChapterPath(collectId, siteId, chapterId));
                // For a missing file, the length is 0 and the RandomAccessFile constructor throws.
                // The loop below still runs once and caches a single empty page.
                this.fileLength = (int) file.length();
                // The mapping stays valid once the file that made it is closed.
                try (RandomAccessFile chapterFile = new RandomAccessFile(file, "r")) {
                    this.fileBuffer = chapterFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, this.fileLength);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<Vector> pageList = new ArrayList();
            boolean isContinuation = false;
            // The loop always adds at least one page. Only the first page is built without the
            // continuation flag, so only it reserves title space.
            while (true) {
                pageList.add(layoutPage(pageWidth, pageHeight, chapterName, isContinuation));
                isContinuation = true;
                if (this.bytePosition >= this.fileLength) {
                    break;
                }
            }
            // This holds whenever the loop ended at its break. An exception thrown out of the loop
            // skips caching.
            if (this.bytePosition >= this.fileLength) {
                HashMap<String, Object> cacheEntry = new HashMap();
                cacheEntry.put("PAGE_ALL_CONTENT", pageList);
                cacheEntry.put("PAGE_ID_CHAPTER", chapterId);
                cacheEntry.put("PAGE_NAME_CHAPTER", chapterName);
                cacheEntry.put("PAGE_COUNT_BY_CHAPTER", Integer.valueOf(pageList.size()));
                cachePages(siteId, chapterId, cacheEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.fileBuffer != null) {
                // Buffer.clear only resets the position and limit; the mapped bytes remain
                // readable.
                this.fileBuffer.clear();
            }
        }
    }

    /**
     * Builds one page. Each wrapped line adds textSize plus lineSpacing to the running height
     * tempY, and each finished source line adds paragraphSpacing. Stops once tempY reaches
     * pageHeight.
     */
    protected synchronized Vector<String> layoutPage(float pageWidth, float pageHeight, String title, boolean isContinuation) {
        float tempY = 0.0f;
        String lineString = "";
        Vector<String> strlist = new Vector();
        // The first page reserves room for the chapter title
        if (!isContinuation) {
            // Title wrapping is measured with the title paint, but each title line is counted at
            // the content line height. For example, size 40 and spacing 10 reserve 150, and a
            // two-line title adds 100, so tempY starts at 250.
            tempY = 0.0f + ((ReadThemeManager.getInstance().getContentPaint().getTextSize() + ReadThemeManager.getInstance().getLineSpacing()) * 3.0f);
            while (title.length() > 0) {
                title = title.substring(ReadThemeManager.getInstance().getTitlePaint().breakText(title, true, pageWidth, null));
                tempY += ReadThemeManager.getInstance().getContentPaint().getTextSize() + ReadThemeManager.getInstance().getLineSpacing();
            }
        }
        try {
            while (this.bytePosition < this.fileLength) {
                try {
                    // The line keeps its trailing LF, and the cursor advances by the line's full
                    // byte length before it is wrapped.
                    byte[] lineByte = readLineBytes(this.bytePosition);
                    lineString = new String(lineByte, this.charsetName);
                    this.bytePosition += lineByte.length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                while (lineString.length() > 0) {
                    // breakText gives how many characters fit in pageWidth. Pieces holding only CR
                    // or LF are skipped without adding height.
                    int count = ReadThemeManager.getInstance().getContentPaint().breakText(lineString, true, pageWidth, null);
                    String out = lineString.substring(0, count).replaceAll("\r|\n", "");
                    if (TextUtils.isEmpty(out)) {
                        lineString = lineString.substring(count);
                        continue;
                    }
                    strlist.add(out);
                    lineString = lineString.substring(count);
                    tempY = tempY + ReadThemeManager.getInstance().getContentPaint().getTextSize() + ReadThemeManager.getInstance().getLineSpacing();
                    if (!(tempY >= pageHeight)) {
                        continue;
                    }
                    try {
                        // Spreads the overflow over the page's lines. For example, tempY 1030,
                        // pageHeight 1000 and 20 lines give an offset of 1.5.
                        ReadThemeManager.getInstance().setLineSpacingOffset((tempY - pageHeight) / strlist.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Push back the part of the line that did not fit on this page
                if (lineString.length() != 0) {
                    try {
                        this.bytePosition -= lineString.getBytes(this.charsetName).length;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (tempY >= pageHeight) {
                    try {
                        ReadThemeManager.getInstance().setLineSpacingOffset((tempY - pageHeight) / strlist.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return strlist;
                }
                // Paragraph spacing is added only after a source line has been placed in full.
                tempY = ReadThemeManager.getInstance().getParagraphSpacing() + tempY;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strlist;
    }

    // Reads the bytes from beginIndex up to and including the next line feed
    private byte[] readLineBytes(int beginIndex) {
        int endIndex = beginIndex;
        while (endIndex < this.fileLength) {
            if (this.fileBuffer.get(endIndex) == (byte) 10) {
                endIndex++;
                break;
            }
            endIndex++;
        }
        // The last line may lack a line feed. For the bytes "ab\ncd", beginIndex 0 returns the 3
        // bytes "ab\n" and beginIndex 3 returns "cd".
        byte[] data = new byte[(endIndex - beginIndex)];
        for (int i = 0; i < data.length; i++) {
            data[i] = this.fileBuffer.get(beginIndex + i);
        }
        return data;
    }

    /**
     * True when any character falls in the class from 一 to 龥. loadChapter uses it to keep only
     * lines that contain such a character.
     */
    public static boolean containsChinese(String title) {
        return Pattern.compile("[一-龥]").matcher(title).find();
    }

    /**
     * Returns 0 when the chapter is not cached or its entry cannot be read.
     */
    public int getPageCount(String siteId, String chapterId) {
        try {
            Map<String, Object> chapterPage = this.pageCache.get(cacheKey(siteId, chapterId));
            if (chapterPage != null) {
                return ((Integer) chapterPage.get("PAGE_COUNT_BY_CHAPTER")).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String cacheKey(String siteId, String chapterId) {
        // For example, siteId "12" and chapterId "345" give "12=345".
        return siteId + "=" + chapterId;
    }
}
