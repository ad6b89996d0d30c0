/*
 * Receives a chapter's source list together with the source now in use, so the screen can mark the
 * current one.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.BookSource;

import java.util.List;

/** The screen that shows a chapter's sources (BookSourcePresenter). */
public interface BookSourceView {
    Context getContext();

    void showSources(BookSource current, List<BookSource> sources);
}
