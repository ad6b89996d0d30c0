package com.nornenix.ebook.app.view;

/** The footprint screen's view: mvp.view.FootprintView, which FootprintPresenter takes. */
public interface FootprintView extends com.nornenix.ebook.app.mvp.view.FootprintView {
}
