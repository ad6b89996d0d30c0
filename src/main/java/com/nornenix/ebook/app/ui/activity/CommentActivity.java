/*
 * Shows one book's comments in a pull-to-refresh list and lets the user post new ones. The book id
 * and screen title come from the launching Intent's "id" and "title" extras. Refresh, load-more
 * and the presenter's callbacks share the page field: a refresh sets it to 1 and a load-more adds
 * one. When results come back, showComments and showLoadError read page to decide whether to
 * replace the list or extend it. Posting goes through the same presenter, which answers through
 * showNewComment.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.CommentAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.mvp.view.CommentView;
import com.nornenix.ebook.app.bean.BookComment;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.presenter.BookCommentPresenter;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.KeyboardUtils;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.widget.DividerItemDecoration;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

import java.util.List;

public class CommentActivity extends BaseActivity implements View.OnClickListener,CommentView {
    private CommentAdapter adapter;
    private RecyclerAdapterWithHF wrapperAdapter;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Page number of the last request sent. It is 1 after a refresh and larger after each
     * load-more, and the result callbacks use it to pick their branch.
     */
    protected int page = 1;
    private BookCommentPresenter presenter;
    private String bookId;
    private EditText inputEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
        loadData();
    }

    private void loadData() {
        // The presenter is created here, after initView has installed handlers that call it. This
        // is safe because those handlers first run from the autoRefresh queued below.
        presenter = new BookCommentPresenter(this);
        bookId = getIntent().getStringExtra("id");
        adapter = new CommentAdapter(this);
        wrapperAdapter = new RecyclerAdapterWithHF(this, adapter);
        recyclerView.setAdapter(wrapperAdapter);
        // Posting with zero delay queues autoRefresh on the message queue, so it runs after
        // onCreate returns. The first page then loads through onRefreshBegin, like any pull-down.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 0L);
    }

    private void initView() {
        initTopBarOnlyTitle(R.id.comment_actionbar, getIntent().getStringExtra("title"));
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.comment_list_recycler_layout);
        recyclerView = (RecyclerView) findViewById(R.id.comment_list_recycler_view);
        // Fixed size lets the list skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        inputEdit = (EditText) findViewById(R.id.search_input_et);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down always starts over from page 1, so showComments clears the old rows
                // when the result arrives.
                page = 1;
                presenter.loadComments(bookId, page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Page is raised before the request. If that request fails, showLoadError lowers
                // it again.
                page++;
                presenter.loadComments(bookId, page);
            }
        });
        findViewById(R.id.submit_comment).setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch anywhere on the screen hides the soft keyboard, then the event is dispatched
        // as normal.
        KeyboardUtils.hideKeyboard(this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onEventCallback(EventMessage msg) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showComments(List<BookComment> data) {
        // Page 1 means the result answers a refresh, so old rows are dropped. Any later page is
        // appended below the rows already shown.
        if (page == 1) {
            refreshLayout.refreshComplete();
            adapter.clear();
        } else {
            refreshLayout.loadMoreComplete(true);
        }
        // A page of fewer than 10 items is taken as the last one. For example, 7 items turns
        // load-more off, while exactly 10 leaves it on for page+1.
        refreshLayout.setLoadMoreEnable(data.size()<10?false:true);
        adapter.appendToList(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadError() {
        // Only a failed first page turns load-more off. A failed later page ends the load-more and
        // goes back a page, so the next load-more asks for it again.
        if (page == 1) {
            refreshLayout.setLoadMoreEnable(false);
        } else {
            page--;
            refreshLayout.loadMoreComplete(true);
        }
        refreshLayout.refreshComplete();
    }

    @Override
    public void showNewComment(BookComment comment) {
        // A null comment is how the presenter reports a failed post. The typed text stays in the
        // box so the user can try again.
        if(comment==null){
            ToastUtils2.showToast(this,"评论失败!");
            return;
        }
        inputEdit.setText("");
        // The new comment is inserted at the top without reloading, so page and the load-more
        // state stay as they were.
        adapter.appendToTop(comment);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_comment:
                String content = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils2.showToast(this,"请输入评论内容!");
                    return;
                }
                // A user who is not logged in is sent to the login screen instead of posting. The
                // trimmed text stays in the input for when they return.
                if (!UserSession.getInstance().isLoggedIn()) {
                    Intent intent=new Intent(this, LoginActivity.class);
                    AppNavigator.getInstance().startActivity(this,intent);
                } else {
                    presenter.postComment(bookId, content);
                }
                break;
        }
    }
}
