/*
 * Binds search-result Books into the simple book list row and adds a shelf mark. The mark's image
 * depends on whether CollectRepository holds the book's novel id. The text binding sits in its own
 * try block, so a book with missing parts still gets its mark set.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.repository.CollectRepository;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

/**
 * Search results; the mark on each row shows whether the book is on the shelf and toggles it.
 */
public class SearchResultAdapter extends BaseAdapter2<Book> {
    /**
     * One repository per adapter, queried on every bind. The mark reflects the shelf as of the
     * last bind, so it changes only after the caller notifies and the row is bound again.
     */
    private CollectRepository shelf = new CollectRepository();

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_simple_book_list_view;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Book book) {
        // A missing novel, category or author stops the text binding at that step. Views set
        // before it keep their new values; views after it keep recycled content.
        try {
            ImageLoaderHelper.loadCover(book.getNovel().getCover(), holder.getImageView(R.id.item_simple_book_image));
            holder.setText(R.id.item_simple_book_name_txt, book.getNovel().getName());
            holder.setText(R.id.item_simple_book_type_txt, book.getCategory().getName() + "  |  " + book.getAuthor().getName());
            holder.setText(R.id.item_simple_book_simple_info_txt, book.getNovel().getIntro());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView shelfImage = holder.getImageView(R.id.item_book_shelf_edit_image);
        // Made visible on every bind, whatever state the recycled row was left in.
        shelfImage.setVisibility(ImageView.VISIBLE);
        // A book with no novel counts as off the shelf, so a null novel shows sj_hook.
        boolean inShelf = book.getNovel() != null && shelf.getCollectBook(book.getNovel().getId()) != null;
        shelfImage.setImageResource(inShelf ? R.drawable.sj_hook_select : R.drawable.sj_hook);
    }
}
