/*
 * Shows Book items as simple list rows with cover, name, category and author, and intro.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

public class SimpleBookListAdapter extends BaseAdapter2 {


    public SimpleBookListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_simple_book_list_view;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Object item) {
        bindBook(holder,position,(Book) item);
    }

    public void bindBook(BaseViewHolder holder, int position, Book book){
        // Clears the type text first so that a row whose category or author throws in the try
        // below does not keep text from a recycled row.
        holder.setText(R.id.item_simple_book_type_txt, "");
        // The cover, name and type lines share one try, so an exception from the cover or name
        // also skips the type line and is only logged.
        try {
            ImageLoaderHelper.loadCover(book.getNovel().getCover(), holder.getImageView(R.id.item_simple_book_image));
            holder.setText(R.id.item_simple_book_name_txt,book.getNovel().getName());
            holder.setText(R.id.item_simple_book_type_txt, book.getCategory().getName() + "  |  " + book.getAuthor().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.setText(R.id.item_simple_book_simple_info_txt,book.getNovel().getIntro());
    }
}
