/*
 * A search screen for books: typing asks for hints, submitting runs a paged search, and the idle
 * page shows hot words, search history and recommended books. doSearch clears the old results and
 * starts a pull-to-refresh. The refresh handler resets pageIndex to 1 and stores the typed keyword
 * in searchKeyword, and load-more asks for the next page of that same keyword. showSearchResult
 * and onSearchFailed read the shared pageIndex to tell a first page, which replaces the list, from
 * a later one, which is appended. Emptying the search box through back, close or clearing it by
 * hand sends the screen back to its idle state through the text watcher.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.RecommendBookAdapter;
import com.nornenix.ebook.app.adapter.SearchHistoryAdapter;
import com.nornenix.ebook.app.adapter.SearchResultAdapter;
import com.nornenix.ebook.app.adapter.SearchSuggestAdapter;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.presenter.SearchPresenter;
import com.nornenix.ebook.app.repository.CollectRepository;
import com.nornenix.ebook.app.mvp.view.BookSearchView;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.DeviceUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.KeyboardUtils;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.widget.DividerItemDecoration;
import com.nornenix.ebook.app.widget.FullStaggeredGridLayoutManager;
import com.nornenix.ebook.app.widget.FullyLinearLayoutManager;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class BookSearchActivity extends BaseActivity implements View.OnClickListener, BookSearchView {

    private ImageView backShelfImage;
    private TextView goSearchText;
    private EditText searchInput;
    private RelativeLayout closeButton;
    private FlexboxLayout hotWordLayout;
    private RecyclerView historyRecyclerView;
    private SearchHistoryAdapter historyAdapter;
    private RecyclerView recommendRecyclerView;
    private RecommendBookAdapter recommendAdapter;

    private LinearLayout resultLayout;
    private TextView resultText;
    private PtrClassicFrameLayout resultRefreshLayout;
    private RecyclerView resultRecyclerView;
    private RecyclerAdapterWithHF resultAdapter;

    private LinearLayout indexResultLayout;
    private RecyclerView indexResultRecyclerView;
    private SearchSuggestAdapter indexAdapter;

    private SearchPresenter searchPresenter;
    private CollectRepository shelfManager;
    private SearchResultAdapter bookAdapter;
    /**
     * Page number of the latest request, starting at 1; it is shared by the refresh and load-more
     * handlers and the result callbacks.
     */
    private int pageIndex = 1;
    /** The key of the listed results, read from the box when page 1 is asked for. */
    private String searchKeyword;
    /**
     * Stays null when no cached recommendation list exists or it fails to parse.
     */
    private List<Book> recommendBooks;
    /**
     * Set only by setHotWords, so the hot-word refresh button reads whatever list that call last
     * stored.
     */
    private List<String> hotWords;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        bindViews();
        initData();
    }

    private void bindViews() {
        backShelfImage = (ImageView) findViewById(R.id.search_back_shelf);
        goSearchText = (TextView) findViewById(R.id.search_gosearch_txt);
        searchInput = (EditText) findViewById(R.id.search_input_et);
        closeButton = (RelativeLayout) findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(this);

        hotWordLayout = (FlexboxLayout) findViewById(R.id.search_flexbox_layout);
        historyRecyclerView = (RecyclerView) findViewById(R.id.search_history_recycler_view);
        historyRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        historyRecyclerView.setHasFixedSize(true);
        historyRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        historyRecyclerView.setNestedScrollingEnabled(false);

        recommendRecyclerView = (RecyclerView) findViewById(R.id.search_recommend_recyclerView);
        // Four columns, which matches the four books pickRandomBooks picks when more are cached.
        recommendRecyclerView.setLayoutManager(new FullStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recommendRecyclerView.setNestedScrollingEnabled(false);


        resultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
        resultText = (TextView) findViewById(R.id.search_result_txt);
        resultRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.search_result_recycler_layout);
        resultRecyclerView = (RecyclerView) findViewById(R.id.search_result_recycler_view);
        resultRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        resultRecyclerView.setHasFixedSize(true);
        resultRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        indexResultLayout = (LinearLayout) findViewById(R.id.search_index_result_layout);
        indexResultRecyclerView = (RecyclerView) findViewById(R.id.search_index_result_recycler_view);
        indexResultRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        indexResultRecyclerView.setHasFixedSize(true);
        indexResultRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        indexAdapter = new SearchSuggestAdapter(this);
        indexResultRecyclerView.setAdapter(indexAdapter);
        indexAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // setText fires the text watcher and so a hint request before doSearch runs, but
                // showSuggestions ignores hints once the result layout is visible.
                searchInput.setText(indexAdapter.getItem(position));
                doSearch();
            }
        });


        resultRefreshLayout.setLastUpdateTimeRelateObject(this);
        resultRefreshLayout.setKeepHeaderWhenRefresh(true);
        resultRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every refresh starts again from page 1 and takes the keyword from the box at
                // this moment, so a pull-down after editing the text searches the new text.
                pageIndex = 1;
                searchKeyword = searchInput.getText().toString().trim();
                searchPresenter.searchBooks(searchKeyword, pageIndex);
            }
        });

        resultRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is advanced before the request, so showSearchResult sees the new number
                // and appends instead of replacing. It is a page of the listed key, not of text typed
                // since.
                pageIndex++;
                searchPresenter.searchBooks(searchKeyword, pageIndex);
            }
        });

        findViewById(R.id.search_hot_search_refresh_txt).setOnClickListener(this);
        findViewById(R.id.search_hot_clear_history_txt).setOnClickListener(this);
        findViewById(R.id.search_other_refresh_txt).setOnClickListener(this);
        findViewById(R.id.search_back_layout).setOnClickListener(this);
        findViewById(R.id.search_gosearch_layout).setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // A blank or all-space box resets the screen: suggestions and results are hidden,
                // and the go-search text replaces the back-to-shelf icon, which switches what the
                // go-search layout does in onClick.
                if(keyword.length() == 0){
                    indexAdapter.clear();
                    indexResultLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    goSearchText.setVisibility(View.VISIBLE);
                    backShelfImage.setVisibility(View.GONE);
                }else{
                    // Hints are asked for with the untrimmed text, even though the empty test used
                    // the trimmed one.
                    searchPresenter.loadSearchHints(s.toString());
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box shows the hint list again, but only when the last hints were not
                // empty.
                if (indexAdapter != null && indexAdapter.getList().size() > 0) {
                    indexResultLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               // Every editor action, whatever its action id, runs a search, and returning true
               // consumes the action.
               doSearch();
                return true;
            }
        });
    }


    private void initData() {
        searchPresenter = new SearchPresenter(this);
        historyAdapter = new SearchHistoryAdapter(this);
        historyRecyclerView.setAdapter(historyAdapter);
        // History and hot words are requested from the presenter, while the recommended books come
        // straight from the local cache.
        searchPresenter.showSearchHistory();

        searchPresenter.showHotWords();
        loadRecommendBooks();

        historyAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                searchInput.setText(historyAdapter.getItem(position));
                doSearch();
            }
        });

        shelfManager = new CollectRepository();
        bookAdapter = new SearchResultAdapter(this);
        resultAdapter = new RecyclerAdapterWithHF(this, bookAdapter);
        resultRecyclerView.setAdapter(resultAdapter);
        resultAdapter.setOnItemClickListener(new RecyclerAdapterWithHF.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerAdapterWithHF parent, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(BookSearchActivity.this, BookDetailActivity.class);
                // Opens the detail screen for the tapped result, passing the book under the extra
                // key "book".
                intent.putExtra("book", bookAdapter.getItem(position));
                AppNavigator.getInstance().startActivity(BookSearchActivity.this, intent);
            }
        });

        bookAdapter.setOnInViewClickListener(R.id.item_book_shelf_edit_image, new BaseAdapter2.InViewClickListener() {
            @Override
            public void onInViewClick(View view, View buttonLayoutView, Integer position) {
                // Toggles the shelf state by novel id: a book already collected is removed,
                // otherwise it is added with an empty third argument.
                Book book = bookAdapter.getItem(position);
                String novelid = book.getNovel().getId();
                if (shelfManager.getCollectBook(novelid) != null) {
                    shelfManager.removeCollect(BookSearchActivity.this, book);
                } else {
                    shelfManager.addCollect(BookSearchActivity.this, book, "");
                }
                // Redraws every row, so the edit icon of the toggled book is rebound.
                bookAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onEventCallback(EventMessage event) {

    }

    @Override
    protected int getToolBarMenuView() {
        return R.menu.toolbar_menu_search_activity;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    private void doSearch() {
        String keyword = searchInput.getText().toString().trim();
        // The cursor goes to the length of the trimmed keyword, so the result depends on any
        // spaces trimmed from the ends.
        searchInput.setSelection(keyword.length());
        if (!TextUtils.isEmpty(keyword)) {
            KeyboardUtils.hideKeyboard(BookSearchActivity.this);
            bookAdapter.clear();
            bookAdapter.notifyDataSetChanged();
            indexResultLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            resultText.setText("");
            // Load-more stays off until the first page reports whether it was full.
            resultRefreshLayout.setLoadMoreEnable(false);
            // The refresh starts 10 ms later, after the result layout has been made visible.
            // autoRefresh leads into onRefreshBegin, which resets the page and sends the actual
            // request.
            resultRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resultRefreshLayout.autoRefresh(true);
                }
            }, 10);
        } else {
            // Blank input only shows a toast asking for a keyword, and the current results are
            // left alone.
            ToastUtils2.showToast(BookSearchActivity.this, "请输入关键字搜索");
        }
    }


    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void onSearchFailed() {
        // After the first page, load-more stays as showSearchResult last set it; a failed later
        // page ends the load-more and goes back a page, so the next load-more asks for it again.
        if (pageIndex == 1) {
            resultRefreshLayout.setLoadMoreEnable(false);
        } else {
            pageIndex--;
            resultRefreshLayout.loadMoreComplete(true);
        }
        resultRefreshLayout.refreshComplete();
    }


    @Override
    public void showSearchResult(String keyword, List<Book> books) {
        try {
            // Page 1 replaces the list and closes the pull-down header; a later page only closes
            // the load-more footer.
            if (pageIndex == 1) {
                bookAdapter.clear();
                resultRefreshLayout.refreshComplete();
            } else {
                resultRefreshLayout.loadMoreComplete(true);
            }
            // Load-more stays on only when this page had at least 10 books: 10 books enables it, 7
            // disables it as the last page.
            resultRefreshLayout.setLoadMoreEnable(books.size() < 10 ? false : true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bookAdapter.appendToList(books);
        bookAdapter.notifyDataSetChanged();
        // The count covers every listed page, for example 10 + 7 shows 17.
        resultText.setText("共" + bookAdapter.getList().size() + "条搜索结果");
        // After any result the go-search layout switches to back-to-shelf mode, which onClick
        // detects by checking whether this icon is visible.
        backShelfImage.setVisibility(View.VISIBLE);
        goSearchText.setVisibility(View.GONE);
        // The keyword passed in with the result is saved, and the history list is then reloaded.
        searchPresenter.saveSearchHistory(keyword);
        searchPresenter.showSearchHistory();
    }


    @Override
    public void showSuggestions(List<String> suggestions) {
        // Hints that arrive while results are visible are dropped, so they cannot cover the result
        // list.
        if (resultLayout.getVisibility() != View.VISIBLE) {
            indexResultLayout.setVisibility(View.VISIBLE);
            indexAdapter.clear();
            indexAdapter.appendToList(suggestions);
            indexAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void setHotWords(List<String> hotwords) {
        this.hotWords = hotwords;
        // Old tags are removed first because fillHotWordViews only adds views.
        hotWordLayout.removeAllViews();
        fillHotWordViews();
    }

    private void fillHotWordViews() {
        // Adds to whatever views the flex layout already holds; setHotWords and the refresh button
        // remove them first.
        List<String> keywords = pickRandomKeywords();
        for (String kw : keywords) {
            View view = View.inflate(this, R.layout.item_search_recommend_view, null);
            TextView nameText = (TextView) view.findViewById(R.id.item_search_recommend_name_txt);
            nameText.setText(kw);
            nameText.setOnClickListener(new HotWordClickListener(kw));
            hotWordLayout.addView(view);
        }
    }

    // Picks six distinct keywords at random, or all of them when there are six or fewer
    private List<String> pickRandomKeywords() {
        List<String> result = new ArrayList<>();
        int total = hotWords.size();
        // With 10 words, six distinct indices are drawn by redrawing any index already picked; the
        // loop ends because four are always left unpicked. With 4 words, all four are used.
        if (total > 6) {
            Random random = new Random();
            boolean[] picked = new boolean[total];
            for (int i = 0; i < 6; i++) {
                int index;
                do {
                    index = random.nextInt(total);
                }
                while (picked[index]);
                picked[index] = true;
                result.add(hotWords.get(index));
            }
        } else {
            // With six or fewer words the stored list itself is returned, not a copy.
            result = hotWords;
        }
        return result;
    }


    @Override
    public void showHistory(List<String> keywords) {
        historyAdapter.clear();
        historyAdapter.appendToList(keywords);
        historyAdapter.notifyDataSetChanged();
    }


    // Picks four distinct books at random, or all of them when there are four or fewer
    private List<Book> pickRandomBooks() {
        List<Book> result = new ArrayList<>();
        int total = recommendBooks.size();
        // With 9 books, four distinct ones are drawn by the same redraw loop; with 3 books, the
        // stored list itself is used.
        if (total > 4) {
            Random random = new Random();
            boolean[] picked = new boolean[total];
            for (int i = 0; i < 4; i++) {
                int index;
                do {
                    index = random.nextInt(total);
                }
                while (picked[index]);
                picked[index] = true;
                result.add(recommendBooks.get(index));
            }
        } else {
            result = recommendBooks;
        }
        return result;
    }

    /**
     * Fills "大家都在看" from the recommended books that the shelf caches; without them it stays empty.
     */
    private void loadRecommendBooks() {
        // Looks up the cached JSON in the LitePal CacheBean table by the key BookShel_Search_Key.
        CacheBean cacheBean = DataSupport.where("key = ?", "BookShel_Search_Key").findFirst(CacheBean.class);
        if (cacheBean == null || TextUtils.isEmpty(cacheBean.getValue())) {
            return;
        }
        try {
            // A parse failure lands in the catch block and leaves recommendAdapter null, so the
            // refresh button for this section then does nothing.
            recommendBooks = GsonDataHelper.formListToBook(new JSONObject(cacheBean.getValue()));
            recommendAdapter = new RecommendBookAdapter(this);
            recommendAdapter.appendToList(pickRandomBooks());
            recommendRecyclerView.setAdapter(recommendAdapter);
            recommendAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(BookSearchActivity.this, BookDetailActivity.class);
                    intent.putExtra("book", recommendAdapter.getItem(position));
                    AppNavigator.getInstance().startActivity(BookSearchActivity.this, intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when it only cleared the box, which hides the results through the text watcher,
     * and false after finishing the screen.
     */
    private boolean handleBack() {
        boolean isInterrupt = false;
        if (resultLayout.getVisibility() == View.VISIBLE) {
            searchInput.setText("");
            isInterrupt = true;
        } else {
            finish();
        }
        return isInterrupt;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_back_layout:
                handleBack();
                break;
            case R.id.search_gosearch_layout:
                // Taps that DeviceUtils.isFastClick reports as too fast are ignored, so a double
                // tap does not navigate or search twice.
                if (!DeviceUtils.isFastClick()) {
                    if (backShelfImage.getVisibility() == View.VISIBLE) {
                        // In back-to-shelf mode the button opens MainActivity with type 1001 and
                        // closes this screen instead of searching.
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("type", 1001);
                        startActivity(intent);
                        finish();
                    } else {
                        doSearch();
                    }
                }
                break;
            case R.id.search_close_btn:
                searchInput.setText("");
                // Clearing the text also resets the screen through the text watcher, and then the
                // keyboard is hidden.
                KeyboardUtils.hideKeyboard(searchInput, BookSearchActivity.this);
                break;
            case R.id.search_hot_search_refresh_txt:
                hotWordLayout.removeAllViews();
                fillHotWordViews();
                break;
            case R.id.search_other_refresh_txt:
                if (recommendAdapter != null) {
                    recommendAdapter.clear();
                    recommendAdapter.appendToList(pickRandomBooks());
                    recommendAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.search_hot_clear_history_txt:
                searchPresenter.clearSearchHistory();
                historyAdapter.clear();
                historyAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // The back key goes through handleBack, and its result says whether the key was
            // consumed.
            return handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy an event with action refresh_shelf_book is posted on the default EventBus, so
        // any subscriber can pick up shelf changes made on this screen.
        EventMessage myEvent = new EventMessage<>();
        myEvent.setAction("refresh_shelf_book");
        EventBus.getDefault().post(myEvent);
    }

    /**
     * Each hot-word tag holds its own keyword; a tap fills the box with it and searches.
     */
    private class HotWordClickListener implements View.OnClickListener {
        private String keyword;

        public HotWordClickListener(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(View view) {
            searchInput.setText(keyword);
            doSearch();
        }
    }

}
