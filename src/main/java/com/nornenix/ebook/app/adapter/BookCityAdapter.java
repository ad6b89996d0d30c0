/*
 * Builds the mixed book-city list in a staggered grid from one list of Book items. getItemViewType
 * gives each position a kind, onCreateViewHolder inflates a layout and holder class for that kind,
 * and onBindViewHolder fills the row by the same kind. Every kind except the grid cell spans all
 * columns. Position 0 is the tab header, rows whose bookType is 1 are section titles, other rows
 * before position 9 are grid cells, and the rest are list rows.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

public class BookCityAdapter extends BaseAdapter2<Book> {


    public BookCityAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder mHolder;

        View v;
        if (viewType==0){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_city_tab_layout, parent, false);
            mHolder = new TabViewHolder(parent.getContext(),v);
        }else if (viewType==1){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_book_title_view, parent, false);
            mHolder = new TitleViewHolder(parent.getContext(),v);
        }else if (viewType==2){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_book_grid_view, parent, false);
            mHolder = new GridViewHolder(parent.getContext(),v);
        }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_book_list_view, parent, false);
            mHolder = new ListViewHolder(parent.getContext(),v);
        }
        return mHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Tab, title and list rows take the full width of the staggered grid, so only grid cells
        // (type 2) share a line. The instanceof check skips this under a layout manager whose
        // params are not staggered-grid params.
        if (holder instanceof TabViewHolder || holder instanceof TitleViewHolder || holder instanceof ListViewHolder){
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams){
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                if (lp != null) {
                    lp.setFullSpan(true);
                }
            }
        }
        // Every position is read as a Book, including position 0, so the header slot must also hold
        // a Book.
        Book bookTop = getItem(position);
        switch (getItemViewType(position)){
            case 1:
                // The bar color string must be one Color.parseColor accepts, such as "#RRGGBB".
                holder.getView(R.id.item_simple_book_title_color_view).setBackgroundColor(Color.parseColor(bookTop.getBookBarColor()));
                holder.setText(R.id.item_simple_book_title_title_txt,bookTop.getBookTitle());
                // Titles containing this literal hide the view-more control and all others show
                // it. Both branches set visibility, so a recycled holder does not keep the
                // previous row's state.
                if (bookTop.getBookTitle().contains("火热新书")){
                    holder.getView(R.id.item_simple_book_view_more).setVisibility(View.GONE);
                }else {
                    holder.getView(R.id.item_simple_book_view_more).setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // One try covers both the cover and the name, so an exception from either call
                // skips the rest and is only logged.
                try {
                    ImageLoaderHelper.loadCover(bookTop.getNovel().getCover(), holder.getImageView(R.id.item_simple_book_image));
                    holder.setText(R.id.item_simple_book_name_txt,bookTop.getNovel().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Each field has its own try, so a book missing its novel, category or author
                // still shows the fields it has. The type line joins the category and author names
                // with "  |  ".
                try {
                    ImageLoaderHelper.loadCover(bookTop.getNovel().getCover(), holder.getImageView(R.id.item_simple_book_image));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.setText(R.id.item_simple_book_name_txt,bookTop.getNovel().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.setText(R.id.item_simple_book_type_txt, bookTop.getCategory().getName() + "  |  " + bookTop.getAuthor().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.setText(R.id.item_simple_book_simple_info_txt,bookTop.getNovel().getIntro());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public int getItemViewType(int position) {
        // 第一项为顶部标签，其余按书籍类型和位置区分
        if (position == 0 ){
            return 0;
        } else {
            // Position 0 never reaches here. Examples: position 5 with bookType 1 gives 1,
            // position 5 with bookType 0 gives 2, and position 12 with bookType 0 gives 3.
            int bookType = getItem(position).getBookType();
            if (bookType==1){
                return 1;
            }else if (position<9){
                return 2;
            }else {
                return 3;
            }
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // onCreateViewHolder here inflates by view type itself, so this returns 0 rather than a
        // layout id.
        return 0;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Book item) {
        bindBook(holder,position,item);
    }

    public void bindBook(BaseViewHolder holder, int position, Book book){

    }
    /**
     * Holder for the tab header at position 0; unlike the other three holders, it does not call
     * setHolderListenner.
     */
    public class TabViewHolder extends BaseViewHolder{

        public TabViewHolder(Context context, View view) {
            super(context, view);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
    public class TitleViewHolder extends BaseViewHolder{

        public TitleViewHolder(Context context, View view) {
            super(context, view);
            setHolderListenner(this);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
    public class ListViewHolder extends BaseViewHolder{

        public ListViewHolder(Context context, View view) {
            super(context, view);
            setHolderListenner(this);
        }
    }
    public class GridViewHolder extends BaseViewHolder{

        public GridViewHolder(Context context, View view) {
            super(context, view);
            setHolderListenner(this);
        }
    }


}
