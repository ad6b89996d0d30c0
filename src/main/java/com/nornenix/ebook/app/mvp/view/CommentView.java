/*
 * Comment screen callbacks: the loaded comment list, a load error, and one new comment to add.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.BookComment;

import java.util.List;

/** The screen that shows a book's comments (BookCommentPresenter). */
public interface CommentView {
    Context getContext();

    void showComments(List<BookComment> data);

    void showLoadError();

    void showNewComment(BookComment comment);
}
