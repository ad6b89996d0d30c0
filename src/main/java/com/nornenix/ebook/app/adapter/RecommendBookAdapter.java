package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.chanven.lib.cptr.holder.b_2;

/**
 * Cover and name of a recommended book, laid out in a grid.
 */
public class RecommendBookAdapter extends BaseAdapter2<Book> {

    public RecommendBookAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_simple_book_grid_view;
    }

    @Override
    public void bindData(b_2 holder, int position, Book book) {
        try {
            ImageLoaderHelper.loadCover(book.getNovel().getCover(), holder.c(R.id.item_simple_book_image));
            holder.a(R.id.item_simple_book_name_txt, book.getNovel().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
