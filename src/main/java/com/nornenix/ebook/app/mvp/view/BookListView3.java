/*
 * Receives the user's own book lists through showBookList, with onLoadEnd marking that loading has
 * stopped.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.BookListHot;

import java.util.List;

/** The screen that shows the user's own book lists (BookListPresenter2). */
public interface BookListView3 {
    Context getViewContext();

    void onLoadEnd();

    void showBookList(List<BookListHot> lists);
}
