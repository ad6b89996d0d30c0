/*
 * Binds Book items into rows of the simple book list layout. The base adapter asks for the row
 * layout, then passes each item to bindData, which casts it to Book and fills in the cover, the
 * name, the author and the latest chapter.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

public class BookAdapter extends BaseAdapter2 {

    public BookAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_simple_book_list_view;
    }

    @Override
    public void bindData(BaseViewHolder viewHolder, int position, Object object) {
        bindBook(viewHolder, position,  (Book) object);
    }

    public void bindBook(BaseViewHolder holder, int position, final Book book) {
        // Any exception, such as a null novel, author or latest chapter, is printed and ends this
        // row's binding, so views after the failing call keep what they showed before.
        try {
            ImageLoaderHelper.loadCover(book.getNovel().getCover(), holder.getImageView(R.id.item_simple_book_image));
            holder.setText(R.id.item_simple_book_name_txt, book.getNovel().getName());
            holder.setText(R.id.item_simple_book_type_txt, "作者：" + book.getAuthor().getName());
            holder.setText(R.id.item_simple_book_simple_info_txt, "[最新]" + book.getLast().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
