package com.nornenix.ebook.app.mvp.view;

/** The view of EmptyPresenter, which shows nothing. */
public interface EmptyView {
}
