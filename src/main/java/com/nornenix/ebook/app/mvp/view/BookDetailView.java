/*
 * Lets a detail presenter bind one book, then fill the author's other books and the
 * recommendations as separate lists, each by its own call.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.Book;

import java.util.List;

/** The screen that shows book detail (BookDetailPresenter). */
public interface BookDetailView {
    Context getContext();

    void bindBook(Book book);

    void showAuthorBooks(List<Book> books);

    void showRecommendBooks(List<Book> books);
}
