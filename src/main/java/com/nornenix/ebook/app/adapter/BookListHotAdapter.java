/*
 * Binds BookListHot entries into book-list rows that show cover, name, owner name with an author
 * icon, intro, and a line of book and collector counts.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.BookListHot;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

public class BookListHotAdapter extends BaseAdapter2<BookListHot> {
    private Bitmap defaultCover;
    private int listType;

    public BookListHotAdapter(Context context,int listType) {
        super(context);
        this.listType = listType;
        // Decodes the default cover bitmap once, when the adapter is built.
        defaultCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_book_list_layout;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, BookListHot item) {
        bindBookListHot(holder,position,item);
    }

    public void bindBookListHot(BaseViewHolder holder, int position, BookListHot bookListHot){
        ImageLoaderHelper.loadCover(bookListHot.getCover(), holder.getImageView(R.id.item_simple_book_image));
        holder.setText(R.id.item_simple_book_name_txt,bookListHot.getName());
        TextView textView = holder.getTextView(R.id.item_simple_book_type_txt);
        // The owner name is guarded, so a list without a user leaves whatever text the view
        // already held, and the icon below is still attached.
        try {
            textView.setText(bookListHot.getUser().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Drawable authorIcon=mContext.getResources().getDrawable(R.drawable.sd_author);
        // setCompoundDrawables draws a drawable only within its bounds, so they are set to its
        // minimum size first; without them the icon would not show.
        authorIcon.setBounds(0, 0, authorIcon.getMinimumWidth(), authorIcon.getMinimumHeight());
        textView.setCompoundDrawables(authorIcon, null, null, null);
        holder.setText(R.id.item_simple_book_simple_info_txt,bookListHot.getIntro());
        TextView bookListCollectTxt = holder.getTextView(R.id.item_book_list_collect_txt);
        // Example: novel_num 12 and mark_num 340 give "共12本书 | 340人收藏".
        bookListCollectTxt.setText("共"+ bookListHot.getNovel_num()+"本书 | "+ bookListHot.getMark_num()+"人收藏");
        bookListCollectTxt.setVisibility(View.VISIBLE);
    }
}
