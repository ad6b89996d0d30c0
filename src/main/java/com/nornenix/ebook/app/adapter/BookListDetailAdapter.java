/*
 * Shows each BookListDetail as a simple list row with cover, name, category and author, and intro,
 * all read from the item's info object.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.BookListDetail;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

public class BookListDetailAdapter extends BaseAdapter2 {

    public BookListDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_simple_book_list_view;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Object item) {
        // The adapter is raw-typed, so items arrive as Object and each must be a BookListDetail or
        // this cast throws ClassCastException.
        bindBookListDetail(holder,position,(BookListDetail) item);
    }

    public void bindBookListDetail(BaseViewHolder holder, int position, BookListDetail bookListDetail){
        BookListDetail.InfoNameBean info = bookListDetail.getInfo();
        // Only the cover load is guarded; the three text lines below run outside the try.
        try {
            ImageLoaderHelper.loadCover(info.getNovel().getCover(), holder.getImageView(R.id.item_simple_book_image));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.setText(R.id.item_simple_book_name_txt,info.getNovel().getName());
        holder.setText(R.id.item_simple_book_type_txt,info.getCategory().getName()+"  |  "+info.getAuthor().getName());
        holder.setText(R.id.item_simple_book_simple_info_txt,info.getNovel().getIntro());
    }
}
