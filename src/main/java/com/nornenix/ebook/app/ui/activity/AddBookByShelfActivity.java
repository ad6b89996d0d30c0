/*
 * Shows the local shelf books in a list. Tapping one toggles its selection in the adapter and
 * posts an event so the book list being created can rebuild. Subclasses change the title and the
 * data through getTitleText and initData. onCreate calls both after the adapter is set, so
 * initData may use adapter.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.CollectBookAdapter;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.repository.CollectRepository;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks books from the shelf for the book list being created (CreateBookListActivity.selectedBooks).
 */
public class AddBookByShelfActivity extends BaseActivity {
    /**
     * Protected so subclasses can fill and clear it in their own initData.
     */
    protected CollectBookAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book);
        initTopBarOnlyTitle(R.id.add_book_actionbar, getTitleText());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.add_book_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CollectBookAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The selection is kept in the adapter, and a second tap on the same row undoes
                // it.
                adapter.toggleSelection(position);
                // CreateBookListActivity rebuilds its list from the selection on this action.
                EventMessage message = new EventMessage<>();
                message.setAction("add_book_to_booklist");
                EventBus.getDefault().post(message);
            }
        });
        // Called last so overriding versions find the layout and adapter ready.
        initData();
    }

    protected String getTitleText() {
        return "从书架添加";
    }

    protected void initData() {
        adapter.appendToList(new CollectRepository().getCollectBooks());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }
}
