/*
 * Shows book categories in a two-column grid and opens the book list for whichever category is
 * picked. onCreate builds the views before the data, because initData attaches the adapter to the
 * RecyclerView that initViews looks up. ClassifyPresenter reports back through the BookListView
 * methods. showClassifies replaces the grid contents and ends the loading state, onRefreshFailed
 * only ends the loading state, and onBooksLoaded does nothing here. A grid item and the two fixed
 * layouts both send a Classify under the "Classify" extra to BookClassifyListActivity through
 * AppNavigator.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.ClassifyAdapter;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.mvp.view.BookListView;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.presenter.ClassifyPresenter;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.DividerItemDecoration;
import com.nornenix.ebook.app.widget.FullStaggeredGridLayoutManager;
import com.nornenix.ebook.app.widget.LoadingView;

import java.io.Serializable;
import java.util.List;

/**
 * 书本分类
 */
public class BookClassifyActivity extends BaseActivity implements View.OnClickListener, BaseAdapter2.OnItemClickListener, BookListView {
    private ClassifyPresenter presenter;
    private RecyclerView recyclerView;
    private ClassifyAdapter adapter;
    private LoadingView loadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_classify);
        // initViews must come first, because initData calls recyclerView.setAdapter and
        // recyclerView stays null until initViews finds it.
        initViews();
        initData();
    }

    private void initData() {
        presenter = new ClassifyPresenter(this);
        adapter = new ClassifyAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // The cached categories are requested before the network ones. Since showClassifies clears
        // the adapter on every call, whichever result is delivered last is what remains on screen.
        presenter.loadCachedClassifies();
        presenter.loadClassifies();
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.book_classify_actionbar, "分类");
        recyclerView = (RecyclerView) findViewById(R.id.activity_classify_recycler_view);
        // A span count of 2 with vertical orientation lays the categories out two per row.
        recyclerView.setLayoutManager(new FullStaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(true);

        loadingView = (LoadingView) findViewById(R.id.view_loadingview);
        // The view starts in the loading state; only showClassifies or onRefreshFailed switch it
        // to success.
        loadingView.setType(LoadingView.LoadingState.loading);
        loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                // Reload repeats the same cached-then-network pair of requests that initData
                // makes.
                presenter.loadCachedClassifies();
                presenter.loadClassifies();
            }
        });

        findViewById(R.id.book_classify_man_layout).setOnClickListener(this);
        findViewById(R.id.book_classify_woman_layout).setOnClickListener(this);
    }

    @Override
    protected void onEventCallback(EventMessage message) {
    }

    @Override
    protected int getToolBarMenuView() {
        return PUBLIC_MENU_VIEW;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onRefreshFailed() {
        // A failure sets the same state as a successful load, so the grid keeps whatever it
        // already holds, such as cached categories.
        loadingView.setType(LoadingView.LoadingState.success);
    }

    @Override
    public void showClassifies(List<Classify> classifies) {
        loadingView.setType(LoadingView.LoadingState.success);
        adapter.clear();
        adapter.appendToList(classifies);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBooksLoaded(List<Book> books) {

    }


    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(BookClassifyActivity.this, BookClassifyListActivity.class);
        // The item is cast to Serializable for putExtra; BookClassifyListActivity reads it back
        // with getSerializableExtra under the same "Classify" key.
        intent.putExtra("Classify", (Serializable) adapter.getItem(position));
        AppNavigator.getInstance().startActivity(BookClassifyActivity.this, intent);
    }

    @Override
    public void onClick(View view) {
        // A fresh Classify with only a name and a category type. The list screen uses getName as
        // its title and hands the whole object to loadClassifyBooks.
        Classify classify = new Classify();
        switch (view.getId()) {
            case R.id.book_classify_man_layout:
                classify.setName("男生爱看");
                classify.setCategoryType(15);
                break;
            case R.id.book_classify_woman_layout:
                classify.setName("女生爱看");
                classify.setCategoryType(16);
                break;
        }
        Intent intent = new Intent(BookClassifyActivity.this, BookClassifyListActivity.class);
        // This uses the same extra key as onItemClick, so the list screen treats both ways in
        // identically.
        intent.putExtra("Classify", classify);
        AppNavigator.getInstance().startActivity(BookClassifyActivity.this, intent);
    }
}
