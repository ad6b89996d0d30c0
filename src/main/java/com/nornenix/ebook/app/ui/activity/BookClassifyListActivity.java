/*
 * Lists the books of one category with pull-to-refresh and load-more paging. initViews reads the
 * Classify from the intent and wires the refresh and load-more handlers. initData wraps
 * SimpleBookListAdapter in RecyclerAdapterWithHF and schedules the first refresh. The page field
 * is the state shared by both paths. The refresh handler resets it to 1 and load-more increments
 * it, both then call ClassifyPresenter.loadClassifyBooks(classify, page). The callbacks
 * onBooksLoaded and onRefreshFailed check page to tell a first page from a later one.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.SimpleBookListAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.mvp.view.BookListView;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.presenter.ClassifyPresenter;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.LoadingView;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

import java.io.Serializable;
import java.util.List;

/**
 * 书本分类列表
 */
public class BookClassifyListActivity extends BaseActivity implements BookListView, RecyclerAdapterWithHF.OnItemClickListener {
    private ClassifyPresenter presenter;
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private SimpleBookListAdapter adapter;
    private LoadingView loadingView;
    /**
     * Holds the 1-based number of the page last requested. The callbacks read it when a result
     * arrives, so it must be set before each request goes out.
     */
    protected int page = 1;
    private Classify classify;
    private RecyclerAdapterWithHF wrapperAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        initViews();
        initData();
    }

    private void initData() {
        presenter = new ClassifyPresenter(this);
        adapter = new SimpleBookListAdapter(this);
        // The wrapper adapter is what the RecyclerView shows and what reports clicks, while rows
        // are added to and read from the inner adapter.
        wrapperAdapter = new RecyclerAdapterWithHF(this,adapter);
        recyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.setOnItemClickListener(this);
        // The post puts autoRefresh on the message queue 100 ms later, so it runs after onCreate
        // has returned. autoRefresh fires onRefreshBegin through the handler set in initViews,
        // which requests page 1.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 100);
    }

    private void initViews() {
        // If the extra is missing, classify is null and the title falls back to an empty string.
        classify = (Classify) getIntent().getSerializableExtra("Classify");
        initTopBarOnlyTitle(R.id.book_list_actionbar, classify != null ? classify.getName() : "");
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.activity_list_recycler_layout);
        recyclerView = (RecyclerView) findViewById(R.id.activity_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        loadingView = (LoadingView) findViewById(R.id.view_loadingview);
        loadingView.setType(LoadingView.LoadingState.loading);
        loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                // Reload goes through autoRefresh, so it takes the same path as a pull-down and
                // restarts at page 1.
                refreshLayout.autoRefresh(true);
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // page is reset before the request so that onBooksLoaded sees 1 and replaces the
                // list instead of appending to it.
                page = 1;
                presenter.loadClassifyBooks(classify, page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // page is raised before the request. If that page fails, onRefreshFailed lowers it
                // again, so for example a failed page 3 leaves page at 2.
                page++;
                presenter.loadClassifyBooks(classify, page);
            }
        });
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
        // Load-more is disabled only when the first page fails, so an empty list cannot ask for
        // page 2. A failed later page ends the load-more and goes back a page, so the next
        // load-more asks for it again.
        if (page == 1) {
            loadingView.setType(LoadingView.LoadingState.success);
            refreshLayout.setLoadMoreEnable(false);
        } else {
            page--;
            refreshLayout.loadMoreComplete(true);
        }
        refreshLayout.refreshComplete();
    }

    @Override
    public void showClassifies(List<Classify> classifies) {
    }

    @Override
    public void onBooksLoaded(List<Book> books) {
        loadingView.setType(LoadingView.LoadingState.success);
        // Page 1 ends the pull-to-refresh and empties the adapter, while later pages end the
        // load-more and keep the rows already shown.
        if (page == 1) {
            refreshLayout.refreshComplete();
            adapter.clear();
        } else {
            refreshLayout.loadMoreComplete(true);
        }
        // A page with fewer than 10 books is taken as the last one. For example, 10 books keep
        // load-more on so page + 1 is asked next, while 7 or 0 books turn it off.
        refreshLayout.setLoadMoreEnable(books.size() < 10 ? false : true);
        adapter.appendToList(books);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(RecyclerAdapterWithHF parent, RecyclerView.ViewHolder holder, int position) {
        Intent intent = new Intent(BookClassifyListActivity.this, BookDetailActivity.class);
        // The book goes under the "book" extra, which BookDetailActivity reads with
        // getSerializableExtra.
        intent.putExtra("book", (Serializable) adapter.getItem(position));
        AppNavigator.getInstance().startActivity(BookClassifyListActivity.this, intent);
    }
}
