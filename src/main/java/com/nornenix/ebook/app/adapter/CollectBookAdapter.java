/*
 * Lists collected books with a check mark so they can be picked into a new book list. The
 * selection lives in the static selectedBooks map of CreateBookListActivity, keyed by collect id,
 * so it outlives this adapter. toggleSelection edits that map and redraws every row, and
 * bindCollectBook reads the map to choose the hooked or the plain check image.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.activity.CreateBookListActivity;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

public class CollectBookAdapter extends BaseAdapter2{

    public CollectBookAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_simple_book_list_view;
    }

    @Override
    public void bindData(BaseViewHolder viewHolder, int position, Object object) {
        bindCollectBook(viewHolder, position,  (CollectBook) object);
    }

    public void bindCollectBook(BaseViewHolder viewHolder, int position, CollectBook collectBook) {
        // Failures while filling the cover and text are only printed, and the check image below is
        // still updated.
        try {
            ImageView bookImageView = viewHolder.getImageView(R.id.item_simple_book_image);
            ImageLoaderHelper.loadCover(collectBook.getIcon(), bookImageView);
            viewHolder.setText(R.id.item_simple_book_name_txt, collectBook.getName());
            viewHolder.setText(R.id.item_simple_book_type_txt, collectBook.getBookType() + " | " + collectBook.getAuthor());
            viewHolder.setText(R.id.item_simple_book_simple_info_txt, "[最新]" + collectBook.getLastCapterName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The check image is made visible on every bind, whatever its state in the layout.
        ImageView checkImage = viewHolder.getImageView(R.id.item_book_shelf_edit_image);
        checkImage.setVisibility(View.VISIBLE);
        if (CreateBookListActivity.selectedBooks.containsKey(collectBook.getCollectId())) {
            checkImage.setImageResource(R.drawable.sj_hook_select);
        }else {
            checkImage.setImageResource(R.drawable.sj_hook);
        }
    }

    /**
     * Flips the selection of the item at pos and returns the new count: with two books selected,
     * tapping one of them removes it and returns 1. notifyDataSetChanged rebinds all rows so their
     * check images match the map.
     */
    public int toggleSelection(int pos) {
        String key = getCollectIdAt(pos);
        if (CreateBookListActivity.selectedBooks.containsKey(key)) {
            CreateBookListActivity.selectedBooks.remove(key);
        }else {
            CreateBookListActivity.selectedBooks.put(key, (CollectBook) getItem(pos));
        }
        notifyDataSetChanged();
        return CreateBookListActivity.selectedBooks.size();
    }

    private String getCollectIdAt(int position) {
        CollectBook collectBook = (CollectBook) getItem(position);
        return collectBook.getCollectId();
    }
}
