/*
 * Binds Book items into the simple grid cell of a RecyclerView, showing the nested novel's cover
 * and name.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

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
    public void bindData(BaseViewHolder holder, int position, Book book) {
        // If getNovel() returns null, the exception skips both the cover load and the name, so a
        // recycled cell keeps the cover and name it showed before.
        try {
            ImageLoaderHelper.loadCover(book.getNovel().getCover(), holder.getImageView(R.id.item_simple_book_image));
            holder.setText(R.id.item_simple_book_name_txt, book.getNovel().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
