/*
 * Lists a book's chapters or its bookmarks inside a tabbed screen, and sends a tapped entry either
 * to a newly started reader activity or back to the calling activity as a result. The arguments
 * from newInstance are read in onActivityCreated, where initViews binds the list and the edit bar
 * before initData picks the adapter and listeners and asks ChapterListPresenter for data. The
 * presenter answers through showChapters, showBookMarks and onLoadEnd, which refill the fragment's
 * lists, hide the loading dialog and post a refresh_bookmark_tablayout event so tab titles from
 * getTabTitle can be recomputed. In bookmark mode a long press enters an edit mode where taps
 * toggle selections in BookMarkAdapter and the bottom bar deletes them through the presenter. The
 * openFromNewChapter flag changes both the meaning of the position argument and where taps
 * navigate.
 */
package com.nornenix.ebook.app.ui.booklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.AdapterClickHelper;
import com.nornenix.ebook.app.adapter.listener.CommonViewHolder;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.presenter.ChapterListPresenter;
import com.nornenix.ebook.app.mvp.view.ChapterListView;
import com.nornenix.ebook.app.net.utils.LoadingDialog;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.book.ChapterLoader;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Shows a book's chapter list or its bookmarks, depending on the "type" argument.
 */
public class BookDirFragment extends BaseFragment implements View.OnClickListener, ChapterListView {
    private ListView listView;
    private String novelId;
    /**
     * Starts as the position argument; in new-chapter mode it holds a chapter oid until
     * showChapters maps it to that chapter's list position. ChapterAdapter compares each row
     * against it to pick the highlight.
     */
    private int position;
    private ChapterListPresenter presenter;
    /**
     * Set only when sourceType is detail_new_chapter; taps then start BookReadActivity instead of
     * returning a result.
     */
    private boolean openFromNewChapter;
    private Button deleteButton;
    private Button cancelButton;
    private LinearLayout removeLayout;
    private String type;
    /**
     * Given to the matching adapter at construction; updates change this list in place and then
     * notify the adapter.
     */
    private List<ChapterBean> chapters = new ArrayList<>();
    private List<BookMark> bookMarks = new ArrayList<>();
    private BookMarkAdapter bookMarkAdapter;
    private ChapterAdapter chapterAdapter;
    private Book book;
    private LoadingDialog loadingDialog;

    /**
     * Puts every argument into a Bundle so they survive fragment re-creation; they are read back
     * only in onActivityCreated and initData.
     */
    public static BookDirFragment newInstance(String type, String novelId, int position, String sourceType, Book book){
        //type : "NovelDir" shows the chapters, any other value the bookmarks
        BookDirFragment bookDirFragment = new BookDirFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("novelId",novelId);
        bundle.putInt("position", position);
        bundle.putString("sourceType", sourceType);
        bundle.putSerializable("book", book);
        bookDirFragment.setArguments(bundle);
        return bookDirFragment ;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_novel_dir, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        type = getArguments().getString("type");
        // initViews must run first because initData sets the adapter and listeners on listView.
        initViews();
        initData();
    }

