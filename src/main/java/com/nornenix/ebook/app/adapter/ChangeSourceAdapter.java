/*
 * Lists alternative sources for a book, one row per BookSource, showing its name, formatted update
 * time and site name.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.bean.BookSource;
import com.nornenix.ebook.app.utils.TimeUtils;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

public class ChangeSourceAdapter extends BaseAdapter2<BookSource> {

    public ChangeSourceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_change_source_activity;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, BookSource item) {
        bindSource(holder,position,item);
    }

    public void bindSource(BaseViewHolder holder, int position, BookSource bookSource){
        // The raw time value is formatted by TimeUtils.formatTime; the name and site name are
        // shown as returned.
        holder.setText(R.id.item_change_source_cur_source_title,bookSource.getName());
        holder.setText(R.id.item_change_source_cur_source_time,
                TimeUtils.formatTime(bookSource.getTime()));
        holder.setText(R.id.item_change_source_cur_source_url,bookSource.getSiteName());
    }
}
