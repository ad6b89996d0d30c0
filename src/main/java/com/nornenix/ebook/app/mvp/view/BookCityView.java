/*
 * Callbacks a presenter uses to hand book-city results to a screen: a Context, the loaded books,
 * or a failure.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.Book;

import java.util.List;

/** The screen that shows book city (BookCityPresenter). */
public interface BookCityView {
    Context getViewContext();

    void showBooks(List<Book> data);

    void showLoadFailed();
}
