/*
 * Lists the books the user collected on the server through CollectPresenter, which reports back
 * through the CollectView callbacks. onCreate wires the open and download buttons and the long
 * press, then creates the presenter and starts the first load. onCollectsLoaded replaces the books
 * list that the adapter renders, and a successful removal reloads it. Downloading copies a book
 * into local storage and tells the shelf through an event.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.CollectBookAdapter2;
import com.nornenix.ebook.app.adapter.listener.AdapterClickHelper;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.mvp.view.CollectView;
import com.nornenix.ebook.app.presenter.CollectPresenter;
import com.nornenix.ebook.app.repository.CollectRepository;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.widget.TipsDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud shelf: the books the user marked on the server. A book already on the local shelf opens
 * in the reader, another one is downloaded to the shelf; a long press removes the mark.
 */
public class MyCloudShelfActivity extends BaseActivity implements CollectView {
    /**
     * The adapter was built on this same list object, so the list is changed in place and never
     * reassigned; notifyDataSetChanged then shows the change.
     */
    private List<CollectBook> books = new ArrayList<>();
    private CollectBookAdapter2 adapter;
    private CollectPresenter presenter;
    private View emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cloud_shelf);
        initTopBarOnlyTitle(R.id.my_cloud_shelf_actionbar, "我的云书架");
        emptyView = findViewById(R.id.my_cloud_shelf_empty_txt);
        ListView listView = (ListView) findViewById(R.id.my_cloud_shelf_list_view);
        adapter = new CollectBookAdapter2(this, books, R.layout.item_cloud_shelf_book);
        listView.setAdapter(adapter);
        adapter.setOnInViewClickListener(R.id.item_book_shelf_open_book, new AdapterClickHelper.OnInViewClickListener() {
            @Override
            public void onInViewClick(View parentView, View view, Integer position, Object obj) {
                // The local record, looked up by collect id, is handed to the reader instead of
                // the cloud entry.
                CollectBook local = new CollectRepository().findCollectBookById(books.get(position).getCollectId());
                Intent intent = new Intent(MyCloudShelfActivity.this, BookReadActivity.class);
                intent.putExtra("collectBook", local);
                AppNavigator.getInstance().startActivity(MyCloudShelfActivity.this, intent);
            }
        });
        adapter.setOnInViewClickListener(R.id.item_book_shelf_download_book, new AdapterClickHelper.OnInViewClickListener() {
            @Override
            public void onInViewClick(View parentView, View view, Integer position, Object obj) {
                addToLocalShelf(books.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final CollectBook book = books.get(position);
                showTipDialog(MyCloudShelfActivity.this, "是否从云书架移除[" + book.getName() + "]?", new TipsDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Passes 1 with the collect id; the outcome comes back through
                        // onCollectResult.
                        presenter.updateCollect(MyCloudShelfActivity.this, 1, book.getCollectId());
                    }
                });
                // Returning true consumes the long press so no ordinary item click follows it.
                return true;
            }
        });
        // The presenter is created after the listeners are set; they only use it on a user action,
        // and by then it exists.
        presenter = new CollectPresenter(this);
        presenter.loadCollects();
    }

    /**
     * Saves the marked book with its reading position on the local shelf, which then refreshes.
     */
    private void addToLocalShelf(CollectBook book) {
        // A new record is built rather than saving the cloud object. It copies the listing fields
        // and the reading position (oid and chapter position) so reading resumes from the
        // collected place.
        CollectBook local = new CollectBook();
        local.setCollectId(book.getCollectId());
        local.setName(book.getName());
        local.setIcon(book.getIcon());
        local.setAuthor(book.getAuthor());
        local.setBookType(book.getBookType());
        local.setOid(book.getOid());
        local.setChapterPosition(book.getChapterPosition());
        local.setLastOid(book.getLastOid());
        local.setLastCapterName(book.getLastCapterName());
        local.setLastUpdateTime(book.getLastUpdateTime());
        // The save time is the current epoch milliseconds written as a string.
        local.setSaveTime(String.valueOf(System.currentTimeMillis()));
        local.save();
        // The cloud entry is flagged before the redraw so its row reflects the download.
        book.setNew(true);
        adapter.notifyDataSetChanged();
        EventMessage message = new EventMessage();
        message.setAction("refresh_shelf_book");
        EventBus.getDefault().post(message);
        ToastUtils2.showToast(this, "已加入书架");
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onCollectsLoaded(List<CollectBook> list) {
        books.clear();
        books.addAll(list);
        adapter.notifyDataSetChanged();
        // The empty text shows only when the loaded list has no books.
        emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadFailed() {
        // A failed load keeps the earlier list, so the empty text appears only if nothing was
        // loaded before.
        emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCollectResult(boolean success) {
        ToastUtils2.showToast(this, success ? "已移除" : "移除失败");
        if (success) {
            // The list is reloaded from the server instead of dropping the row locally, so it
            // matches the server.
            presenter.loadCollects();
        }
    }

    @Override
    protected void onEventCallback(EventMessage message) {
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {
    }
}
