/*
 * Shows one book's details, the author's other books and a random sample of recommendations, with
 * buttons to read, shelve, cache, recommend, share, report, comment and open the chapter list.
 * initData takes the Book from the "book" extra and swaps in a cached copy from a CacheBean row
 * keyed by novel id if one exists. It binds that book, then asks BookDetailPresenter for fresh
 * details. The presenter answers through bindBook, showAuthorBooks and showRecommendBooks.
 * bindBook fires the author and recommendation requests, each guarded by its flag. Shelf state
 * lives in inShelf, which updateShelfButton re-reads from the CollectBook table after shelf
 * actions and when the reader returns.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookAdapter;
import com.nornenix.ebook.app.adapter.RecommendBookAdapter;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.repository.CollectRepository;
import com.nornenix.ebook.app.repository.FootprintDao;
import com.nornenix.ebook.app.mvp.view.BookDetailView;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.helper.NotificationHelper;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.presenter.BookDetailPresenter;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.utils.DownloadCacheManager;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.TimeUtils;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.widget.BookImageView;
import com.nornenix.ebook.app.widget.ExpandableTextView;
import com.nornenix.ebook.app.widget.FullStaggeredGridLayoutManager;
import com.nornenix.ebook.app.widget.FullyLinearLayoutManager;
import com.nornenix.ebook.app.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 书本详情
 */
