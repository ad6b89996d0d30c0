package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.chanven.lib.cptr.holder.b_2;

/**
 * Keywords searched before, one a row.
 */
public class SearchHistoryAdapter extends BaseAdapter2<String> {

    public SearchHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_search_key_view;
    }

    @Override
    public void bindData(b_2 holder, int position, String keyword) {
        holder.a(R.id.item_search_key_txt, keyword);
    }
}
