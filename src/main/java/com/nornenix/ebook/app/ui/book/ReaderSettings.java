/*
 * Holds reader preferences and reading records behind one lazily created instance. Display values
 * are stored through PrefsHelper under fixed keys, and each getter supplies a default when nothing
 * is stored. The pixel getters convert the stored dip and sp values through DisplayUtils. Reading
 * progress goes to the matching CollectBook row through LitePal, footprints go through
 * FootprintDao, and bookmarks go through BookMarkDao. For bookmarks, one call adds or removes a
 * single entry keyed by book, chapter and page.
 */
package com.nornenix.ebook.app.ui.book;

import android.content.ContentValues;
import android.content.Context;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.repository.BookMarkDao;
import com.nornenix.ebook.app.repository.FootprintDao;
import com.nornenix.ebook.app.utils.DisplayUtils;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.utils.ToastUtils2;

import java.text.DecimalFormat;

import org.litepal.crud.DataSupport;

public class ReaderSettings {

    private BookMarkDao bookmarkStore;
    private FootprintDao footprintStore = new FootprintDao();
    private static ReaderSettings instance = null;

    /**
     * Background color strings. The first entry is the default that getBackgroundColor returns.
     */
    public static final String[] BACKGROUND_COLORS = {
            "#000000", "#F7EFCF", "#DEC4A1",
            "#C8D6E1", "#EFDFD8", "#DEDCC8",
            "#CBBDCF", "#DFDFDF", "#123456"
    };

    /**
     * Created on the first call and returned unchanged afterwards. The null check is repeated
     * inside the lock.
     */
    public static ReaderSettings getInstance() {
        if (instance == null) {
            synchronized (ChapterPager.class) {
                if (instance == null) {
                    instance = new ReaderSettings();
                }
            }
        }
        return instance;
    }

    private ReaderSettings() {
        bookmarkStore = new BookMarkDao();
    }

    public void setIntervalDip(int intervalDip) {
        PrefsHelper.getInstance().putInt("interval_view_id", intervalDip);
    }

    public int getIntervalDip() {
        // Defaults to 15 dip when nothing is stored.
        return PrefsHelper.getInstance().getInt("interval_view_id", 15);
    }

    public float getIntervalPx() {
        return DisplayUtils.dipToPx(getIntervalDip());
    }


    public void setFontSize(int fontSize) {
        PrefsHelper.getInstance().putInt("reader_font_size", fontSize);
    }

    public int getFontSize() {
        // Font size in sp, 18 when unset. getFontSizePx converts it to pixels.
        return PrefsHelper.getInstance().getInt("reader_font_size", 18);
    }

    public int getFontSizePx() {
        return DisplayUtils.spToPx(getFontSize());
    }

    public int getTextColor() {
        return PrefsHelper.getInstance().getInt("reader_text_color", 0xFF414141);
    }

    public void setBackgroundColor(String color) {
        PrefsHelper.getInstance().putString("reader_background_color", color);
    }

    public String getBackgroundColor() {
        return PrefsHelper.getInstance().getString("reader_background_color", BACKGROUND_COLORS[0]);
    }

    /**
     * Does nothing when no CollectBook row has this collectId. Otherwise it stores the chapter
     * position, chapterCount as lastOid, the page, and the current time in milliseconds as a
     * string. Errors are printed and swallowed.
     */
    public void updateCollectProgress(String collectId, int chapterCount, int position, int readPage) {
        try {
            CollectBook collectBook = DataSupport.where("collectId = ?", collectId).findFirst(CollectBook.class);
            if (collectBook != null) {
                ContentValues values = new ContentValues();
                values.put("chapterPosition", position);
                values.put("lastOid", chapterCount);
                values.put("readPage", readPage);
                values.put("saveTime", String.valueOf(System.currentTimeMillis()));
                DataSupport.updateAll(CollectBook.class, values, "collectId = ?", collectId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveFootprint(Book book) {
        footprintStore.saveFootprint(book);
    }

    public void toggleBookmark(Context context, String collectId, int position, int chapterCount, String siteId, String oid, String title, String content, int readPage) {
        // A bookmark is identified by book, chapter id and page number as a string. Toggling again
        // on the same page removes what the previous call added.
        if (bookmarkStore.hasBookMark(collectId, oid, String.valueOf(readPage))) {
            bookmarkStore.deleteBookMark(collectId, oid, String.valueOf(readPage));
            ToastUtils2.showToast(context, "移除书签成功");
        } else {
            BookMark bookmark = new BookMark();
            bookmark.setPosition(position);
            bookmark.setName(title);
            bookmark.setChapterId(oid);
            bookmark.setReadPage(String.valueOf(readPage));
            bookmark.setContent(content);
            bookmark.setNovelId(collectId);
            // Progress is position / (chapterCount - 1) as a percentage with one decimal. For
            // example, position 3 of 11 chapters gives "30.0%".
            bookmark.setProgress(new DecimalFormat("#0.0").format((float) (1.0d * position / (chapterCount - 1)) * 100.0f) + "%");
            bookmark.setReadPage(String.valueOf(readPage));
            bookmarkStore.saveBookMark(bookmark);
            ToastUtils2.showToast(context, "添加书签成功");
        }
    }

    public boolean hasBookmark(String collectId, String oid, int readPage) {
        return bookmarkStore.hasBookMark(collectId, oid, String.valueOf(readPage));
    }
}
