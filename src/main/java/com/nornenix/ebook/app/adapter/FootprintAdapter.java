/*
 * Shows Footprint records in a RecyclerView using the shared simple book list row: cover, name, a
 * "category  |  author" line and a content line. BaseAdapter2 owns the list, so callers fill it
 * through its data methods and then notify.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

/**
 * The footprint list: one row per book opened in the detail screen.
 */
public class FootprintAdapter extends BaseAdapter2<Footprint> {

    public FootprintAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_simple_book_list_view;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Footprint footprint) {
        ImageLoaderHelper.loadCover(footprint.getIcon(), holder.getImageView(R.id.item_simple_book_image));
        holder.setText(R.id.item_simple_book_name_txt, footprint.getName());
        // String concatenation prints a null category or author as "null", e.g. "null  |  X".
        holder.setText(R.id.item_simple_book_type_txt, footprint.getCategory() + "  |  " + footprint.getAuthor());
        holder.setText(R.id.item_simple_book_simple_info_txt, footprint.getContent());
    }
}
