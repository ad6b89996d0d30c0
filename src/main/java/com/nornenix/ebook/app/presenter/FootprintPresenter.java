/*
 * Shows and clears the reading footprints kept by FootprintDao, passing the stored list to the
 * FootprintView synchronously.
 */
package com.nornenix.ebook.app.presenter;

import com.nornenix.ebook.app.mvp.view.FootprintView;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.repository.FootprintDao;

import java.util.List;

/**
 * 浏览足迹
 */
public class FootprintPresenter {
    private FootprintView view;
    private FootprintDao model;

    public FootprintPresenter(FootprintView view) {
        model = new FootprintDao();
        this.view = view;
    }

    public void clearFootprints() {
        // Clearing does not notify the view; the list it shows stays until loadFootprints runs
        // again.
        model.clearFootprints();
    }

    public void loadFootprints() {
        List<Footprint> list = model.getFootprints();
        // A null list leaves the view untouched, while an empty list is still shown.
        if (list != null) {
            view.showFootprints(list);
        }
    }
}