public class BookDetailActivity extends BaseActivity implements View.OnClickListener, BookDetailView {
    /**
     * bindBook runs from initData and can run again when the presenter delivers details;
     * recommendsRequested and authorBooksRequested keep the side requests from repeating.
     */
    private boolean recommendsRequested;
    private boolean authorBooksRequested;
    private BookDetailPresenter detailPresenter;
    private LoadingView loadingView;
    private ExpandableTextView introText;
    private TextView nameText;
    private TextView authorText;
    private BookImageView coverView;
    private RecyclerView authorBooksView;
    private RecyclerView recommendView;
    private TextView otherBooksText;
    private TextView sourceText;
    private BookAdapter authorAdapter;
    private RecommendBookAdapter recommendAdapter;
    private TextView newChapterTimeText;
    private TextView newChapterTitleText;
    private Book book;
    /**
     * Mirrors whether a CollectBook row exists for this novel id. Only updateShelfButton sets it,
     * and the shelf and cache buttons branch on it.
     */
    private boolean inShelf;
    private Button addShelfButton;
    private CollectRepository shelfManager;
    private FootprintDao historyManager;
    /**
     * Holds the full list from showAuthorBooks. The section first shows at most three of them, and
     * the "more" layout restores the rest.
     */
    private List<Book> authorBooks;
    /**
     * Holds the full list from showRecommendBooks. pickRandomBooks draws from it for the first
     * display and for each press of the refresh button.
     */
    private List<Book> recommendPool;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        initViews();
        initData();
    }

    private void initData() {
        historyManager = new FootprintDao();
        shelfManager = new CollectRepository();
        detailPresenter = new BookDetailPresenter(this);
        book = (Book) getIntent().getSerializableExtra("book");
        // Without a book or its novel, initData stops here. Nothing is bound, no request is made,
        // the loading view stays in the loading state and the shelf button keeps its layout text.
        if (book == null || book.getNovel() == null) {
            return;
        }
        try {
            // Looks up a CacheBean whose key equals the novel id and parses its value as JSON into
            // a Book. If the row is missing or parsing throws, the intent's book is kept.
            CacheBean cacheBean = DataSupport.where("key = ?", book.getNovel().getId()).findFirst(CacheBean.class);
            if (cacheBean != null) {
                book = GsonDataHelper.formBook(new JSONObject(cacheBean.getValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Binding before the network request puts the cached or passed-in data on screen at once.
        // bindBook also ends the loading state.
        bindBook(book);
        try {
            // Fresh details come back through bindBook, which overwrites this.book with the
            // delivered copy.
            detailPresenter.loadBookDetail(book.getNovel().getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // false reads the shelf state without posting the refresh event, since nothing on the
        // shelf has changed.
        updateShelfButton(false);
    }

    private void updateShelfButton(boolean notify) {
        try {
            // The CollectBook row is matched on collectId against the novel id. Any exception is
            // caught, leaving the button text and inShelf as they were.
            CollectBook collectBook = DataSupport.where("collectId = ?", book.getNovel().getId()).findFirst(CollectBook.class);
            if (collectBook != null) {
                addShelfButton.setText("移出书架");
                inShelf = true;
            } else {
                addShelfButton.setText("加入书架");
                inShelf = false;
            }
            // After a shelf change, an EventMessage with action "refresh_shelf_book" is posted on
            // the default EventBus for subscribers to that action.
            if (notify) {
                EventMessage message = new EventMessage<>();
                message.setAction("refresh_shelf_book");
                EventBus.getDefault().post(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.book_detail_actionbar, "书籍详情");

        nameText = (TextView) findViewById(R.id.activity_book_detail_name_txt);
        authorText = (TextView) findViewById(R.id.activity_book_detail_author_txt);
        introText = (ExpandableTextView) findViewById(R.id.book_detail_intro_text);
        coverView = (BookImageView) findViewById(R.id.activity_book_detail_icon);
        otherBooksText = (TextView) findViewById(R.id.book_detail_author_othder_books_txt);
        sourceText = (TextView) findViewById(R.id.activity_book_detail_source_txt);
        newChapterTimeText = (TextView) findViewById(R.id.activity_book_detail_newchapter_time_txt);
        newChapterTitleText = (TextView) findViewById(R.id.activity_book_detail_newchapter_title_txt);

        loadingView = (LoadingView) findViewById(R.id.view_loadingview);
        loadingView.setType(LoadingView.LoadingState.loading);
        loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                // Reload uses this.book, which by then may be the cached or the freshly bound
                // copy.
                detailPresenter.loadBookDetail(book.getNovel().getId());
            }
        });

        authorBooksView = (RecyclerView) findViewById(R.id.book_detail_author_recyclerView);
        authorBooksView.setLayoutManager(new FullyLinearLayoutManager(this));
        authorBooksView.setNestedScrollingEnabled(false);
        authorBooksView.setHasFixedSize(true);

        recommendView = (RecyclerView) findViewById(R.id.book_detail_recommend_recyclerView);
        // Four columns line up with the four books pickRandomBooks draws when the pool has more
        // than four.
        recommendView.setLayoutManager(new FullStaggeredGridLayoutManager(4, LinearLayoutManager.VERTICAL));
        recommendView.setNestedScrollingEnabled(false);
        recommendView.setHasFixedSize(true);

        Button readBt = (Button) findViewById(R.id.activity_book_detail_read_bt);
        readBt.setSelected(true);
        readBt.setOnClickListener(this);
        findViewById(R.id.activity_book_detail_recommend_bt).setOnClickListener(this);
        findViewById(R.id.activity_book_detail_share_bt).setOnClickListener(this);
        findViewById(R.id.activity_book_detail_error_bt).setOnClickListener(this);
        findViewById(R.id.activity_book_detail_comment_bt).setOnClickListener(this);
        addShelfButton = (Button) findViewById(R.id.activity_book_detail_add_shelf_bt);
        addShelfButton.setOnClickListener(this);
        findViewById(R.id.activity_book_detail_cache_bt).setOnClickListener(this);
        findViewById(R.id.book_detail_author_book_more_layout).setOnClickListener(this);
        findViewById(R.id.book_detail_other_refresh).setOnClickListener(this);
        findViewById(R.id.book_detail_new_chapter_layout).setOnClickListener(this);
    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    protected int getToolBarMenuView() {
        return PUBLIC_MENU_VIEW;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.book_detail_to_book_shelf).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.book_detail_to_book_shelf:
                Intent intent = new Intent(BookDetailActivity.this, MainActivity.class);
                // MainActivity is started with a type extra of 1001, and finish closes this detail
                // screen so it is not left behind on the back stack.
                intent.putExtra("type", 1001);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void bindBook(Book book) {
        // this.book is replaced by the delivered book. Each view is set in its own try, so a
        // missing part such as a null author, category or last chapter leaves only that view
        // unchanged instead of stopping the rest.
        loadingView.setType(LoadingView.LoadingState.success);
        this.book = book;
        try {
            ImageLoaderHelper.loadCover(book.getNovel().getCover(), coverView);
        } catch (Exception e) {
        }
        try {
            nameText.setText(book.getNovel().getName());
        } catch (Exception e) {
        }
        try {
            // The update time is the last chapter's time converted by TimeUtils.getTimeAgo, and
            // the same value fills newChapterTimeText below.
            authorText.setText("作者：" + book.getAuthor().getName() + "  |  更新：" + TimeUtils.getTimeAgo(book.getLast().getTime()));
        } catch (Exception e) {
        }
        try {
            otherBooksText.setText(book.getAuthor().getName() + "  还写过");
        } catch (Exception e) {
        }
        try {
            // A null source gives an empty site name, but a null category throws and skips the
            // whole line.
            sourceText.setText("类型：" + book.getCategory().getName() + "  |  来自：" + (book.getSource() != null ? book.getSource().getSitename() : ""));
        } catch (Exception e) {
        }
        try {
            newChapterTimeText.setText(TimeUtils.getTimeAgo(book.getLast().getTime()));
        } catch (Exception e) {
        }
        try {
            newChapterTitleText.setText(book.getLast().getName());
        } catch (Exception e) {
        }
        try {
            introText.setText(book.getNovel().getIntro());
        } catch (Exception e) {
        }

        try {
            // recommendsRequested is set only after the call returns, so a book without a category
            // tries again on the next bind.
            if (!recommendsRequested) {
                detailPresenter.loadRecommendBooks(book.getCategory().getName(), book.getCategory().getId());
                recommendsRequested = true;
            }
        } catch (Exception e) {
        }
        if (!authorBooksRequested) {
            // authorBooksRequested is set before the calls, so author books and the footprint are tried once
            // even if they throw.
            authorBooksRequested = true;
            try {
                detailPresenter.loadAuthorBooks(book.getAuthor().getName(), book.getNovel().getId());
            } catch (Exception e) {
            }
            try {
                // The footprint saved is this.book, the copy just bound, and the guard above means
                // it is saved at most once per screen.
                historyManager.saveFootprint(this.book);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showAuthorBooks(final List<Book> books) {
        // The author section only becomes visible once the presenter delivers a list.
        findViewById(R.id.book_detail_author_layout).setVisibility(View.VISIBLE);
        this.authorBooks = books;
        authorAdapter = new BookAdapter(this);
        // With more than three books, only the first three are shown and the "more" layout
        // appears. For example, 5 books show 3, and tapping "more" in onClick shows all 5. Three
        // or fewer are shown as they are.
        if (books.size() > 3) {
            List<Book> list = new ArrayList<>();
            list.add(books.get(0));
            list.add(books.get(1));
            list.add(books.get(2));
            authorAdapter.appendToList(list);
            findViewById(R.id.book_detail_author_book_more_layout).setVisibility(View.VISIBLE);
        } else {
            authorAdapter.appendToList(books);
        }
        authorBooksView.setAdapter(authorAdapter);
        authorAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), BookDetailActivity.class);
                // The click reads from the full books list. Positions 0 to 2 of the trimmed list
                // match the first three of the full list, and after expanding the positions match
                // one to one.
                intent.putExtra("book", books.get(position));
                AppNavigator.getInstance().startActivity(getContext(), intent);
            }
        });
    }

    @Override
    public void showRecommendBooks(final List<Book> books) {
        recommendPool = books;
        recommendAdapter = new RecommendBookAdapter(this);
        recommendAdapter.appendToList(pickRandomBooks());
        recommendView.setAdapter(recommendAdapter);
        recommendAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Here the book is read from the adapter, because the shown books are a random
                // subset of recommendPool whose positions do not match the pool.
                Book book = recommendAdapter.getItem(position);
                Intent intent = new Intent(getContext(), BookDetailActivity.class);
                intent.putExtra("book", book);
                AppNavigator.getInstance().startActivity(getContext(), intent);
            }
        });
    }

    /**
     * With more than four books, draws four distinct ones at random, with selects marking the
     * indices already taken. With four or fewer it returns recommendPool itself, in its own order.
     */
    private List<Book> pickRandomBooks() {
        List<Book> data = new ArrayList<>();
        int size = recommendPool.size();
        if (size > 4) {
            Random random = new Random();
            boolean[] selects = new boolean[size];
            // i only advances when a new index is drawn, so the loop ends after exactly four
            // distinct picks. The size > 4 check guarantees there are enough to find. For example,
            // with size 10 and draws 3, 7, 3, 1, 9, the books at 3, 7, 1 and 9 are taken in that
            // order.
            for (int i = 0; i < 4; ) {
                int pos = random.nextInt(size);
                if (!selects[pos]) {
                    selects[pos] = true;
                    data.add(recommendPool.get(pos));
                    i++;
                }
            }
        } else {
            data = recommendPool;
        }
        return data;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_book_detail_read_bt:
                // Each action checks book and its novel, because initData can stop early and leave
                // them null.
                if (book != null && book.getNovel() != null) {
                    Intent intent = new Intent(BookDetailActivity.this, BookReadActivity.class);
                    intent.putExtra("book", book);
                    // Request code 5 is matched in onActivityResult, which re-reads the shelf
                    // state when the reader returns.
                    AppNavigator.getInstance().startActivityForResult(BookDetailActivity.this, intent, 5);
                }
                break;
            case R.id.activity_book_detail_add_shelf_bt:
                if (book != null && book.getNovel() != null) {
                    if (inShelf) {
                        // The repository changes the row, and updateShelfButton(true) then
                        // re-queries it, so inShelf and the button text follow the database
                        // instead of being toggled locally.
                        shelfManager.removeCollect(this, book);
                    } else {
                        shelfManager.addCollect(this, book, "");
                    }
                    updateShelfButton(true);
                }
                break;
            case R.id.activity_book_detail_cache_bt:
                if (book != null && book.getNovel() != null) {
                    // If cacheBook reports success and the book is not already shelved, it is
                    // added to the shelf. updateShelfButton runs in either case.
                    boolean success = DownloadCacheManager.getInstance().cacheBook(
                            BookDetailActivity.this, book.getNovel().getId(), book.getNovel().getName());
                    if (success) {
                        if (!inShelf) {
                            shelfManager.addCollect(this, book, "");
                        }
                    }
                    updateShelfButton(true);
                }
                break;
            case R.id.activity_book_detail_recommend_bt:
                if (book != null && book.getNovel() != null) {
                    // A user who is not logged in is sent to LoginActivity, and no recommendation
                    // request is made.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(BookDetailActivity.this, LoginActivity.class);
                        AppNavigator.getInstance().startActivity(BookDetailActivity.this, intent);
                        return;
                    }
                    // The outcome is shown as a toast, with fixed text on success or the message
                    // passed to onFailure.
                    detailPresenter.recommendBook(book.getNovel().getId(), new ResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            ToastUtils2.showToast(BookDetailActivity.this, "推荐成功");
                        }

                        @Override
                        public void onFailure(String message) {
                            ToastUtils2.showToast(BookDetailActivity.this, message);
                        }
                    });
                }
                break;
            case R.id.activity_book_detail_share_bt:
                if (book != null && book.getNovel() != null) {
                    try {
                        // The link comes from ApiUrls.getFallbackUrl for the novel id and is shown
                        // in a notification with the book's name and cover.
                        String url = ApiUrls.getFallbackUrl(book.getNovel().getId());
                        NotificationHelper.getInstance().showNotification(BookDetailActivity.this, book.getNovel().getName(), url, book.getNovel().getCover());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.activity_book_detail_error_bt:
                if (book != null && book.getNovel() != null) {
                    Intent intent = new Intent(BookDetailActivity.this, ReportActivity.class);
                    intent.putExtra("book", book);
                    AppNavigator.getInstance().startActivity(BookDetailActivity.this, intent);
                }
                break;
            case R.id.activity_book_detail_comment_bt:
                if (book != null && book.getNovel() != null) {
                    Intent intent = new Intent(BookDetailActivity.this, CommentActivity.class);
                    intent.putExtra("id", book.getNovel().getId());
                    intent.putExtra("title", book.getNovel().getName());
                    AppNavigator.getInstance().startActivity(BookDetailActivity.this, intent);
                }
                break;
            case R.id.book_detail_new_chapter_layout:
                // The whole block sits in one try. A null part of the book, or a last-chapter oid
                // that Integer.parseInt rejects, throws, and nothing opens. The parsed oid is
                // passed as the position.
                try {
                    Intent intent = new Intent(BookDetailActivity.this, BookNovelDirActivity.class);
                    intent.putExtra("novelId", book.getNovel().getId());
                    intent.putExtra("novelName", book.getNovel().getName());
                    intent.putExtra("position", Integer.parseInt(book.getLast().getOid()));
                    intent.putExtra("type", "detail_new_chapter");
                    intent.putExtra("book", book);
                    AppNavigator.getInstance().startActivity(BookDetailActivity.this, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.book_detail_author_book_more_layout:
                // authorAdapter stays null until showAuthorBooks runs. This refills it with the
                // full authorBooks list and hides the "more" layout.
                if (authorAdapter != null) {
                    authorAdapter.clear();
                    authorAdapter.appendToList(authorBooks);
                    authorAdapter.notifyDataSetChanged();
                    findViewById(R.id.book_detail_author_book_more_layout).setVisibility(View.GONE);
                }
                break;
            case R.id.book_detail_other_refresh:
                // Replaces the shown recommendations with a new random draw of four from
                // recommendPool.
                if (recommendAdapter != null) {
                    recommendAdapter.clear();
                    recommendAdapter.appendToList(pickRandomBooks());
                    recommendAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5 is the request code of the read button. The result code is not checked, so any return
        // from the reader re-reads the shelf state without posting the event.
        if (requestCode == 5) {
            updateShelfButton(false);
        }
    }
}
