/*
 * Shows a paged, pull-to-refresh list of book lists of one type, loaded through a presenter that
 * reports back through this fragment's view methods. A refresh sets page to 1 and a load-more
 * raises it before either asks the presenter for that page. showBookList then reads page to decide
 * whether to replace or append the rows. Tapping a row opens its detail screen. For type 0, a long
 * press asks for confirmation and then deletes the entry through the presenter. The page field is
 * shared between the request handlers and showBookList, so each request must set it before its
 * result arrives.
 */
package com.nornenix.ebook.app.ui.booklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookListHotAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.BookListHot;
import com.nornenix.ebook.app.presenter.BookListPresenter2;
import com.nornenix.ebook.app.mvp.view.BookListView3;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.BookListDetailActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.widget.DividerItemDecoration;
import com.nornenix.ebook.app.widget.TipsDialog;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

import java.util.List;

import org.json.JSONObject;

public class BookListFragment2 extends BaseFragment implements BookListView3, RecyclerAdapterWithHF.OnItemClickListener {

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerAdapterWithHF ptrAdapter;
    private BookListHotAdapter adapter;

    private BookListPresenter2 presenter;

    /**
     * The 1-based number of the page most recently requested; showBookList compares it with 1 to
     * tell a refresh result from a load-more result.
     */
    private int page = 1;
    private int listType;

    /**
     * The type travels in the fragment arguments under "type", and onActivityCreated reads it back
     * with a default of 0.
     */
    public static BookListFragment2 newInstance(int type) {
        BookListFragment2 fragment = new BookListFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_booklist, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listType must be set before initAdapter runs, because initAdapter checks it to decide
        // whether to attach the long-press delete.
        listType = getArguments().getInt("type", 0);
        // initViews comes first because initAdapter attaches the adapter to the RecyclerView that
        // initViews looks up.
        initViews();
        initAdapter();
    }


    @Override
    protected void onEventCallback(EventMessage message) {
        if (message.getAction().equals("REFRESH_MY_CLOOECT_BOOKLIST")) {
            // Starts the same path as a manual pull, so page goes back to 1 and the first page is
            // reloaded and replaces the current rows.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 100);
        }
    }

    private void initAdapter() {
        presenter = new BookListPresenter2(this);
        adapter = new BookListHotAdapter(getActivity(), 1);
        ptrAdapter = new RecyclerAdapterWithHF(getActivity(), adapter);
        recyclerView.setAdapter(ptrAdapter);

        ptrAdapter.setOnItemClickListener(this);
        // This automatic first load is posted only after presenter has been created above, so the
        // onRefreshBegin handler from initViews finds a presenter to call.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

        // Only lists of type 0 let an entry be deleted by a long press
        if (listType == 0) {
            ptrAdapter.setOnItemLongClickListener(new RecyclerAdapterWithHF.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(RecyclerAdapterWithHF ptrAdapter, RecyclerView.ViewHolder viewHolder, final int position) {
                    // The final position is captured here and handed to deleteBookList only when
                    // the user confirms the dialog.
                    showTipDialog(getActivity(), "是否删除[" + adapter.getItem(position).getName() + "]?", new TipsDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            deleteBookList(position);
                        }
                    }, null, false);
                }
            });
        }
    }


    private void deleteBookList(final int position) {
        // The row is removed locally only in onSuccess, at the position captured when the long
        // press happened; on failure the list stays as it is.
        String id = adapter.getItem(position).getId();
        presenter.deleteBookList(id, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ToastUtils2.showToast(getActivity(), "删除成功");
                adapter.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errMsg) {
                ToastUtils2.showToast(getActivity(), "删除失败");
            }
        });
    }


    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.my_booklist_recycler_layout);
        recyclerView = (RecyclerView) getView().findViewById(R.id.my_booklist_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                page = 1;
                presenter.loadBookLists(page, listType);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // page is raised before the request so that showBookList sees a value above 1 and
                // appends. For example, after the first page a load-more requests page 2.
                page++;
                presenter.loadBookLists(page, listType);
            }
        });
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }


    @Override
    public void onLoadEnd() {
        // Ends both the refresh spinner and paging, so no further load-more fires until a later
        // showBookList turns it back on.
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.refreshComplete();
    }

    @Override
    public void showBookList(List<BookListHot> lists) {
        try {
            // A page-1 result clears the old rows first, so a refresh replaces the list rather
            // than adding to it.
            if (page == 1) {
                adapter.clear();
                refreshLayout.refreshComplete();
            } else {
                refreshLayout.loadMoreComplete(true);
            }
            // A page with fewer than 10 entries is treated as the last one: 7 entries turn
            // load-more off, while 10 keep it on.
            refreshLayout.setLoadMoreEnable(lists.size() < 10 ? false : true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The rows are appended outside the try, so they still show even if one of the
        // refresh-layout calls above throws.
        adapter.appendToList(lists);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder holder, int position) {
        Intent intent = new Intent(getActivity(), BookListDetailActivity.class);
        // this.adapter is the inner list adapter, which holds the items; the parameter named
        // adapter is the header/footer wrapper.
        intent.putExtra("bookListHot", this.adapter.getItem(position));
        AppNavigator.getInstance().startActivity(getActivity(), intent);
    }
}
