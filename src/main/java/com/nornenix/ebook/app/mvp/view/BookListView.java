/*
 * Two result paths share one screen: showClassifies delivers the category list and onBooksLoaded
 * one category's books, while onRefreshFailed reports a failed load.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;

import java.util.List;

/** The screen that shows categories and a category's books (ClassifyPresenter). */
public interface BookListView {
    Context getContext();

    void onRefreshFailed();

    void showClassifies(List<Classify> classifies);

    void onBooksLoaded(List<Book> books);
}
