/*
 * Runs the full-screen book reader. It takes the book from an intent extra, restores the saved
 * chapter and page, and asks a chapter-list presenter for the chapters. Once the chapters arrive,
 * it waits for the layout height and hands chapter text to a BookPageController, which fills a
 * RecyclerViewPager. chapterIndex and readPage are the shared reading position: menu actions,
 * event-bus messages, activity results and updateChapterInfo all write them, and ReaderSettings
 * stores them on save and on destroy. Taps, flings and volume keys are mapped through screen zones
 * to page turns or the menu. Each instance posts its start time on the event bus so that older
 * reader screens finish themselves.
 */
package com.nornenix.ebook.app.ui.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.BookSource;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.helper.NotificationHelper;
import com.nornenix.ebook.app.helper.ObjectCache;
import com.nornenix.ebook.app.repository.CollectRepository;
import com.nornenix.ebook.app.presenter.BookDetailPresenter;
import com.nornenix.ebook.app.presenter.ChapterListPresenter;
import com.nornenix.ebook.app.mvp.view.BookDetailView;
import com.nornenix.ebook.app.mvp.view.BookView;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.net.utils.LoadingDialog;
import com.nornenix.ebook.app.receiver.BatteryReceiver;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.activity.BookNovelDirActivity;
import com.nornenix.ebook.app.ui.activity.ChangeSourceActivity;
import com.nornenix.ebook.app.utils.DefaultHolder;
import com.nornenix.ebook.app.utils.BrightnessUtils;
import com.nornenix.ebook.app.utils.DownloadCacheManager;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.utils.ToastUtils;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.widget.BookPageTextView;
import com.nornenix.ebook.app.widget.BookTitleTextView;
import com.nornenix.ebook.app.widget.ReadBookLayout;
import com.nornenix.ebook.app.widget.TipsDialog;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class BookReadActivity extends BaseActivity implements BookView {
    private CollectRepository shelfManager;
    private Book book;
    private LoadingDialog loadingDialog;
    private String novelId;
    /**
     * Page within the current chapter. isFirstPage treats 1 as the first page, and cacheChapter
     * replaces -1 with the chapter's page count, so -1 means the last page.
     */
    private int readPage;
    /**
     * Starts empty and is replaced as a whole by onChaptersLoaded or a whole-book source switch.
     * Many methods index it with chapterIndex after clamping.
     */
    private List<ChapterBean> chapters = new ArrayList<>();
    private BookPageController pageController;
    private ChapterPager chapterPager;
    private BookReadMenuView menuView;
    private ChapterListPresenter chapterListPresenter;
    /**
     * The most recent progress save; saveReadProgress cancels it before starting a new one.
     */
    private AsyncTask<Void, Void, Void> progressTask;
    /**
     * When true, touches on the pager only toggle the read-aloud menu on ACTION_DOWN and are
     * consumed, so the pager does not scroll.
     */
    private boolean menuTouchMode;
    private GestureDetector gestureDetector;

    private BookTitleTextView chapterNameView;
    private BookPageTextView pageInfoView;
    private RecyclerViewPager pager;
    /**
     * Index into chapters for the chapter being read. getCurrentChapter clamps it in place, and
     * jumpToChapter overwrites it with a chapter's position.
     */
    int chapterIndex = 0;
    /**
     * Time of the last click that isFastClick accepted.
     */
    private long lastClickTime;
    /**
     * Set after font or spacing changes; hideReadMenu then reloads the current page once and
     * clears it.
     */
    private boolean pendingRefresh;
    private BatteryReceiver batteryReceiver;
    private int screenWidth;
    /**
     * volatile because loadCurrentChapter polls it from a background thread until the posted
     * layout runnable sets it on the UI thread.
     */
    private volatile int screenHeight;
    /**
     * A third of the reading width, used as the side tap zones; integer division happens before
     * the float widening, so a width of 1000 gives 333.
     */
    private float leftZoneWidth;
    /**
     * A fifth of the reading height, used as the top and bottom tap zones; a height of 1800 gives
     * 360.
     */
    private float topBottomZoneHeight;
    private ReadBookLayout readLayout;

    /**
     * startTime stamps this instance. latestOpenTime is the last stamp received through
     * "random_close_read_key", so the two are equal only when the newest message came from this
     * instance.
     */
    private long startTime;
    private long latestOpenTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so the title
        // removal and fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_book);
        // initViews must run before applyReadTheme, which paints readLayout.
        initViews();
        applyReadTheme();
        // Runs in the background; it shows the loading dialog, which loadCurrentChapter or
        // cacheChapter later hides.
        loadBookData();
        BrightnessUtils.refreshBrightness(this);
        // The receiver is unregistered in onDestroy.
        registerBatteryReceiver();
    }

    private void registerBatteryReceiver() {
        // Receives battery changes and the once-a-minute time tick.
        batteryReceiver = new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(batteryReceiver, intentFilter);
    }

    private void initViews() {
        // startTime is stamped before the message is posted, so the same value later identifies
        // this instance in onEventCallback and onDestroy.
        this.startTime = System.currentTimeMillis();
        // 通知已打开的其他阅读页关闭
        EventMessage message = new EventMessage();
        message.setAction("random_close_read_key");
        message.setData(startTime);
        EventBus.getDefault().post(message);
        initReadViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initReadViews() {
        menuView = (BookReadMenuView) findViewById(R.id.read_book_menu_view);
        menuView.setCallBackListener(menuClickListener);
        chapterNameView = (BookTitleTextView) findViewById(R.id.book_read_chapter_name_txt);
        pageInfoView = (BookPageTextView) findViewById(R.id.book_read_slide_page_txt);
        pager = (RecyclerViewPager) findViewById(R.id.book_read_listview);
        pager.setHasFixedSize(true);

        // Needs pager, chapterNameView, pageInfoView and menuView already looked up, so it runs
        // after the findViewById calls.
        applyPageMode();

        // The same ChapterPager is shared with pageController; this activity also queries it
        // directly for page text and page counts.
        chapterPager = new ChapterPager();
        pageController = new BookPageController(this, chapterPager);
        pageController.bindViewPager(pager);

        readLayout = (ReadBookLayout) findViewById(R.id.read_book_layout);
        // The runnable runs after the first layout pass, when getWidth and getHeight are real. It
        // sets the screenHeight that loadCurrentChapter waits on.
        readLayout.post(new Runnable() {
            @Override
            public void run() {
                screenWidth = readLayout.getWidth();
                // The value from DefaultHolder is subtracted from the layout height, so pagination
                // and the zone sizes use the reduced reading height.
                screenHeight = readLayout.getHeight() - DefaultHolder.getInstance().getDefaultValue();
                leftZoneWidth = (screenWidth / 3);
                topBottomZoneHeight = (screenHeight / 5);
                pageController.setScreenSize(screenWidth, screenHeight);
            }
        });
        readLayout.setOnSizeChangedListener((w,h,oldw,oldh) -> {
                // Skips the first measure (oldh 0), which the posted runnable already handled, and
                // zero heights. A real height change recomputes the zones and repaginates through
                // loadData.
                if (h != 0 && oldh != 0 && oldh != h) {
                    screenWidth = w;
                    screenHeight = h - DefaultHolder.getInstance().getDefaultValue();
                    leftZoneWidth = (w / 3);
                    topBottomZoneHeight = (screenHeight / 5);
                    pageController.setScreenSize(screenWidth, screenHeight);
                    pageController.loadData();
                }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        // Every GestureListener callback returns false, so in normal mode the pager still gets
        // each event and scrolls itself. In menuTouchMode, handleTouch returns true, which keeps
        // the events from the pager.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
    }

    public void applyPageMode() {
        // Mode 0 is horizontal paging with the separate chapter-name and page-info views hidden;
        // mode 1 is vertical scrolling with them shown. Other values leave the pager as it is but
        // are still passed to the menu.
        int pageMode = PrefsHelper.getInstance().getInt("read_page_animation", 0);
        switch (pageMode) {
            case 0:
                pager.setScrollType(RecyclerViewPager.ScrollType.horizontal);
                chapterNameView.setVisibility(View.GONE);
                pageInfoView.setVisibility(View.GONE);
                break;
            case 1:
                pager.setScrollType(RecyclerViewPager.ScrollType.vertical);
                chapterNameView.setVisibility(View.VISIBLE);
                pageInfoView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        menuView.setPageType(pageMode);
    }

    public void saveAndReload() {
        // onPreExecute runs on the UI thread: it applies the mode and hides the pager. Pagination
        // then runs in the background, and the pager is shown again with a toast 100 ms after it
        // finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                applyPageMode();
                pager.setVisibility(View.INVISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                pageController.loadData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.showToast(BookReadActivity.this, "已保存更改");
                        pager.setVisibility(View.VISIBLE);
                    }
                }, 100);

            }
        }.execute();
    }

    /**
     * 应用阅读主题
     */
    private boolean applyReadTheme() {
        // Returns true for dark backgrounds (night mode or the "#123456" setting) and false
        // otherwise, including when an error is caught.
        try {
            boolean isNight = PrefsHelper.getInstance().getBoolean("nightMode", false);
            if (isNight) {
                ReadThemeManager.getInstance().setTheme(ReadThemeManager.ThemeMode.night);
                readLayout.setBackgroundColor(Color.parseColor("#1D1D1D"));
                return true;
            } else {
                ReadThemeManager.getInstance().setTheme(ReadThemeManager.ThemeMode.normal);
                String readBg = ReaderSettings.getInstance().getBackgroundColor();
                // The "#000000" setting maps to the read_bg drawable, not to a black color; any
                // other value is parsed as a color string.
                if ("#000000".equals(readBg)) {
                    readLayout.setBackgroundResource(R.drawable.read_bg);
                    ReadThemeManager.getInstance().setTextColor(0xff414141);
                } else if ("#123456".equals(readBg)) {
                    readLayout.setBackgroundColor(Color.parseColor("#1D1D1D"));
                    ReadThemeManager.getInstance().setTextColor(Color.parseColor("#A1A1A1"));
                    return true;
                } else {
                    readLayout.setBackgroundColor(Color.parseColor(readBg));
                    ReadThemeManager.getInstance().setTextColor(0xff414141);
                }
            }
        } catch (Exception e) {
            // Color.parseColor throws on a value it cannot parse; the catch then leaves the
            // background as it was and the method returns false.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return false;
    }

    private void loadBookData() {
        // Book resolution, position restore and database access run off the UI thread; only the
        // dialog and the menu update run on it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // shelfManager stays null until this line runs, which exitReader checks before it
                // uses it.
                shelfManager = new CollectRepository();
                chapterListPresenter = new ChapterListPresenter(BookReadActivity.this);
                CollectBook collectBook
                        = (CollectBook) getIntent().getSerializableExtra("collectBook");
                // A shelf-entry extra takes priority. A minimal Book is built from its id, cover,
                // name, type and author, and the cached or fetched detail later replaces it.
                if (collectBook != null) {
                    book = new Book();
                    Book.NovelNameBean novel = new Book.NovelNameBean();
                    novel.setId(collectBook.getCollectId());
                    novel.setCover(collectBook.getIcon());
                    novel.setName(collectBook.getName());
                    book.setNovel(novel);
                    Book.CategoryNameBean category = new Book.CategoryNameBean();
                    category.setName(collectBook.getBookType());
                    book.setCategory(category);
                    Book.AuthorNameBean authorNameBean = new Book.AuthorNameBean();
                    authorNameBean.setName(collectBook.getAuthor());
                    book.setAuthor(authorNameBean);
                } else {
                    book = (Book) getIntent().getSerializableExtra("book");
                }

                try {
                    // A missing book or novel makes this throw; the catch then skips restoring the
                    // position and loading the chapter list.
                    novelId = book.getNovel().getId();
                    // Opened from the detail screen's newest chapter, the position and page come
                    // from the intent, and readPage defaults to its current value. Otherwise the
                    // shelf record supplies them, and both stay 0 when there is no record.
                    if ("detail_new_chapter".equals(getIntent().getStringExtra("type"))) {
                        chapterIndex = getIntent().getIntExtra("position", 0);
                        readPage = getIntent().getIntExtra("readPage", readPage);
                    } else {
                        CollectBook shelfBook = shelfManager.findCollectBookById(novelId);
                        if (shelfBook != null) {
                            chapterIndex = shelfBook.getChapterPosition();
                            readPage = shelfBook.getReadPage();
                        }
                    }
                    //服务加载目录
                    chapterListPresenter.loadChapters(novelId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //loadBook
                try {
                    // Book detail JSON cached under the novel id is used first, and bindBook is
                    // called directly on this background thread. Without a cache entry the
                    // presenter fetches the detail and reports to bookCallback.
                    CacheBean cacheBean =
                            DataSupport.where("key = ?", book.getNovel().getId()).
                                    findFirst(CacheBean.class);
                    if (cacheBean != null) {
                        book = GsonDataHelper.formBook(new JSONObject(cacheBean.getValue()));
                        bookCallback.bindBook(book);
                    } else {
                        BookDetailPresenter bookDetailPresenter = new BookDetailPresenter(bookCallback);
                        bookDetailPresenter.loadBookDetail(novelId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clears the isNew flag on the shelf entry whose collectId is the novel id. This
                // runs even when the earlier steps failed.
                ContentValues values = new ContentValues();
                values.put("isNew", false);
                DataSupport.updateAll(CollectBook.class, values, "collectId = ?", novelId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The menu may get the minimal book here; bindBook updates it when the detail
                // arrives.
                menuView.setBook(book);
            }
        }.execute();
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case is keyed by a menu view id.
            switch (v.getId()) {
                case R.id.read_menu_back:
                    exitReader();
                    break;
                case R.id.read_menu_report_failed:
                    openChangeSource();
                    break;
                case R.id.read_menu_day_night_switch_bt:
                    // Redraws the current page item and reapplies the theme from the night-mode
                    // preference.
                    pageController.notifyCurrentItemChanged();
                    applyReadTheme();
                    break;
                case R.id.book_read_menu_last_chapter:
                    // Taps within 300 ms of the last accepted click are ignored. Nothing happens
                    // on the first page of chapter 0, or when chapterIndex is already 0.
                    if (!isFastClick()) {
                        if (!isFirstPage()) {
                            try {
                                if (chapterIndex != 0) {
                                    chapterIndex = chapterIndex - 1;
                                    ChapterBean chapter = getCurrentChapter();
                                    if (chapter != null) {
                                        // The toast shows a 1-based number, so moving from index 5
                                        // to index 4 shows "5/N". jumpToChapter then sets
                                        // chapterIndex to the chapter's own position and opens its
                                        // page 1.
                                        ToastUtils.show(BookReadActivity.this, chapter.getName(), (chapterIndex + 1) + "/"
                                                + chapters.size());
                                        jumpToChapter(chapter.getPosition(), 1);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case R.id.book_read_menu_next_chapter:
                    if (!isFastClick()) {
                        // On the last chapter, "next" opens the end page with the book's title.
                        if (chapterIndex == chapters.size() - 1) {
                            Intent intent = new Intent(BookReadActivity.this, BookReadEndActivity.class);
                            // Stays empty if the book or its novel is missing.
                            String title = "";
                            try {
                                title = book.getNovel().getName();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("title", title);
                            AppNavigator.getInstance().startActivity(BookReadActivity.this, intent);
                        } else {
                            if (!isLastChapter()) {
                                try {
                                    // Advances one chapter and shows the new 1-based number, so
                                    // moving from index 2 to index 3 shows "4/N".
                                    chapterIndex = chapterIndex + 1;
                                    ChapterBean chapter = getCurrentChapter();
                                    if (chapter != null) {
                                        ToastUtils.show(BookReadActivity.this, chapter.getName(), (chapterIndex + 1) + "/"
                                                + chapters.size());
                                        jumpToChapter(chapter.getPosition(), 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                case R.id.book_read_menu_novel_list_bt:
                    String novelName = "";
                    try {
                        novelName = book.getNovel().getName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The directory screen gets the current index and uses request code 1;
                    // onActivityResult handles the chosen entry.
                    Intent intent = new Intent(BookReadActivity.this, BookNovelDirActivity.class);
                    intent.putExtra("novelId", novelId);
                    intent.putExtra("novelName", novelName);
                    intent.putExtra("position", chapterIndex);
                    AppNavigator.getInstance().startActivityWithAnim(BookReadActivity.this, intent, 1);
                    hideReadMenu();
                    break;
                case R.id.book_read_menu_cache_bt:
                    // When cacheBook returns true and no shelf entry exists for this id, the book
                    // is added to the shelf.
                    if (DownloadCacheManager
                            .getInstance()
                            .cacheBook(BookReadActivity.this,
                                    book.getNovel().getId(), book.getNovel().getName())) {
                        CollectBook shelfBook = DataSupport
                                .where("collectId = ?", book.getNovel().getId()).
                                        findFirst(CollectBook.class);
                        if (shelfBook == null) {
                            shelfManager.addCollect(BookReadActivity.this, book, "");
                        }
                    }
                    break;
                case R.id.book_read_menu_font_lessen_bt:
                case R.id.book_read_menu_font_add_bt:
                    pendingRefresh = true;
                    // Both buttons read the already-changed size from ReaderSettings and
                    // repaginate. pendingRefresh makes the next hideReadMenu reload the current
                    // page.
                    ReadThemeManager.getInstance().setFontSize(ReaderSettings.getInstance().getFontSizePx());
                    pageController.loadData();
                    break;
                case R.id.view_readmenu_popview_add_bookmark:
                    ChapterBean currentChapter = getCurrentChapter();
                    // No chapter before the chapter list has come.
                    if (currentChapter == null) {
                        break;
                    }
                    int chapterPosition = currentChapter.getPosition();
                    String siteId = currentChapter.getSiteid();
                    String chapterId = currentChapter.getOid();
                    String chapterName = currentChapter.getName();

                    // Takes the text of the current page from chapterPager, so the bookmark stores
                    // the chapter, the page and that page's text.
                    String selectedText = chapterPager.getPageText(siteId, chapterId, readPage);
                    ReaderSettings.getInstance().toggleBookmark(BookReadActivity.this, novelId,
                            chapterPosition, chapters.size(), siteId, chapterId, chapterName, selectedText, readPage);
                    // Re-reads whether this page is bookmarked so the menu icon matches.
                    refreshBookmarkStatus();
                    break;
                case R.id.view_readmenu_popview_share:
                    try {
                        // Builds the link from the novel id and shows it with the name and cover
                        // through NotificationHelper; a missing book only logs.
                        String url = ApiUrls.getFallbackUrl(book.getNovel().getId());
                        NotificationHelper.getInstance()
                                .showNotification(BookReadActivity.this,
                                        book.getNovel().getName(), url, book.getNovel().getCover());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {
    }

    @Override
    public Context getContext() {
        // The presenter and GestureListener's ViewConfiguration lookup both get this activity as
        // their context.
        return this;
    }

    @Override
    protected void onEventCallback(EventMessage message) {
        String eventAction = message.getAction();
        // "loading_book_cur_page" and "loading_book_next_page" both reopen the current chapter at
        // page 1.
        if ("loading_book_cur_page".equals(eventAction)) {
            try {
                ChapterBean currentChapter = getCurrentChapter();
                if (currentChapter != null) {
                    jumpToChapter(currentChapter.getPosition(), 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("refresh_book_cur_page".equals(eventAction)) {
            // Fetches and caches the current chapter's content again in the background, with the
            // loading dialog shown.
            loadChapterContent(getCurrentChapter());
        } else if ("loading_book_up_page".equals(eventAction)) {
            try {
                ChapterBean currentChapter = getCurrentChapter();
                if (currentChapter != null) {
                    // Page -1 means the end of the chapter: when cacheChapter then runs, it
                    // replaces -1 with the chapter's page count.
                    jumpToChapter(currentChapter.getPosition(), -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("loading_book_next_page".equals(eventAction)) {
            try {
                ChapterBean currentChapter = getCurrentChapter();
                if (currentChapter != null) {
                    jumpToChapter(currentChapter.getPosition(), 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("loading_reload_cur_page".equals(eventAction)) {
            try {
                // Only clamps chapterIndex into range through getCurrentChapter.
                getCurrentChapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("replace_site_reload_book".equals(eventAction)) {
        } else if ("backgorund_view_id".equals(eventAction)) {
            // Background change: reapplies the theme first, then redraws the current page item.
            applyReadTheme();
            pageController.notifyCurrentItemChanged();
        } else if ("interval_view_action".equals(eventAction)) {
            pendingRefresh = true;
            // A spacing change resets the theme manager's layout values, repaginates, and marks
            // pendingRefresh for the next menu close.
            ReadThemeManager.getInstance().reset();
            pageController.loadData();
        } else if ("refresh_read_font".equals(eventAction)) {
            // The event data must be a ReadFont; its local file path becomes the reading font
            // before repagination.
            ReadFont data = (ReadFont) message.getData();
            ReadThemeManager.getInstance().setFontPath(data.getLocalPath());
            pageController.loadData();
        } else if ("random_close_read_key".equals(eventAction)) {
            // Any instance whose startTime differs from the posted stamp finishes, so only the
            // newest reader stays. For example, A opened at 100 and B at 200: B posts 200, A
            // finishes, and B keeps latestOpenTime equal to its own startTime.
            this.latestOpenTime = (Long) message.getData();
            if (this.startTime != latestOpenTime) {
                finish();
            }
        } else if ("refresh_time_action".equals(eventAction)) {
            // Redraws the clock-bearing view for the current mode: the current page item in mode
            // 0, pageInfoView in mode 1.
            int pageMode = PrefsHelper.getInstance().getInt("read_page_animation", 0);
            switch (pageMode) {
                case 0:
                    pageController.notifyCurrentItemChanged();
                    break;
                case 1:
                    pageInfoView.postInvalidate();
                    break;
                default:
                    break;
            }
        }
    }

    private void handleBackPress() {
        // Back first closes an open menu and exits only when no menu is showing.
        if (menuView.isTopLayoutShowing()){
            hideReadMenu();
        }else {
            exitReader();
        }
    }

    private void exitReader() {
        // Asks about adding to the shelf only when the repository exists and has no record for
        // this novel. Before loadBookData's background step creates the repository, back finishes
        // at once.
        if (shelfManager != null
                && shelfManager.findCollectBookById(novelId) == null) {
            showTipDialog(this,
                    "是否加入到书架?",
                    new TipsDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            try{
                                if (book != null) {
                                    // The index is clamped before the chapter oid is read. With an
                                    // empty chapter list the get throws, the catch logs it, and
                                    // the screen still finishes.
                                    chapterIndex = clampChapterIndex(chapterIndex);
                                    shelfManager.saveCollect(BookReadActivity.this,
                                            book,
                                            chapters.get(chapterIndex).getOid(),
                                            chapterIndex,
                                            readPage);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            finish();
                        }
                    }, new TipsDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            finish();
                        }
                    }, true);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the final progress (chapter count, index and page) for this novel.
        ReaderSettings.getInstance().updateCollectProgress(novelId, chapters.size(), chapterIndex, readPage);
        // Only the newest instance clears the ObjectCache entry and the page cache. An older
        // reader finished by a newer one skips this and leaves the shared data for the new screen.
        if (this.startTime == this.latestOpenTime){
            ObjectCache.getInstance().remove(novelId);
            chapterPager.clearCache();
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        // shutdown lets tasks already queued on both executors finish but accepts no new ones.
        preloadExecutor.shutdown();
        pageController.executor.shutdown();
        EventMessage message = new EventMessage();
        // Tells other screens to refresh their shelf data.
        message.setAction("refresh_shelf_book");
        EventBus.getDefault().post(message);
    }

    @Override
    public void onCatalogFailed() {
        // Wrapped in runOnUiThread so the dialog can be shown whichever thread reports the
        // failure; confirming finishes the reader.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTipDialog(BookReadActivity.this,
                        "目录获取失败",
                        new TipsDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        },
                        false);
            }
        });
    }

    @Override
    public void onChaptersLoaded(List<ChapterBean> chapterList) {
        // loadCurrentChapter sleeps while waiting for layout and may fetch content, so this is
        // expected to be called off the UI thread.
        this.chapters = chapterList;
        pageController.setChapters(chapters);
        loadCurrentChapter();
    }

    private ChapterBean getCurrentChapter() {
        // Clamps in place and writes the value back, so an index of 12 with 10 chapters becomes 9.
        // It returns null only when the list is empty.
        chapterIndex = clampChapterIndex(chapterIndex);
        return getChapter(chapterIndex);
    }

    public ChapterBean getChapter(int chapterIndex) {
        // Out-of-range indices give null, which preloadAround uses to skip missing neighbours.
        if (chapterIndex >= 0 && chapterIndex < chapters.size()) {
            return chapters.get(chapterIndex);
        }
        return null;
    }

    /**
     * 加载当前章节内容
     */
    private void loadCurrentChapter() {
        // 等待布局测量出阅读区高度
        while (screenHeight == 0){
            // Pagination needs the reading size. The 10 ms polling has no timeout and continues
            // only after the layout runnable has run.
            SystemClock.sleep(10);
        }
        ChapterBean chapter = getCurrentChapter();
        if (chapter != null) {
            String siteId = chapter.getSiteid();
            String chapterId = chapter.getOid();
            String chapterName = chapter.getName();
            try {
                // A stored chapter is paginated directly at readPage. Otherwise the text is
                // fetched and cacheChapter stores it and then paginates the same way.
                if (!ChapterLoader.needsDownload(novelId, siteId, chapterId)) {
                    pageController.setCurrentChapter(chapterIndex);
                    pageController.setBookId(novelId);
                    pageController.loadChapterPage(novelId, siteId, chapterId, chapterName, readPage);
                    pageController.loadData();
                } else {
                    String content = ChapterLoader.getChapterContent(chapter.getUrl(), siteId);
                    cacheChapter(content, chapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Hides the dialog and records the footprint even when there is no chapter yet.
        hideLoading();
        ReaderSettings.getInstance().saveFootprint(book);
    }

    private void jumpToChapter(int chapterPosition, int readPage) {
        // The shared position is updated before openChapter, so progress saves and menu displays
        // use the new chapter and page. Page 1 opens the start, -1 the end.
        chapterIndex = chapterPosition;
        this.readPage = readPage;
        pageController.openChapter(chapterIndex, this.readPage);
    }

    /**
     * 加载章节内容
     *
     * @param chapter 章节
     */
    private void loadChapterContent(ChapterBean chapter) {
        // The fetch runs in the background. cacheChapter hides the dialog in its finally block,
        // and onPostExecute hides it again.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                String content = ChapterLoader.getChapterContent(chapter.getUrl(), chapter.getSiteid());
                cacheChapter(content, chapter);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
               hideLoading();
            }
        }.execute();
    }

    /**
     * 章节内容缓存
     *
     * @param content 内容
     * @param chapter 章节
     */
    private void cacheChapter(String content, ChapterBean chapter) {
        try {
            String chapterUrl = chapter.getUrl();
            String chapterId = chapter.getOid();
            String siteId = chapter.getSiteid();
            String chapterName = chapter.getName();
            // Stores the fetched content under the site, novel and chapter ids before pagination
            // reads it back.
            ChapterLoader.loadChapter(siteId, novelId, content, chapterId, chapterUrl);
            pageController.setCurrentChapter(chapterIndex);
            pageController.setBookId(novelId);
            pageController.loadChapterPage(novelId, siteId, chapterId, chapterName, readPage);
            if (readPage == -1) {
                // Resolves the end-of-chapter marker: with 14 pages, readPage -1 becomes 14.
                readPage = pageController.getPageCount(siteId, chapterId);
            }
            pageController.loadData();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, and it is posted to the UI thread, so the dialog
            // closes even when this method runs in the background.
            hideLoading();
        }
    }

    /**
     * 校正章节索引值，将其限制在有效范围内
     *
     * @param index 输入的索引值
     * @return 校正后的索引值
     */
    private int clampChapterIndex(int index) {
        // For example, -3 becomes 0, and 15 with 10 chapters becomes 9. With a null or empty list,
        // non-negative values come back unchanged.
        if (index < 0) {
            index = 0;
        } else if (chapters != null && chapters.size() > 0 && index >= chapters.size()) {
            index = chapters.size() - 1;
        }
        return index;
    }

    private void openChangeSource() {
        Intent intent = new Intent(this, ChangeSourceActivity.class);
        intent.putExtra("novelid", novelId);
        intent.putExtra("siteId", getCurrentChapter().getSiteid());
        intent.putExtra("chapterid", getCurrentChapter().getOid());
        // Counts the chapters after the current one: with 10 chapters and index 3, this gives 6.
        // Request code 2 goes to the second branch of onActivityResult.
        intent.putExtra("noReadChapterSize", chapters.size() - (chapterIndex + 1));
        AppNavigator.getInstance().startActivityForResult(this, intent, 2);
    }

    private boolean isFastClick() {
        // Only accepted clicks move lastClickTime. Taps at 0, 200 and 400 ms are accepted,
        // rejected and accepted, because 400 is at least 300 ms after 0.
        if ((System.currentTimeMillis() - lastClickTime) < 300L) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Type 0 opens the returned chapter at page 1 after clamping. Any other type sets
            // chapterIndex and opens the returned readPage, which defaults to 0.
            if (data.getIntExtra("type", 0) == 0) {
                try {
                    int position = data.getIntExtra("position", chapterIndex);
                    position = clampChapterIndex(position);
                    ChapterBean chapter = chapters.get(position);
                    if (chapter != null) {
                        jumpToChapter(chapter.getPosition(), 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    chapterIndex = data.getIntExtra("position", chapterIndex);
                    int readPage = data.getIntExtra("readPage", 0);
                    ChapterBean chapter = getCurrentChapter();
                    if (chapter != null) {
                        jumpToChapter(chapter.getPosition(), readPage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            hideReadMenu();
            try {
                // Both source-switch branches restart at page 1 and give that page to
                // pageController before the chapter is reopened.
                this.readPage = 1;
                pageController.setReadPage(readPage);
                BookSource bookSource = (BookSource) data.getSerializableExtra("bookSource");
                if (data.getBooleanExtra("isSignle", true)) {   //单章换源
                    changeSource(bookSource.getUrl(), bookSource.getSiteid(), bookSource.getOid());
                } else {  //全本换源
                    // A whole-book switch reads the replacement chapter list from ObjectCache
                    // under novelId and opens the current chapter from it.
                    chapters = (List<ChapterBean>) ObjectCache.getInstance().get(novelId);
                    pageController.setChapters(chapters);
                    jumpToChapter(getCurrentChapter().getPosition(), readPage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void changeSource(String chapterUrl, String siteId, String chapterId) {
        // Every stored ChapterBean row with this oid gets the new url and site id.
        ContentValues values = new ContentValues();
        values.put("url", chapterUrl);
        values.put("siteid", siteId);
        DataSupport.updateAll(ChapterBean.class, values, "oid = ?", chapterId);
        int chapterSize = chapters.size();
        for (int i = 0; i < chapterSize; i++) {
            ChapterBean chapter = chapters.get(i);
            // Updates the matching chapter in memory and stores the list in ObjectCache under
            // novelId, the same key the whole-book switch reads. It then reopens the chapter at
            // readPage. If no chapter matches, only the database changes.
            if (chapter.getOid().equals(chapterId)) {
                chapter.setSiteid(siteId);
                chapter.setUrl(chapterUrl);
                ObjectCache.getInstance().put(novelId, chapters);
                jumpToChapter(chapter.getPosition(), readPage);
                break;
            }
        }
    }

    @Override
    public void onBookMarksLoaded(List<BookMark> bookMarks) {

    }

    /**
     * getContext returns null. A null book from bindBook keeps the current book, which is
     * still saved when present.
     */
    private BookDetailView bookCallback = new BookDetailView() {
        @Override
        public Context getContext() {
            return null;
        }

        @Override
        public void bindBook(Book book) {
            // A null result keeps the book already held. A non-null book becomes current and is
            // passed to the menu before the footprint is saved.
            if (book != null) {
                BookReadActivity.this.book = book;
                menuView.setBook(BookReadActivity.this.book);
            }
            if (BookReadActivity.this.book != null) {
                ReaderSettings.getInstance().saveFootprint(BookReadActivity.this.book);
            }
        }

        @Override
        public void showRecommendBooks(List<Book> books) {
        }

        @Override
        public void showAuthorBooks(List<Book> authorBooks) {
        }
    };

    public void showLoading() {
        // Posted to the UI thread so background tasks can call it. The dialog is created once and
        // reused.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialog.create(BookReadActivity.this, false);
                    }
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Does nothing if the dialog was never created.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示阅读菜单
     */
    private void showReadMenu() {
        menuView.showMenu();
        // Gives the menu the chapter count and current index for its progress display.
        menuView.setChapterProgress(chapters.size(), chapterIndex);
    }

    /**
     * 隐藏阅读菜单
     */
    private void hideReadMenu() {
        // Runs the pending reload even when the menu was already hidden, and clears the flag
        // afterwards either way.
        if (menuView.isTopLayoutShowing()){
            menuView.hideMenu();
        }
        if (pendingRefresh) {
            // 字体/样式已变更
            pageController.reloadCurrent();
        }
        pendingRefresh = false;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setReadPage(int readPage) {
        this.readPage = readPage;
    }

    public String getProgressText() {
        // Index 4 of 120 chapters gives "5/120章".
        return (chapterIndex + 1) + "/" + chapters.size() + "章";
    }

    public void updateChapterInfo(BookChapter chapter) {
        if (chapter != null) {
            try {
                // Fed by the page currently on screen. It keeps readPage in step with it so saves
                // and bookmark checks use the visible page; chapterIndex is not changed here.
                chapterNameView.setText(chapter.getChapterName());
                pageInfoView.setPageInfo(chapter.getReadPage(), chapter.getAllPage(), getProgressText());
                readPage = chapter.getReadPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A single thread, so neighbour preloads run one at a time in the order they were submitted;
     * onDestroy shuts it down.
     */
    ExecutorService preloadExecutor = Executors.newFixedThreadPool(1);

    /**
     * 预加载相邻章节
     */
    public void preloadAround(int chapterIndex){
        // At the ends of the list one neighbour is null and skipped: index 0 preloads only chapter
        // 1.
        ChapterBean prevChapter = getChapter(chapterIndex - 1);
        if (prevChapter != null) preloadChapter(prevChapter);
        ChapterBean nextChapter = getChapter(chapterIndex + 1);
        if (nextChapter != null) preloadChapter(nextChapter);
    }

    private void preloadChapter(ChapterBean chapter) {
        preloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String chapterId = chapter.getOid();
                String chapterName = chapter.getName();
                String chapterSiteId = chapter.getSiteid();
                String chapterUrl = chapter.getUrl();
                // A stored chapter only needs pagination; otherwise it is downloaded and stored
                // first.
                if (ChapterLoader.needsDownload(novelId, chapterSiteId, chapterId)) {
                    downloadChapter(chapterId, chapterName, chapterSiteId, chapterUrl);
                } else {
                    pageController.loadChapter(novelId, chapterSiteId, chapterId, chapterName);
                }
            }
        });
    }

    public void downloadChapter(String chapterId, String chapterName, String chapterSiteId, String chapterUrl) {
        // Runs entirely on the calling thread: fetch, store, then paginate.
        String content = ChapterLoader.getChapterContent(chapterUrl, chapterSiteId);
        ChapterLoader.loadChapter(chapterSiteId, novelId, content, chapterId, chapterUrl);
        pageController.loadChapter(novelId, chapterSiteId, chapterId, chapterName);
    }

    /**
     * 保存阅读进度
     */
    public void saveReadProgress() {
        if (progressTask != null) {
            // cancel(true) interrupts a still-running earlier save. The values are read when
            // doInBackground runs, not when this method is called.
            progressTask.cancel(true);
        }
        progressTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    ReaderSettings.getInstance().updateCollectProgress(novelId, chapters.size(), chapterIndex, readPage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        progressTask.execute();
    }

    /**
     * 是否读到末章末页
     *
     * @return 是否
     */
    public boolean isLastChapter() {
        try {
            // True only on the last chapter when readPage equals its page count. With 50 chapters
            // at index 49 and 12 pages, only page 12 qualifies. Errors give false.
            if (chapterIndex == chapters.size() - 1) {
                String siteId = chapters.get(chapterIndex).getSiteid();
                String chapterId = chapters.get(chapterIndex).getOid();
                if (readPage == chapterPager.getPageCount(siteId, chapterId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 书的结尾
     */
    public void openBookEnd() {
        Intent intent = new Intent(this, BookReadEndActivity.class);
        // Opens the same end screen as the next-chapter button on the last chapter.
        intent.putExtra("title", book.getNovel().getName());
        AppNavigator.getInstance().startActivity(this, intent);
    }

    /**
     * 是否是首页
     */
    public boolean isFirstPage() {
        // Only page 1 of chapter 0 counts; readPage values of 0 or -1 do not.
        return chapterIndex == 0 && readPage == 1;
    }

    public void refreshBookmarkStatus() {
        chapterIndex = clampChapterIndex(chapterIndex);
        try {
            String chapterId = chapters.get(chapterIndex).getOid();
            // Bookmarks are looked up by novel id, chapter oid and page, so each page has its own
            // bookmark state. With an empty list the get throws and the icon is left unchanged.
            if (ReaderSettings.getInstance().hasBookmark(novelId, chapterId, readPage)) {
                menuView.setBookMarkStatus(true);
            } else {
                menuView.setBookMarkStatus(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void navigateChapter(int progress, boolean isUp) {
        // progress is brought into the list range, so 200 with 120 chapters becomes 119.
        if (progress < 0) {
            progress = 0;
        }
        try {
            if (progress > (chapters.size() - 1)) {
                progress = chapters.size() - 1;
            }
            progress = clampChapterIndex(progress);
            String chapterName = chapters.get(progress).getName();
            // isUp true jumps to that chapter's page 1. false only previews it with a toast:
            // progress 7 shows the chapter name and "8/N".
            if (isUp) {
                chapterIndex = progress;
                chapterIndex = clampChapterIndex(chapterIndex);
                ChapterBean currentChapter = chapters.get(chapterIndex);
                if (currentChapter != null)
                    jumpToChapter(currentChapter.getPosition(), 1);
            } else {
                int chapterNumber = progress + 1;
                ToastUtils.show(BookReadActivity.this, chapterName, chapterNumber + "/" + chapters.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadPage(BookChapter data) {
        int chapterStatus = pageController.getChapterStatus(data.getSiteId(), data.getChapterOid());
        // Status 1 from pageController sends the reader to the source-change screen; any other
        // status reloads page 1 of that chapter. The menu is hidden in both cases.
        if (chapterStatus == 1) {
            openChangeSource();
        } else {
            ToastUtils2.showToast(BookReadActivity.this, "重新加载该页");
            int chapterPosition = data.getChapterPosition();
            jumpToChapter(chapterPosition, 1);
        }
        hideReadMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // Only the first down event turns a page, so holding a volume key turns one page.
                // Returning true keeps the key from changing the volume.
                if (event.getRepeatCount() == 0) {
                    pageController.scrollToPrevPage();
                    if (menuView.isTopLayoutShowing()) {
                        menuView.hideMenu();
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (event.getRepeatCount() == 0) {
                    pageController.scrollToNextPage();
                    if (menuView.isTopLayoutShowing()) {
                        menuView.hideMenu();
                    }
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        // Back is always consumed here and routed through handleBackPress.
        handleBackPress();
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key releases are consumed as well, so the system does not act on them.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 处理触摸事件
     */
    private boolean handleTouch(MotionEvent event) {
        // Returning true keeps the event from the pager while read-aloud mode is on.
        if (menuTouchMode) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (menuView.isReadAloudShowing()) {
                    menuView.resetReadAloudMenu();
                } else {
                    menuView.showReadAloudMenu();
                }
            }
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 处理单击
     */
    private boolean handleSingleTap(MotionEvent event) {
        try {
            // With the menu open, any tap closes it.
            if (menuView.isTopLayoutShowing()) {
                toggleReadMenu();
            } else {
                float x = event.getX();
                float y = event.getY();
                if (isInCenterArea((int)x, (int)y)) {
                    toggleReadMenu();
                } else {
                    // Mode 0 turns pages by tap zone. In mode 1 taps outside the centre do
                    // nothing, because the reader scrolls vertically. Returning false leaves the
                    // event for the pager.
                    int mode = PrefsHelper.getInstance().getInt("read_page_animation", 0);
                    switch (mode) {
                        case 0:
                            if (isInPrevPageZone(x, y)) {
                                pageController.scrollToPrevPage();
                            } else {
                                pageController.scrollToNextPage();
                            }
                            break;
                        case 1:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isInCenterArea(int x, int y) {
        // Uses the layout's live size. The centre excludes the left and right thirds and the
        // bottom band but not the top. For example, with width 1080, height 1920 and a 384 band, x
        // must be between 360 and 720 and y below 1536.
        return x > leftZoneWidth && x < readLayout.getWidth() - leftZoneWidth &&
                y < readLayout.getHeight() - topBottomZoneHeight;
    }

    /**
     * 切换阅读菜单
     */
    private void toggleReadMenu() {
        if (menuView.isTopLayoutShowing()) {
            hideReadMenu();
        } else {
            showReadMenu();
        }
    }

    public boolean isInPrevPageZone(float x, float y){
        // In the top and bottom bands the left half means previous. In the middle band only the
        // left third does. With width 1080, height 1800 and zones of 360, a tap at (500,100) is
        // previous, and a tap at (500,900) is next.
        if (y < topBottomZoneHeight){
            return x < (screenWidth / 2);
        } else if (y > (screenHeight - topBottomZoneHeight)){
            return x < (screenWidth / 2);
        } else {
            return x < leftZoneWidth;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // 获取系统最小滑动距离
        private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        public GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event for the pager.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return handleSingleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Dragging the pages closes an open menu, and the pager still scrolls because false is
            // returned.
            if (menuView.isTopLayoutShowing()) {
                hideReadMenu();
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (pager.getScrollType() == RecyclerViewPager.ScrollType.horizontal) {
                    // A right-to-left fling past the slop, in both distance and speed, on the last
                    // page of the last chapter opens the end screen. Left-to-right flings do
                    // nothing extra.
                    if (e1.getX() - e2.getX() > touchSlop && Math.abs(velocityX) > touchSlop) {
                        // 从右向左滑动
                        if (isLastChapter()) {
                            openBookEnd();
                        }
                    } else if (e2.getX() - e1.getX() > touchSlop && Math.abs(velocityX) > touchSlop) {
                        // 从左向右滑动

                    }
                } else {
                    // In vertical mode an upward fling past the slop on the last page of the last
                    // chapter opens the end screen.
                    if (isLastChapter()) {
                        if (e1.getY() - e2.getY() > touchSlop && Math.abs(velocityY) > touchSlop) {
                            //从下到上滑动
                            openBookEnd();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }
    }
}