    private void initData() {
        novelId = getArguments().getString("novelId");
        position = getArguments().getInt("position");
        String sourceType = getArguments().getString("sourceType");
        book = (Book)getArguments().getSerializable("book");
        if ("detail_new_chapter".equals(sourceType)) {
            openFromNewChapter = true;
        }
        presenter = new ChapterListPresenter(this);
        // Only the exact string NovelDir selects chapter mode; every other type, including null
        // from a missing argument, would throw here since equals is called on type.
        if (type.equals("NovelDir")) {
            chapterAdapter = new ChapterAdapter(getContext(), chapters, R.layout.item_novel_chapter_view);
            listView.setAdapter(chapterAdapter);
            if (openFromNewChapter) {
                //初始化没有位置信息,等获取阅读位置信息.
                showLoading();
            }
            presenter.loadChapters(novelId);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (openFromNewChapter) {
                        Intent i= new Intent(getActivity(), BookReadActivity.class);
                        i.putExtra("book", book);
                        // The listener's position is the tapped row index; the reader receives the
                        // chapter's own getPosition value instead.
                        i.putExtra("position", ((ChapterBean)chapterAdapter.getItem(position)).getPosition());
                        i.putExtra("type", "detail_new_chapter");
                        AppNavigator.getInstance().startActivity(getActivity(), i);
                    } else {
                        // Without the new-chapter flag the pick goes back to the caller: type 0
                        // marks a chapter, and the host activity closes.
                        Intent i = new Intent();
                        i.putExtra("type", 0);
                        i.putExtra("position", ((ChapterBean)chapterAdapter.getItem(position)).getPosition());
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                    }
                }
            });
        } else {
            bookMarkAdapter = new BookMarkAdapter(getContext(), bookMarks, R.layout.item_bookmark_view);
            listView.setAdapter(bookMarkAdapter);
            presenter.loadBookMarks(novelId);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!bookMarkAdapter.isEditMode()) {
                        enterEditMode();
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final BookMark mark = (BookMark) bookMarkAdapter.getItem(position);
                    // While editing, a tap only toggles the mark's selection and never navigates.
                    if (bookMarkAdapter.isEditMode()) {
                        bookMarkAdapter.toggleSelect(mark);
                        return;
                    }
                    if (openFromNewChapter) {
                        Intent i= new Intent(getActivity(), BookReadActivity.class);
                        i.putExtra("book", book);
                        i.putExtra("position", mark.getPosition());
                        // readPage must be a decimal integer string, or parseInt throws
                        // NumberFormatException out of the listener.
                        i.putExtra("readPage", Integer.parseInt(mark.getReadPage()));
                        i.putExtra("type", "detail_new_chapter");
                        AppNavigator.getInstance().startActivity(getActivity(), i);
                    } else {
                        Intent i = new Intent();
                        // Type 1 marks a bookmark pick and carries both the chapter position and
                        // the page.
                        i.putExtra("type", 1);
                        i.putExtra("position", mark.getPosition());
                        i.putExtra("readPage", Integer.parseInt(mark.getReadPage()));
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * pos is the tab index, not this fragment's mode: 0 gives the chapter title, anything else the
     * bookmark title. A count is appended only if this instance built that adapter, so 120
     * chapters give "目录 120" while the other mode's instance gives just "目录 ".
     */
    public String getTabTitle(int pos){
        if (pos == 0){
            String title ="目录 ";
            if (chapterAdapter!=null){
                title +=chapters.size() ;
            }
            return title ;
        } else {
            String title ="书签 ";
            if (bookMarkAdapter!=null){
                title +=bookMarks.size() ;
            }
            return title ;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        listView = (ListView)getView().findViewById(R.id.fragment_book_novel_dir_recycler_view);
        removeLayout = (LinearLayout) getView().findViewById(R.id.fragment_book_novel_dir_remove_layout);
        deleteButton = (Button)getView().findViewById(R.id.edit_select_all_bt);
        cancelButton = (Button)getView().findViewById(R.id.edit_delete_bt);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // deleteButton is the edit_select_all_bt view and cancelButton the edit_delete_bt one;
        // onClick dispatches on these same ids.
        updateDeleteButton(0);
        cancelButton.setText("取消");
    }

    /**
     * Zero shows the bare label; three selected marks give "删除 (3)".
     */
    private void updateDeleteButton(int size) {
        if (size == 0) {
            deleteButton.setText("删除");
        } else {
            deleteButton.setText("删除 (" + size + ")");
        }
    }

    @Override
    protected void onEventCallback(EventMessage event) {

    }

    @Override
    public void showChapters(final List<ChapterBean> list) {
        hideLoading();
        if (openFromNewChapter) {
            // the passed position is a chapter oid; map it to the chapter's list position
            for (ChapterBean each : list) {
                // The oid string is compared with the decimal text of position, so position 4521
                // matches oid "4521" and becomes that chapter's list position; with no match
                // position keeps the oid value.
                if (each.getOid().equals(String.valueOf(this.position))) {
                    this.position = each.getPosition();
                    break;
                }
            }
        }
        try {
            if (getActivity() != null) {
                // The adapter's list, its refresh and the scroll are posted to the UI thread (the
                // presenter may call from a worker) and skipped entirely when the fragment has no
                // activity.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The presenter delivers the whole list each time (cached, then with newer
                        // chapters).
                        chapters.clear();
                        chapters.addAll(list);
                        chapterAdapter.notifyDataSetChanged();
                        int pos = 0;
                        if (!openFromNewChapter) {
                            // Scrolls so the current chapter sits a few rows down: position 10
                            // selects row 7, while position 1 gives -2 and is clamped to row 0. In
                            // new-chapter mode the list stays at the top.
                            pos = position - 3;
                            //定位当前章节位置
                        }
                        listView.setSelection(pos >= 0 ? pos : 0);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted whether or not the activity was present, so listeners retitle the tabs even when
        // the list was not refreshed.
        final EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("refresh_bookmark_tablayout");
        EventBus.getDefault().post(eventMessage);
    }

    @Override
    public void showBookMarks(List<BookMark> bookMarks) {
        // Appends to whatever the list already holds rather than replacing it, then refreshes the
        // adapter if it exists.
        this.bookMarks.addAll(bookMarks);
        if (bookMarkAdapter != null) {
            bookMarkAdapter.notifyDataSetChanged();
        }
        // Chapters shown from the cache retitle the tabs before this tab exists, so it retitles
        // them too.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("refresh_bookmark_tablayout");
        EventBus.getDefault().post(eventMessage);
    }

    @Override
    public void onLoadEnd() {
        // Called by the presenter when loading ends; it closes the dialog that showLoading opened
        // in new-chapter mode.
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        // Both buttons belong to the bookmark edit bar; in chapter mode the adapter checks keep
        // the delete button from acting, and the cancel button just hides the bar.
        switch (v.getId()) {
            case R.id.edit_select_all_bt:
                if (bookMarkAdapter != null) {
                    bookMarkAdapter.deleteSelected();
                }
                break;
            case R.id.edit_delete_bt:
                if (bookMarkAdapter != null) {
                    bookMarkAdapter.setEditMode(false);
                }
                exitEditMode();
                break;
        }
    }

    private void showLoading() {
        try {
            // The dialog is created once and reused on later calls; failures while showing are
            // caught and printed.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(getActivity(), true);
            }
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            // Dismissal is posted to the UI thread because presenter callbacks may arrive
            // elsewhere; if the fragment is detached, getActivity() returns null and the exception
            // is caught and printed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the delete label to its zero count, shows the bottom bar, and switches the adapter so
     * rows show their selection hooks.
     */
    public void enterEditMode() {
        try {
            updateDeleteButton(0);
            removeLayout.setVisibility(View.VISIBLE);
            if (bookMarkAdapter != null) {
                bookMarkAdapter.setEditMode(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the bottom bar; the adapter's setEditMode(false) also clears every selection and
     * redraws.
     */
    public void exitEditMode() {
        try {
            removeLayout.setVisibility(View.GONE);
            if (bookMarkAdapter != null) {
                bookMarkAdapter.setEditMode(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always false for a chapter-mode instance, which never creates a bookmark adapter.
     */
    public boolean isEditMode() {
        if (bookMarkAdapter == null) return false;
        return bookMarkAdapter.isEditMode();
    }

    /**
     * 0 jumps to the top; any other value selects index chapters.size(), the end of the list.
     */
    public void scrollToPosition(int pos) {
        if (pos == 0) listView.setSelection(0);
        else {
            listView.setSelection(chapters.size());
        }
    }

    /**
     * Binds each chapter row from the chapters list, reading the enclosing fragment's position and
     * novelId for every row.
     */
    private class ChapterAdapter extends AdapterClickHelper {

        public ChapterAdapter(Context context, List<ChapterBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, Object o) {
            bindChapter(holder, (ChapterBean)o);
        }

        public void bindChapter(CommonViewHolder holder, final ChapterBean chapter) {
            // The row whose chapter position equals the fragment's position field is drawn green,
            // all others grey.
            final TextView tv = (TextView) holder.getView(R.id.item_novel_chapter_name);
            tv.setText(chapter.getName());
            //判断选中颜色
            if (chapter.getPosition() == position) {
                tv.setTextColor(Color.parseColor("#46b751"));
            } else {
                tv.setTextColor(Color.parseColor("#666666"));
            }
            //选择图标
            final ImageView image = (ImageView) holder.getView(R.id.item_novel_chapter_image);
            // The icon's selected state marks a chapter that is cached (needsDownload is true
            // for a missing one).
            if (!ChapterLoader.needsDownload(novelId, chapter.getSiteid(), chapter.getOid())) {
                image.setSelected(true);
            } else {
                image.setSelected(false);
            }
        }
    }

    /**
     * Holds the edit-mode flag and the current selection; its methods redraw rows and update the
     * fragment's delete label and lists.
     */
    private class BookMarkAdapter extends AdapterClickHelper {
        private boolean editMode;
        /**
         * Keyed by buildKey, so two bookmarks with the same novel, chapter and page count as a
         * single selection.
         */
        private Map<String, BookMark> selectedMarks = new HashMap<String, BookMark>();

        public BookMarkAdapter(Context context, List<BookMark> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, Object o) {
            bindBookMark(holder, (BookMark)o);
        }

        public void bindBookMark(CommonViewHolder holder, final BookMark bookMark){
            holder.setText(R.id.item_bookmark_list_title_txt, bookMark.getName());
            holder.setText(R.id.item_bookmark_list_time_txt, bookMark.getProgress());
            holder.setText(R.id.item_bookmark_list_content_txt, bookMark.getContent());
            // saveTime must parse as a long, or parseLong throws while the row binds.
            holder.setText(R.id.item_bookmark_list_plan_txt, TimeUtils.formatTimestamp(Long.parseLong(bookMark.getSaveTime()),"yyyy-MM-dd"));
            ImageView imageView = (ImageView) holder.getView(R.id.item_bookmark_select_image);
            // The hook icon shows only in edit mode, but its checked image is set either way from
            // the selection map.
            if (editMode) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            if (selectedMarks.containsKey(buildKey(bookMark))) {
                imageView.setImageResource(R.drawable.sj_hook_select);
            } else {
                imageView.setImageResource(R.drawable.sj_hook);
            }
        }

        /**
         * Leaving edit mode always drops the selection, so re-entering starts with nothing
         * checked.
         */
        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            if (!editMode) {
                selectedMarks.clear();
            }
            notifyDataSetChanged();
        }

        public boolean isEditMode() {
            return editMode;
        }

        /**
         * A second tap on the same mark, or on one with an equal key, removes it again; the delete
         * label then shows the new count.
         */
        public void toggleSelect(BookMark bookMark) {
            String key = buildKey(bookMark);
            if (selectedMarks.containsKey(key)) {
                selectedMarks.remove(key);
            } else {
                selectedMarks.put(key, bookMark);
            }
            notifyDataSetChanged();
            updateDeleteButton(selectedMarks.size());
        }

        /**
         * Each selected mark is deleted through the presenter and removed from the list the
         * adapter shows; afterwards the selection is empty, the label resets and the tabs are told
         * to retitle. Edit mode stays on, so the user can keep selecting.
         */
        public void deleteSelected() {
            Set<Entry<String, BookMark>> set = selectedMarks.entrySet();
            for (Iterator<Entry<String, BookMark>> it = set.iterator(); it.hasNext();) {
                Entry<String, BookMark> each = it.next();
                BookMark bookMark = each.getValue();
                presenter.deleteBookMark(bookMark);
                // List.remove(Object) removes the first element equal to the selected mark.
                bookMarks.remove(bookMark);
            }
            if (bookMarkAdapter != null) {
                bookMarkAdapter.notifyDataSetChanged();
            }
            selectedMarks.clear();
            updateDeleteButton(selectedMarks.size());
            EventMessage eventMessage = new EventMessage();
            eventMessage.setAction("refresh_bookmark_tablayout");
            EventBus.getDefault().post(eventMessage);
        }

        /**
         * Joins novel id, chapter id and read page with dashes, e.g. "n1-c5-3".
         */
        private String buildKey(BookMark bookMark) {
            return bookMark.getNovelId() + "-" + bookMark.getChapterId() + "-" + bookMark.getReadPage();
        }
    }


}
