/*
 * Receives the list of viewed-book records to display.
 */
package com.nornenix.ebook.app.mvp.view;

import com.nornenix.ebook.app.bean.Footprint;

import java.util.List;

/** The screen that shows viewed books (FootprintPresenter). */
public interface FootprintView {
    void showFootprints(List<Footprint> footprints);
}
