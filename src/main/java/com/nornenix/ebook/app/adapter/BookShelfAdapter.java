/*
 * Backs the bookshelf grid or list of CollectBook entries and tracks which books are selected
 * while editing. The selection lives in a map keyed by collectId, so toggle, select-all and
 * removal work on ids rather than positions. bindCollectBook reads that map to draw each check
 * mark. Leaving edit mode clears the selection, and the list-or-grid flag picks both the row
 * layout and which fields are shown.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.utils.TimeUtils;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookShelfAdapter extends BaseAdapter2<CollectBook> {

    /**
     * Selected books keyed by collectId, holding one entry per id.
     */
    private Map<String, CollectBook> selectedBooks;

    private boolean editMode;
    private boolean listMode;

    public BookShelfAdapter(Context context, boolean listMode) {
        super(context);
        // This call runs before selectedBooks is created, which is why setEditMode checks it for
        // null.
        setEditMode(false);
        this.listMode = listMode;
        selectedBooks = new HashMap<>();
    }

    public int selectAll() {
        // Works as a toggle by count. With 3 of 5 books selected it selects all and returns 5;
        // called again with 5 of 5, it clears the selection and returns 0.
        if (selectedBooks.size() == getList().size()) {
            selectedBooks.clear();
        } else {
            for (CollectBook collectBook : getList()) {
                selectedBooks.put(collectBook.getCollectId(), collectBook);
            }
        }
        notifyDataSetChanged();
        return selectedBooks.size();
    }

    /**
     * Toggles the book at this list position. Returns the selection count after the toggle.
     */
    public int toggleSelection(int position) {
        String key = getCollectIdAt(position);
        // Selecting stores the item at that position under its collectId; notifyDataSetChanged
        // below redraws every row's check mark.
        if (selectedBooks.containsKey(key)) selectedBooks.remove(key);
        else selectedBooks.put(key, getItem(position));
        notifyDataSetChanged();
        return selectedBooks.size();
    }

    private String getCollectIdAt(int position) {
        return getItem(position).getCollectId();
    }

    public List<CollectBook> getSelectedBooks() {
        // Returns a new list built from the map's values, so its order follows HashMap iteration
        // rather than shelf position.
        List<CollectBook> collectBooks = new ArrayList<>();
        Iterator iter = selectedBooks.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            CollectBook collectBook = (CollectBook) entry.getValue();
            collectBooks.add(collectBook);
        }
        return collectBooks;
    }

    public void removeSelection(String collectId) {
        // Does not call notifyDataSetChanged, so the caller must refresh rows if a redraw is
        // needed.
        selectedBooks.remove(collectId);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Turning edit mode off drops every selection, and either way all rows are redrawn so
        // check marks appear or disappear.
        if (!editMode && selectedBooks != null) selectedBooks.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return listMode ? R.layout.item_book_shlef_list : R.layout.item_book_shlef_grid;
    }

    public void setListMode(boolean listMode) {
        // Only stores the flag and does not notify; getItemLayoutId and bindCollectBook read it on
        // their next calls.
        this.listMode = listMode;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, CollectBook item) {
        bindCollectBook(holder, position, item);
    }

    public void bindCollectBook(BaseViewHolder holder, int position, CollectBook collectBook) {
        ImageView editImage = holder.getImageView(R.id.item_book_shelf_edit_image);
        // The check mark shows only in edit mode, but its selected or unselected drawable is set
        // on every bind so recycled rows match the map.
        if (editMode) editImage.setVisibility(View.VISIBLE);
        else editImage.setVisibility(View.GONE);
        if (selectedBooks.containsKey(collectBook.getCollectId())) editImage.setImageResource(R.drawable.sj_hook_select);
        else editImage.setImageResource(R.drawable.sj_hook);
        ImageView imageView = holder.getImageView(R.id.item_book_shlef_grid_head);
        ImageLoaderHelper.loadCover(collectBook.getIcon(), imageView);
        TextView nameText = holder.getTextView(R.id.item_book_shlef_grid_name);
        nameText.setText(collectBook.getName());
        // Unread is lastOid minus chapters read, and chapter 0 at page 0 counts as none read.
        // lastOid 50 with chapterPosition 9 gives readChapterCount 10, "40未读" and "10/50".
        int lastOid = 0;
        int chapterPosition;
        TextView noReadTxt=null;
        int readChapterCount = 0;
        try {
            noReadTxt = holder.getTextView(R.id.item_book_shelf_no_read_txt);
            // A non-numeric lastOid throws here, leaving lastOid and readChapterCount at 0 and the
            // unread text unchanged.
            lastOid = Integer.parseInt(collectBook.getLastOid());
            chapterPosition = collectBook.getChapterPosition();
            int readPage = collectBook.getReadPage();
            if (chapterPosition==0&&readPage==0){
                readChapterCount = 0;
            }else {
                readChapterCount = chapterPosition + 1;
            }
            noReadTxt.setText(lastOid-readChapterCount+"未读");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // List rows show the unread count, newest chapter name, update time and read/total
        // progress, with a new badge at the right of the name. Grid rows instead show either the
        // new label or the unread count, never both.
        if (listMode) {
            noReadTxt.setVisibility(View.VISIBLE);
            holder.setText(R.id.item_book_shelf_new_capter_txt,"最新："+collectBook.getLastCapterName());
            holder.setText(R.id.item_book_shelf_new_capter_time_txt,
                    TimeUtils.formatTime(collectBook.getLastUpdateTime()));
            holder.setText(R.id.item_book_shelf_reader_page_txt,readChapterCount+"/"+lastOid);
            if (collectBook.isNew()){
                Drawable newBadge= mContext.getResources().getDrawable(R.drawable.sj_new);
                newBadge.setBounds(0, 0, newBadge.getMinimumWidth(), newBadge.getMinimumHeight());
                nameText.setCompoundDrawables(null, null, newBadge, null);
            }else {
                nameText.setCompoundDrawables(null, null, null, null);
            }
        }else {
            try {
                if (collectBook.isNew()){
                    holder.getView(R.id.item_book_shelf_is_new_txt).setVisibility(View.VISIBLE);
                    noReadTxt.setVisibility(View.GONE);
                }else {
                    holder.getView(R.id.item_book_shelf_is_new_txt).setVisibility(View.GONE);
                    noReadTxt.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
