/*
 * Binds one chosen CollectBook per ListView row, showing its cover through ImageLoaderHelper and
 * its name and author as text. The caller's layoutId must contain the three ids used in convert.
 * AdapterClickHelper handles row recycling and in-view clicks.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.AdapterClickHelper;
import com.nornenix.ebook.app.adapter.listener.CommonViewHolder;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.CollectBook;

import java.util.List;

/**
 * The books chosen for a new book list, in the list passed in.
 */
public class BookSelectAdapter extends AdapterClickHelper {

    public BookSelectAdapter(Context context, List<CollectBook> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, Object item) {
        // The cast holds because the base adapter only returns items from the list given to the
        // constructor, which is a List<CollectBook>.
        CollectBook book = (CollectBook) item;
        ImageLoaderHelper.loadCover(book.getIcon(), (ImageView) holder.getView(R.id.item_create_booklist_image));
        holder.setText(R.id.item_create_booklist_name_txt, book.getName());
        holder.setText(R.id.item_create_booklist_author_txt, book.getAuthor());
    }
}
