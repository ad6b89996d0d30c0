/*
 * Binds CollectBook entries into shelf rows through AdapterClickHelper, whose convert hook
 * receives each item with its CommonViewHolder. Each row shows the cover, name, update time,
 * progress as oid over lastOid, and one of two action views chosen by the new flag.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.AdapterClickHelper;
import com.nornenix.ebook.app.adapter.listener.CommonViewHolder;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.utils.TimeUtils;

import java.util.List;

public class CollectBookAdapter2 extends AdapterClickHelper{

    public CollectBookAdapter2(Context context, List list, int layoutId) {
        super(context, list, layoutId);

    }

    @Override
    public void convert(CommonViewHolder holder,Object item) {
        bindCollectBook(holder, (CollectBook) item);
    }

    public void bindCollectBook(CommonViewHolder holder, CollectBook collectBook) {
        ImageLoaderHelper.loadCover(collectBook.getIcon(), (ImageView) holder.getView(R.id.item_book_shlef_grid_head));
        holder.setText(R.id.item_book_shlef_grid_name,collectBook.getName());
        holder.setText(R.id.item_book_shlef_grid_name,collectBook.getName());
        holder.setText(R.id.item_book_shlef_grid_time_txt, TimeUtils.formatTime(collectBook.getLastUpdateTime()));
        // Shows oid and lastOid as they are; for example, oid 12 and lastOid 50 give "12/50".
        holder.setText(R.id.item_book_shlef_grid_page_txt,collectBook.getOid()+"/"+collectBook.getLastOid());

        boolean isNew = collectBook.isNew();
        // New books show the open-book view and hide the download view, and other books get the
        // reverse. Both views are set each time so recycled rows stay consistent.
        if (isNew){
            holder.getView(R.id.item_book_shelf_open_book).setVisibility(View.VISIBLE);
            holder.getView(R.id.item_book_shelf_download_book).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.item_book_shelf_open_book).setVisibility(View.GONE);
            holder.getView(R.id.item_book_shelf_download_book).setVisibility(View.VISIBLE);
        }
    }
}
