/*
 * Adapts BookView's callbacks to the directory screen: its default methods forward loaded chapters
 * and bookmarks to showChapters and showBookMarks, and turn a catalogue failure into onLoadEnd.
 */
package com.nornenix.ebook.app.mvp.view;

import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.ChapterBean;

import java.util.List;

/** The directory screen's names for ChapterListPresenter's results (BookView). */
public interface ChapterListView extends BookView {
    void showChapters(List<ChapterBean> list);

    void showBookMarks(List<BookMark> bookMarks);

    void onLoadEnd();

    @Override
    default void onChaptersLoaded(List<ChapterBean> chapterList) {
        showChapters(chapterList);
    }

    @Override
    default void onBookMarksLoaded(List<BookMark> bookMarks) {
        showBookMarks(bookMarks);
    }

    /**
     * A failure only ends the loading state; an implementer that needs an error message must
     * override this.
     */
    @Override
    default void onCatalogFailed() {
        onLoadEnd();
    }
}
