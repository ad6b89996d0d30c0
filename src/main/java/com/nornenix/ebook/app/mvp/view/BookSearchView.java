/*
 * One search screen gets separate feeds: results paired with the keyword that produced them,
 * suggestions, hot words, past keywords, or a failure signal.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.Book;

import java.util.List;

/** The screen that shows search (SearchPresenter). */
public interface BookSearchView {
    Context getContext();

    void onSearchFailed();

    void showSearchResult(String keyword, List<Book> books);

    void showSuggestions(List<String> suggestions);

    void setHotWords(List<String> hotwords);

    void showHistory(List<String> keywords);
}
