/*
 * Holds an EmptyView; refresh has an empty body, so calling it has no effect.
 */
package com.nornenix.ebook.app.presenter;

import com.nornenix.ebook.app.mvp.view.EmptyView;

public class EmptyPresenter {
    private EmptyView view;

    public EmptyPresenter(EmptyView view) {
        this.view = view;
    }

    public void refresh() {

    }
}
