package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Footprint;
import com.chanven.lib.cptr.holder.b_2;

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
    public void bindData(b_2 holder, int position, Footprint footprint) {
        ImageLoaderHelper.loadCover(footprint.getIcon(), holder.c(R.id.item_simple_book_image));
        holder.a(R.id.item_simple_book_name_txt, footprint.getName());
        holder.a(R.id.item_simple_book_type_txt, footprint.getCategory() + "  |  " + footprint.getAuthor());
        holder.a(R.id.item_simple_book_simple_info_txt, footprint.getContent());
    }
}
