/*
 * Reuses SearchSuggestAdapter's row layout and keyword binding unchanged; only the type differs.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

/**
 * Keywords searched before, one a row, shown as the suggestions are.
 */
public class SearchHistoryAdapter extends SearchSuggestAdapter {

    public SearchHistoryAdapter(Context context) {
        super(context);
    }
}
