/*
 * Carries book-list results to a screen: hot lists, one list's books with vote counts, a failure,
 * or a vote outcome.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.BookListDetail;
import com.nornenix.ebook.app.bean.BookListHot;

import java.util.List;

/** The screen that shows book lists and a list's detail (BookListPresenter). */
public interface BookListView2 {
    Context getViewContext();

    void showBookLists(List<BookListHot> data);

    /**
     * The praise and bad counts arrive with the detail rows in one call, so header and list
     * refresh together.
     */
    void showBookListDetails(int praiseCount, int badCount, List<BookListDetail> data);

    void showLoadFailed();

    void showVoteResult(boolean success, int voteType);
}
