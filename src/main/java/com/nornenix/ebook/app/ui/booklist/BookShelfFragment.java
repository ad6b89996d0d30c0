/*
 * Shows the collected books through BookShelfAdapter and leaves loading, removal, update checks
 * and upload to BookShelfPresenter, which answers through the BookShelfView methods at the bottom.
 * onActivityCreated finds the views and creates the adapter first, then builds the presenter and
 * runs the first load in order: shelf mode, local books, recommendations, update check and notice.
 * The adapter holds the edit-mode state. This fragment mirrors that state in the bottom edit bar
 * and the delete label, and posts the head's visibility on EventBus. A "refresh_shelf_book" event
 * from elsewhere reloads the list from the presenter.
 */
package com.nornenix.ebook.app.ui.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookShelfAdapter;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.helper.SearchLauncher;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.mvp.view.BookShelfView;
import com.nornenix.ebook.app.presenter.BookShelfPresenter;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.LoginActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.widget.TipsDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The shelf: the collected books in grid (the default mode) or list mode. An empty shelf is filled
 * from the server's recommendations, books with new chapters are marked, and the edit mode selects
 * and deletes books.
 */
public class BookShelfFragment extends BaseFragment implements BookShelfView, Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    private TextView noticeText;
    private RecyclerView recyclerView;
    private View editLayout;
    private TextView deleteText;
    private BookShelfAdapter adapter;
    private BookShelfPresenter presenter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_shelf, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first, because it creates the adapter that showShelfMode and
        // showCollectBooks write into.
        initViews();
        presenter = new BookShelfPresenter(this);
        presenter.loadShelfMode();
        // The local books appear straight away from the presenter, before any server answer
        // arrives.
        showCollectBooks(presenter.getCollectBooks());
        presenter.loadShelfRecommendations();
        // Reads the same local list again, so it must follow the presenter's creation.
        checkCollectUpdates();
        presenter.loadShelfNotice();
    }

    private void initViews() {
        // getView is set here because onCreateView returned the inflated layout.
        View view = getView();
        toolbar = (Toolbar) view.findViewById(R.id.fragment_shelf_toolbar);
        // An empty title leaves room for the menu items only.
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.toolbar_menu_book_shelf);
        toolbar.setOnMenuItemClickListener(this);
        noticeText = (TextView) view.findViewById(R.id.fragment_shelf_notice_txt);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_shelf_recycler_view);
        editLayout = view.findViewById(R.id.fragment_shelf_edit_layout);
        deleteText = (TextView) view.findViewById(R.id.fragment_shelf_delete_txt);
        view.findViewById(R.id.fragment_shelf_select_all_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectAll returns the new selected count, which feeds the delete label.
                showSelectedCount(adapter.selectAll());
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedBooks();
            }
        });
        // A long press on a book starts the edit mode with that book selected.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // The listener is set again on every child as it attaches, since rows are
                // recycled. Returning true consumes the long press, so no ordinary click follows
                // it.
                child.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // For a view that is being removed, this position can be negative;
                        // setEditMode then only enters edit mode and selects nothing.
                        setEditMode(true, recyclerView.getChildAdapterPosition(v));
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
        adapter = new BookShelfAdapter(getContext(), false);
        adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While editing, a tap toggles the book's selection instead of opening the reader.
                if (adapter.isEditMode()) {
                    showSelectedCount(adapter.toggleSelection(position));
                } else {
                    Intent intent = new Intent(getActivity(), BookReadActivity.class);
                    // The reader receives the tapped CollectBook itself as an extra.
                    intent.putExtra("collectBook", adapter.getItem(position));
                    AppNavigator.getInstance().startActivity(getActivity(), intent);
                }
            }
        });
    }

    /**
     * Asks the server for the latest chapters of the shelf's books; newer ones are marked.
     */
    private void checkCollectUpdates() {
        List<CollectBook> books = presenter.getCollectBooks();
        // With a null or empty shelf, no request is sent.
        if (books == null || books.isEmpty()) {
            return;
        }
        // Example: collect ids 3, 7 and 9 become "3,7,9".
        StringBuilder ids = new StringBuilder();
        for (CollectBook book : books) {
            // The separator goes only before the second and later ids, so there is never a leading
            // or trailing comma.
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(book.getCollectId());
        }
        presenter.checkCollectUpdates(ids.toString());
    }

    public boolean isEditMode() {
        // Before onActivityCreated has created the adapter, this reports false.
        return adapter != null && adapter.isEditMode();
    }

    /**
     * Enters or leaves the edit mode; a position of 0 or more also selects that book. The top bar's
     * head hides while editing.
     */
    public void setEditMode(boolean editMode, int position) {
        adapter.setEditMode(editMode);
        editLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // A non-negative position toggles that book, and the label shows the count toggleSelection
        // returns; -1 keeps the selection as it is and shows its size.
        showSelectedCount(position >= 0 ? adapter.toggleSelection(position) : adapter.getSelectedBooks().size());
        EventMessage<Boolean> message = new EventMessage<>();
        message.setAction("main_headview_is_visible");
        // The data is the inverse of editMode, so entering edit mode sends false.
        message.setData(!editMode);
        EventBus.getDefault().post(message);
    }

    private void showSelectedCount(int count) {
        // Example: 3 selected books show "删除(3)", and none shows the bare "删除".
        deleteText.setText(count > 0 ? "删除(" + count + ")" : "删除");
    }

    private void deleteSelectedBooks() {
        // Declared final because the confirm callback below uses it after this method has
        // returned.
        final List<CollectBook> books = adapter.getSelectedBooks();
        // Nothing selected shows a toast and opens no dialog.
        if (books.isEmpty()) {
            ToastUtils2.showToast(getContext(), "请选择要删除的书籍");
            return;
        }
        showTipDialog(getContext(), "是否删除选中的" + books.size() + "本书?", new TipsDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Each selected book is removed through the presenter by its collect id.
                for (CollectBook book : books) {
                    presenter.removeCollect(book.getCollectId());
                }
                // -1 leaves edit mode without toggling any book; the list is then rebuilt from the
                // presenter so the removed rows disappear.
                setEditMode(false, -1);
                showCollectBooks(presenter.getCollectBooks());
            }
        }, null, true);
    }

    @Override
    protected void onEventCallback(EventMessage message) {
        // Every other event action is ignored here.
        if ("refresh_shelf_book".equals(message.getAction())) {
            showCollectBooks(presenter.getCollectBooks());
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.book_shelf_action_search:
                SearchLauncher.launch(getContext());
                break;
            case R.id.book_shelf_action_mode:
                // When nothing is stored the default is true, meaning grid. The value is flipped
                // and saved, and loadShelfMode is run again to apply it.
                boolean isGridMode = PrefsHelper.getInstance().getBoolean("book_shelf_defult_mode", true);
                PrefsHelper.getInstance().putBoolean("book_shelf_defult_mode", !isGridMode);
                presenter.loadShelfMode();
                break;
            case R.id.book_shelf_action_sync:
                // Uploads the shelf with each book's reading position to the user's cloud shelf.
                if (!UserSession.getInstance().isLoggedIn()) {
                    AppNavigator.getInstance().startActivity(getActivity(), new Intent(getActivity(), LoginActivity.class));
                } else {
                    presenter.uploadCollects(presenter.getCollectBooks());
                }
                break;
            case R.id.book_shelf_action_edit:
                // Toggles edit mode; -1 means no book is selected on the way in.
                setEditMode(!isEditMode(), -1);
                break;
        }
        // Returns true for every item, including ids that no case matches.
        return true;
    }

    @Override
    public void showShelfMode(boolean isGridMode) {
        // The adapter's list mode is always the opposite of grid mode.
        adapter.setListMode(!isGridMode);
        // Grid mode uses three columns. The adapter is set again after the layout manager is
        // swapped.
        recyclerView.setLayoutManager(isGridMode ? new GridLayoutManager(getContext(), 3)
                : new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The menu title names the mode a tap would switch to, so grid mode shows "列表".
        toolbar.getMenu().findItem(R.id.book_shelf_action_mode).setTitle(isGridMode ? "列表" : "网格");
    }

    @Override
    public void showCollectBooks(List<CollectBook> books) {
        // Clearing before appending replaces the whole list; a null list leaves the shelf empty.
        adapter.clear();
        if (books != null) {
            adapter.appendToList(books);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadFailed() {
        ToastUtils2.showToast(getContext(), "书架加载失败");
    }

    @Override
    public void showNotice(String notice) {
        noticeText.setText(notice);
        // A null or empty notice hides the bar.
        noticeText.setVisibility(TextUtils.isEmpty(notice) ? View.GONE : View.VISIBLE);
    }
}
