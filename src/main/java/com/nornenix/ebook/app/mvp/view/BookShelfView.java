/*
 * Shelf screen callbacks: the grid or list mode, the saved CollectBook entries, a load failure,
 * and a text notice to display.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.CollectBook;

import java.util.List;

/** The screen that shows the book shelf (BookShelfPresenter). */
public interface BookShelfView {
    Context getContext();

    void showShelfMode(boolean isGridMode);

    void showCollectBooks(List<CollectBook> books);

    void showLoadFailed();

    void showNotice(String notice);
}
