/*
 * Offers the reader background color choices from ReaderSettings as a list and finds which of them
 * is currently set.
 */
package com.nornenix.ebook.app.repository;

import com.nornenix.ebook.app.ui.book.ReaderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读背景色选项
 */
public class ReadThemeRepository {


    public List<String> getThemeNames() {
        List<String> list = new ArrayList<>();
        for (String s : ReaderSettings.BACKGROUND_COLORS) {
            list.add(s);
        }
        return list;
    }

    public int getSelectedThemeIndex() {
        // Returns the index of the first entry equal to the current background color. If none
        // matches, it returns 0, so the first option is shown as selected.
        for (int i = 0; i < ReaderSettings.BACKGROUND_COLORS.length; i++) {
            if (ReaderSettings.getInstance().getBackgroundColor().equals(ReaderSettings.BACKGROUND_COLORS[i])) {
                return i;
            }
        }
        return 0;
    }

}
