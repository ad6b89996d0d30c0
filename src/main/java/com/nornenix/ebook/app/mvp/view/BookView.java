/*
 * Callbacks for a book's catalogue: the chapter list, the bookmark list, or a catalogue failure;
 * ChapterListView gives defaults that route these to its own methods.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.ChapterBean;

import java.util.List;

/** The screen that shows a book's chapters and bookmarks (ChapterListPresenter). */
public interface BookView {
    Context getContext();

    void onCatalogFailed();

    void onChaptersLoaded(List<ChapterBean> chapterList);

    void onBookMarksLoaded(List<BookMark> bookMarks);
}
