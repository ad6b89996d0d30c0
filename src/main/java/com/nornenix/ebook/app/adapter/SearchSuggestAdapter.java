/*
 * Binds plain String keywords into the search key row of a RecyclerView. SearchHistoryAdapter
 * extends this class, so changes to the layout or binding here apply to both lists.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

/**
 * Suggestions for the text being typed in the search box, one keyword a row.
 */
public class SearchSuggestAdapter extends BaseAdapter2<String> {

    public SearchSuggestAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_search_key_view;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, String keyword) {
        // The keyword goes straight to the TextView, with no trimming or filtering.
        holder.setText(R.id.item_search_key_txt, keyword);
    }
}
