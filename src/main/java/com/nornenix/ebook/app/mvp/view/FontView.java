/*
 * Hands a reader-font screen its Context and the font list whenever it must be redrawn.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.ReadFont;

import java.util.List;

/** The screen that shows reader fonts (ReadFontPresenter). */
public interface FontView {
    Context getContext();

    void refreshFontsView(List<ReadFont> readFonts);
}
