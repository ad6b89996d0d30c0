/*
 * Paged list of book lists for one type, shown in a pull-to-refresh layout with load-more.
 * loadData builds the presenter and the adapters and wires refresh and load-more. It runs when the
 * view is created for type 0 or for an already visible page, or later when setUserVisibleHint
 * reports the page visible while firstLoad is set. Refresh resets pageIndex to 1 and load-more
 * increments it, and both call loadBookLists. Results come back through showBookLists or
 * showLoadFailed.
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
import com.nornenix.ebook.app.bean.BookListDetail;
import com.nornenix.ebook.app.bean.BookListHot;
import com.nornenix.ebook.app.presenter.BookListPresenter;
import com.nornenix.ebook.app.mvp.view.BookListView2;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.BookListDetailActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.DividerItemDecoration;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

import java.util.List;

/**
 * One page of book lists. type (0, 1 or 2) comes from the arguments. The onItemClick override at
 * the end is the item-click callback registered with ptrAdapter.setOnItemClickListener(this).
 */
public class BookListRecommendFragment extends BaseFragment implements BookListView2, RecyclerAdapterWithHF.OnItemClickListener {
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private int type;
    private BookListHotAdapter adapter;
    private RecyclerAdapterWithHF ptrAdapter;
    private BookListPresenter bookListPresenter;
    /**
     * One-based number of the most recently requested page. showBookLists and showLoadFailed
     * compare it with 1 to tell a refresh from a load-more.
     */
    protected int pageIndex= 1;
    /**
     * Gate for the deferred load. onActivityCreated sets it to true.
     */
    private boolean      firstLoad       = true;

    public static BookListRecommendFragment newInstance(int type) {
        BookListRecommendFragment fragment = new BookListRecommendFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booklist_recommend, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visible hint with firstLoad set loads the page. Any other hint, including the
        // page going hidden, clears firstLoad, so after one hidden hint later visible hints do not
        // load again.
        if (isVisibleToUser && firstLoad) {

            loadData();
        } else {
            firstLoad = false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults to 0 when the argument is missing. It is read before initViews and the load
        // check, since both branch on it.
        type = getArguments().getInt("type", 0);
        firstLoad=true;
        initViews();
        // Page 0 loads at once, as does a page already shown before its view was made. Other pages
        // wait until setUserVisibleHint reports them visible.
        if(type==0||getUserVisibleHint()){
            loadData();
        }
    }

    private void loadData() {
        bookListPresenter = new BookListPresenter(this);
        adapter=new BookListHotAdapter(getActivity(),type);
        // The RecyclerView gets the wrapper and not adapter itself, and item clicks arrive through
        // the wrapper's listener.
        ptrAdapter = new RecyclerAdapterWithHF(getActivity(),adapter);
        recyclerView.setAdapter(ptrAdapter);
        ptrAdapter.setOnItemClickListener(this);
        // A zero-delay post runs autoRefresh on a later turn of the main loop. By then the refresh
        // handler set just below is in place, so the first page loads through onRefreshBegin.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 0);
//刷新
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each refresh restarts at page 1, so showBookLists clears the old items.
                pageIndex=1;
                bookListPresenter.loadBookLists( type,pageIndex);
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page number goes up before the request. If the request fails, showLoadFailed
                // lowers it again.
                pageIndex+=1;
                bookListPresenter.loadBookLists( type,pageIndex);
            }
        });
    }

    /**
     * RecyclerView初始化
     */
    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.fragment_list_tj_refresh_layout);

        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_book_list_tj_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.VERTICAL));
        // Each type gets the same vertical LinearLayoutManager.
        if(type==0){
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }else if(type==1){
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        }
    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public void showBookLists(List<BookListHot> data) {
        if (pageIndex == 1){
            // The first page clears the list and ends the pull. A later page ends only the
            // load-more.
            adapter.clear();
            refreshLayout.refreshComplete();
        }else{
            refreshLayout.loadMoreComplete(true);
        }

        // Load-more stays on only when a page returns at least 10 items: a page of 10 keeps it on,
        // and a page of 7 turns it off.
        refreshLayout.setLoadMoreEnable(data.size()>=10);
        adapter.appendToList(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showBookListDetails(int praiseCount, int badCount, List<BookListDetail> data) {

    }

    @Override
    public void showLoadFailed() {
        // A failed first page also turns off load-more. A failed later page ends the load-more and
        // goes back a page, so the next load-more asks for it again.
        if (pageIndex == 1){

            refreshLayout.setLoadMoreEnable(false);
        }else{
            pageIndex--;
            refreshLayout.loadMoreComplete(true);
        }

        // Called on every failure, so a pull in progress always ends.
        refreshLayout.refreshComplete();
    }

    @Override
    public void showVoteResult(boolean success, int voteType) {

    }

    @Override
    public void onItemClick(RecyclerAdapterWithHF parent, RecyclerView.ViewHolder vh, int position) {
        Intent intent = new Intent(getActivity(), BookListDetailActivity.class);
            // adapter is the inner list adapter, so position indexes its items.
            intent.putExtra("bookListHot", adapter.getItem(position));
            AppNavigator.getInstance().startActivity(getActivity(), intent);
    }
}
