/*
 * Drives a paged chapter reader on a RecyclerViewPager by turning chapter metadata (ChapterBean)
 * into adapter items (BookChapter), one per paginated page, with chapters fetched through
 * ChapterLoader and paginated into the ChapterPager cache. When the "read_page_animation"
 * preference is 0, every chapter gets an item: the current chapter and its two neighbours are
 * expanded into pages and the rest are single loading placeholders, expanded later by
 * repairCurrentPage. Any other mode loads only the current chapter and prepends or appends
 * neighbouring chapters when the reader turns past either end. Disk and network work runs on a
 * single-thread executor, while adapter changes and scrolls are posted to the UI thread through
 * the hosting BookReadActivity. Callers set the book id, the chapter list and the position, bind
 * the pager, then call loadData or openChapter, which creates the adapter that the other methods
 * use.
 */
package com.nornenix.ebook.app.ui.book;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.ReadContentAdapter;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.utils.DisplayUtils;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Its mutable fields (currentChapter, readPage, adapter, the last-selection pair) are read and
 * written both by UI-thread callbacks and by executor tasks, with no locking beyond the single
 * executor thread.
 */
public class BookPageController {

    /**
     * Every callback casts this to BookReadActivity, so the controller only works when created
     * with that activity as its context.
     */
    private Context context;
    private RecyclerViewPager viewPager;
    /**
     * Pagination source and cache: paginateChapter fills it and getCachedPages reads it back,
     * keyed by site id and chapter id.
     */
    private ChapterPager dataSource;
    
    private ReadContentAdapter adapter;
    
    /**
     * Placeholder sizes; initSizes replaces both with the real screen size during construction.
     */
    private int screenWidth = 480;
    private int screenHeight = 800;
    /**
     * Pixel margins from 15 dp and 30 dp, taken twice from the screen size to give the text area.
     */
    private int horizontalMargin;
    private int verticalMargin;
    /**
     * For example, a 1080 px wide screen with a 45 px horizontal margin gives 1080 - 2 * 45 = 990
     * px of page width.
     */
    private float pageWidth;
    private float pageHeight;
    
    private String bookId;
    /**
     * Used both as an index into chapters and as a value compared with ChapterBean.getPosition(),
     * so the code treats chapter positions and list indices as the same numbering.
     */
    private int currentChapter;
    /**
     * One-based page within the current chapter; 0 is handled like 1 when a scroll position is
     * computed.
     */
    private int readPage = 1;
    private List<ChapterBean> chapters = new ArrayList<ChapterBean>();
    /**
     * Time in milliseconds of the last page turn accepted by isTurnThrottled.
     */
    private long lastTurnTime;
    
    /**
     * The chapter and adapter position of the previous selection, compared in onPageSelected to
     * detect a one-item step back into the previous chapter.
     */
    private int lastChapter;
    private int lastPage;
    /**
     * Set in onPageSelected and read in repairCurrentPage to decide whether to jump to the last
     * page of a chapter that has just been expanded.
     */
    private boolean shouldScrollAfterLoad;

    /**
     * With one thread, queued load tasks run one at a time in submission order, so two chapter
     * loads never paginate at once; they still run alongside the UI thread.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * The size steps run before any chapter data is set, so the reload inside updateSizes has
     * nothing to look up yet.
     */
    public BookPageController(Context context, ChapterPager dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        initSizes();
        updateSizes();
    }

    /**
     * Reads the real screen size and converts the dp margins into rounded pixels.
     */
    private void initSizes() {
        screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();
        horizontalMargin = DisplayUtils.dipToPxRounded(15.0F);
        verticalMargin = DisplayUtils.dipToPxRounded(30.0F);
    }

    /**
     * The new size is applied on the calling thread, and the current chapter is paginated again at
     * once through reloadCurrent.
     */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        updateSizes();
    }

    /**
     * Recomputes the text area, then drops the cache and repaginates the current chapter so its
     * pages match the new size.
     */
    private void updateSizes() {
        pageWidth = screenWidth - horizontalMargin * 2;
        pageHeight = screenHeight - verticalMargin * 2;
        reloadCurrent();
    }

    public void setBookId(String bookId) { this.bookId = bookId; }
    
    public void setCurrentChapter(int chapter) { this.currentChapter = chapter; }
    
    public void setReadPage(int page) { this.readPage = page; }
    
    /**
     * The list is kept by reference, so later changes made by the caller are seen by every load.
     */
    public void setChapters(List<ChapterBean> beans) { this.chapters = beans; }

    /**
     * This must run before any load, since the load methods and the callbacks here use viewPager
     * directly.
     */
    public void bindViewPager(RecyclerViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(new RecyclerViewPager.PageChangeListener() {
            @Override
            public void onPageSelected(final int position, final boolean isNewPage) {
                BookPageController.this.onPageSelected(position, isNewPage);
            }

            @Override
            public void onNextPage() {
                // At the last chapter there is nothing to append, so the edge event is ignored.
                if (((BookReadActivity) context).isLastChapter()) {
                    return;
                }
                // Only vertical mode fetches a neighbouring chapter here; the horizontal handlers
                // are empty.
                if (BookPageController.this.viewPager.getScrollType() == RecyclerViewPager.ScrollType.vertical) {
                    BookPageController.this.loadNextChapter();
                } else {
                    onHorizontalNext();
                }
            }

            @Override
            public void onPrevPage() {
                // At the book's first page there is nothing to prepend.
                if (((BookReadActivity) context).isFirstPage()) {
                    return;
                }
                if (BookPageController.this.viewPager.getScrollType() == RecyclerViewPager.ScrollType.vertical) {
                    BookPageController.this.loadPrevChapter();
                } else {
                    onHorizontalPrev();
                }
            }
        });
    }

    /**
     * Brings the activity's chapter index, page number, chapter header and saved progress into
     * line with the item now shown, and asks it to preload around that chapter.
     */
    private void onPageSelected(final int position, final boolean isNewPage) {
        // User drags are locked out while the page is processed and let in at the end. On a
        // newly selected horizontal page, the early return skips the final call, and repairCurrentPage
        // unlocks once its background work ends. An exception also falls through to the final call.
        viewPager.setScrollLocked(true);
        try {
            BookChapter chapter = (BookChapter) adapter.getItem(position);
            shouldScrollAfterLoad = false;
            currentChapter = chapter.getChapterPosition();
            // Example: the previous selection was chapter 5 at position 40 and the new one is
            // chapter 4 at position 39, so both differences are 1 and the reader has stepped back
            // one item into the previous chapter.
            if (lastChapter - currentChapter == 1
                && lastPage - position == 1) {
                shouldScrollAfterLoad = true;
            }
            // Recorded after the comparison so the next call compares against this selection.
            lastChapter = currentChapter;
            lastPage = position;
            
            ((BookReadActivity) context).setChapterIndex(currentChapter);
            
            // Taken from the item itself, so the activity gets the one-based page of the selected
            // item within its chapter.
            readPage = chapter.getReadPage();
            ((BookReadActivity) context).setReadPage(readPage);
            
            ((BookReadActivity) context).updateChapterInfo(chapter);
            ((BookReadActivity) context).preloadAround(currentChapter);
            ((BookReadActivity) context).saveReadProgress();
            
            // Only a newly reached horizontal page can be a placeholder that needs expanding;
            // vertical mode fills neighbours through onNextPage and onPrevPage.
            if (viewPager.getScrollType() == RecyclerViewPager.ScrollType.horizontal && isNewPage) {
                repairCurrentPage();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setScrollLocked(false);
    }

    /**
     * Runs on the executor thread. If the current item holds a loading or error marker, it
     * downloads the chapter when needed, paginates it and swaps the one item for all its pages.
     * Otherwise, for a chapter that has both a previous and a next chapter, it checks the item
     * after the current one, then the item before it. A marker there is expanded only if that
     * chapter is already on disk, so neighbours never trigger a network fetch. Every path ends by
     * unlocking scrolling.
     */
    private synchronized void repairCurrentPage() {
        // The synchronized modifier only covers handing the task to the executor; the work itself
        // runs later on the executor thread.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The position is read again on the executor thread when the task runs;
                    // scrolling stays locked until the task unlocks it.
                    int position = viewPager.getCurrentPosition();
                    BookChapter chapter = (BookChapter) adapter.getItem(position);
                    // The first value of an item is where placeholders and error pages keep their
                    // marker string.
                    String value = chapter.getValues().get(0);
                    // 正在加载中，未加载，错误1，错误2
                    if (value.equals("Cur_Loading") || value.equals("Error_1") || value.equals("Error_2")
                        || value.equals("URL_IS_NULL")) {
                        ((BookReadActivity) context).showLoading();
                        String siteId = chapter.getSiteId();
                        String chapterName = chapter.getChapterName();
                        String chapterOid = chapter.getChapterOid();
                        String url = chapter.getUrl();
                        // The network fetch happens only when the chapter is not yet stored for
                        // this book and site.
                        if (ChapterLoader.needsDownload(bookId, siteId, chapterOid)) {
                            String content = ChapterLoader.getChapterContent(url, siteId);
                            ChapterLoader.loadChapter(siteId, bookId, content, chapterOid, url);
                        }
                        // Paginates the stored text into dataSource with the current page size,
                        // keeping readPage unchanged.
                        loadChapter(bookId, siteId, chapterOid, chapterName);
                        // currentChapter was set by onPageSelected to this item's chapter, so
                        // these are the pages that replace the marker.
                        final List<BookChapter> loadList = loadChapterPages(currentChapter);
                        ((BookReadActivity) context).hideLoading();
                        if (loadList != null && loadList.size() > 0) {
                            // Example: a marker at position 12 replaced by 9 pages fills 12 to 20,
                            // and when shouldScrollAfterLoad is set the pager jumps to 12 + 9 - 1
                            // = 20, the chapter's last page.
                            final int loadedPosition = position;
                            try {
                                ((BookReadActivity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // The list is changed on the UI thread, which reads it.
                                            adapter.remove(loadedPosition);
                                            adapter.insertAll(loadedPosition, loadList);
                                            adapter.notifyDataSetChanged();
                                            if (shouldScrollAfterLoad) {
                                                viewPager.scrollToPosition(loadedPosition + loadList.size() - 1);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        viewPager.setScrollLocked(false);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returning here leaves the unlock to the posted runnable, after the
                            // list has changed; an empty page list instead falls through to the
                            // neighbour checks below.
                            return;
                        }
                    }

                    // Only chapters strictly between the first and the last chapter position are
                    // checked, so both adjacent items are expected to exist in the
                    // one-item-per-chapter layout.
                    int chapterMax = chapters.get(chapters.size() - 1).getPosition();
                    if (chapter.getChapterPosition() > 0 && chapter.getChapterPosition() < chapterMax) {
                        // The item after the current page, which is either another page of the
                        // same chapter or the next chapter's placeholder.
                        position++;
                        chapter = (BookChapter) adapter.getItem(position);
                        value = chapter.getValues().get(0);
                        if (("Cur_Loading".equals(value) || "Error_1".equals(value) || "Error_2".equals(value) || "URL_IS_NULL"
                            .equals(value))
                            && !ChapterLoader.needsDownload(bookId, chapter.getSiteId(), chapter.getChapterOid())) {
                            // Only a neighbour already stored on disk is paginated here; one that
                            // still needs a download stays a marker.
                            final List<BookChapter> loadList = loadChapterPages(chapter.getChapterPosition());
                            if (loadList != null && loadList.size() > 0) {
                                final int nextPosition = position;
                                try {
                                    ((BookReadActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                adapter.remove(nextPosition);
                                                adapter.insertAll(nextPosition, loadList);
                                                adapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            viewPager.setScrollLocked(false);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                        }
                        // step back to the page before the current one
                        position -= 2;
                        chapter = (BookChapter) adapter.getItem(position);
                        value = chapter.getValues().get(0);
                        if (("Cur_Loading".equals(value) || "Error_1".equals(value) || "Error_2".equals(value) || "URL_IS_NULL"
                            .equals(value))
                            && !ChapterLoader.needsDownload(bookId, chapter.getSiteId(), chapter.getChapterOid())) {
                            final List<BookChapter> loadList = loadChapterPages(chapter.getChapterPosition());
                            if (loadList != null && loadList.size() > 0) {
                                final int prevPosition = position;
                                // Replacing one item with N items pushes the current page forward
                                // by N - 1. Example: current at 10, marker at 9 replaced by 8
                                // pages in 9 to 16, so the current page moves to 9 + 8 = 17 and
                                // the pager follows it.
                                final int scrollToPosition = position + loadList.size();
                                try {
                                    ((BookReadActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                adapter.remove(prevPosition);
                                                adapter.insertAll(prevPosition, loadList);
                                                adapter.notifyDataSetChanged();
                                                viewPager.scrollToPosition(scrollToPosition);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            viewPager.setScrollLocked(false);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when no branch posted a list change, including after a caught exception,
                // so scrolling is never left locked on those paths.
                viewPager.setScrollLocked(false);
            }
        });
    }

    private void onHorizontalNext() {
    }

    /**
     * Vertical-mode path: fetches the chapter after currentChapter, downloading it when needed,
     * and appends all its pages to the end of the list.
     */
    private void loadNextChapter() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ChapterBean chapter = ((BookReadActivity) context).getChapter(currentChapter + 1);
                    int chapterNumber = chapter.getPosition();
                    String siteId = chapter.getSiteid();
                    String chapterName = chapter.getName();
                    String chapterId = chapter.getOid();
                    String url = chapter.getUrl();
                    // The loading indicator appears only when a download is needed, but
                    // hideLoading at the end of the task runs on every path.
                    if (ChapterLoader.needsDownload(bookId, siteId, chapterId)) {
                        ((BookReadActivity) context).showLoading();
                        String content = ChapterLoader.getChapterContent(url, siteId);
                        ChapterLoader.loadChapter(siteId, bookId, content, chapterId, url);
                        loadChapter(bookId, siteId, chapterId, chapterName);
                    }

                    // Even without a download, the chapter is paginated here from the cache or
                    // from the stored text.
                    final List<BookChapter> nextChapter = loadChapterPages(chapterNumber);
                    // Starts as failed, so a null or empty page list counts as an error.
                    boolean hasError = true;
                    if (nextChapter != null && nextChapter.size() > 0) {
                        String value = null;
                        try {
                            // When reading the first value throws, value stays null, which matches
                            // no marker, so the list is treated as good.
                            value = nextChapter.get(0).getValues().get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hasError = ("Cur_Loading".equals(value) || "Error_1".equals(value) || "Error_2".equals(value) || "URL_IS_NULL"
                            .equals(value));
                    }

                    if (!hasError) {
                        ((BookReadActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    adapter.appendToList(nextChapter);
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Failure is shown as a toast posted to the UI thread, and the list is
                        // left as it was.
                        showToast("章节加载失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((BookReadActivity) context).hideLoading();
            }
        });
    }

    private void onHorizontalPrev() {
    }

    /**
     * Single-page placeholder for a chapter whose pages are not loaded; its "Cur_Loading" marker
     * is what repairCurrentPage and the next or previous chapter checks look for.
     */
    private BookChapter createLoadingChapter(ChapterBean bean) {
        BookChapter chapter = new BookChapter();
        chapter.setChapterName(bean.getName());
        chapter.setSiteId(bean.getSiteid());
        chapter.setChapterOid(bean.getOid());
        chapter.setChapterPosition(bean.getPosition());
        chapter.setAllPage(1);
        chapter.setReadPage(1);
        chapter.setUrl(bean.getUrl());
        Vector values = new Vector();
        values.add("Cur_Loading");
        chapter.setValues(values);
        return chapter;
    }

    /**
     * Vertical-mode path: fetches the chapter before currentChapter and prepends its pages, with
     * the same download and marker checks as loadNextChapter.
     */
    private void loadPrevChapter() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ChapterBean chapter = ((BookReadActivity) context).getChapter(currentChapter - 1);
                    int chapterNumber = chapter.getPosition();
                    String siteId = chapter.getSiteid();
                    String chapterName = chapter.getName();
                    String chapterId = chapter.getOid();
                    String url = chapter.getUrl();
                    if (ChapterLoader.needsDownload(bookId, siteId, chapterId)) {
                        ((BookReadActivity) context).showLoading();
                        String content = ChapterLoader.getChapterContent(url, siteId);
                        ChapterLoader.loadChapter(siteId, bookId, content, chapterId, url);
                        loadChapter(bookId, siteId, chapterId, chapterName);
                    }

                    final List<BookChapter> prevChapterList = loadChapterPages(chapterNumber);
                    boolean hasError = true;
                    if (prevChapterList != null && prevChapterList.size() > 0) {
                        String value = null;
                        try {
                            value = prevChapterList.get(0).getValues().get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hasError = ("Cur_Loading".equals(value) || "Error_1".equals(value) || "Error_2".equals(value) || "URL_IS_NULL"
                            .equals(value));
                    }

                    if (!hasError) {
                        try {
                            ((BookReadActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        adapter.appendToTopList(prevChapterList);
                                        adapter.notifyDataSetChanged();
                                        // After prepending N pages the item that was first is at
                                        // index N, so scrolling there keeps the same page on
                                        // screen. Example: 15 pages prepended, old item 0 is now
                                        // 15.
                                        viewPager.scrollToPosition(prevChapterList.size());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast("章节加载失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((BookReadActivity) context).hideLoading();
            }
        });
    }

    /**
     * Mode 0 rebuilds the whole list on the calling thread after resetting the pager; any other
     * mode rebuilds only the chosen chapter on the executor.
     */
    public void openChapter(int chapter, int page) {
        this.currentChapter = chapter;
        this.readPage = page;
        // The stored "read_page_animation" value picks the layout, with 0 meaning one item per
        // chapter and any other value a single chapter.
        int pageMode = PrefsHelper.getInstance().getInt("read_page_animation", 0);
        if (pageMode == 0) {
            viewPager.resetState();
            loadAdjacentChapters();
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadSingleChapter();
                }
            });
        }
    }

    /**
     * On the main thread the load is moved to the executor; on any other thread it runs in place,
     * so a caller already on a worker thread gets the result synchronously.
     */
    public void loadData() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadAdapterData();
                }
            });
        } else {
            loadAdapterData();
        }
    }
    
    private void loadAdapterData() {
        int pageMode = PrefsHelper.getInstance().getInt("read_page_animation", 0);
        if (pageMode == 0) {
            loadAdjacentChapters();
        } else {
            loadSingleChapter();
        }
    }

    /**
     * Replaces the adapter with one holding only the current chapter's pages, downloading that
     * chapter first when needed, then sets the adapter on the pager and scrolls to readPage.
     */
    private void loadSingleChapter() {
        adapter = new ReadContentAdapter(context, chapters.size());
        adapter.clear();

        ChapterBean chapter = chapters.get(currentChapter);
        if (chapter != null) {
            String siteId = chapter.getSiteid();
            String chapterName = chapter.getName();
            String chapterId = chapter.getOid();
            String url = chapter.getUrl();
            if (ChapterLoader.needsDownload(bookId, siteId, chapterId)) {
                ((BookReadActivity) context).showLoading();
                String content = ChapterLoader.getChapterContent(url, siteId);
                ChapterLoader.loadChapter(siteId, bookId, content, chapterId, url);
                loadChapter(bookId, siteId, chapterId, chapterName);
                ((BookReadActivity) context).hideLoading();
            }
        }

        try {
            List<BookChapter> beans = new ArrayList<>();
            List<BookChapter> chapterList = loadChapterPages(currentChapter);
            if (chapterList != null && chapterList.size() > 0) {
                beans.addAll(chapterList);
                // 读取第N页时，N大于文章页数，则设置N=文章页数
                if (chapter.getPosition() == currentChapter && chapterList.size() < readPage) {
                    int pageFix = readPage - chapterList.size();
                    readPage -= pageFix;
                }
            }
            adapter.appendToList(beans);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((BookReadActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        viewPager.setAdapter(adapter);
                        int position;
                        // Pages are one-based, so readPage 3 maps to position 2, while both 0 and
                        // 1 map to position 0.
                        if (readPage == 0) {
                            position = readPage;
                        } else {
                            position = readPage - 1;
                        }
                        viewPager.resetState();
                        viewPager.scrollToPosition(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each load creates a new adapter, so the reload listener has to be attached again after
        // every rebuild.
        setErrorReloadListener();
    }

    /**
     * Builds one list with an item for every chapter: the previous, current and next chapter
     * become their pages when loadChapterPages returns any, and every other chapter, or one that
     * returns nothing, becomes a loading placeholder.
     */
    private void loadAdjacentChapters() {
        try {
            adapter = new ReadContentAdapter(context, chapters.size());
            adapter.clear();
            List<BookChapter> beans = new ArrayList<>();
            int positionFix = 0;
            int prevNumber = currentChapter - 1;
            int nextNumber = currentChapter + 1;
            for (ChapterBean bean : chapters) {
                if (bean.getPosition() == prevNumber
                    || bean.getPosition() == currentChapter
                    || bean.getPosition() == nextNumber) {
                    List<BookChapter> chapterList = loadChapterPages(bean.getPosition());
                    if (chapterList != null && chapterList.size() > 0) {
                        beans.addAll(chapterList);
                        if (bean.getPosition() == prevNumber) {
                            // The extra items the previous chapter adds beyond the one item every
                            // chapter before the current one would otherwise take.
                            positionFix = chapterList.size() - 1;
                        } else if (bean.getPosition() == currentChapter) {
                            // 读取第N页时，N大于文章页数，则设置N=文章页数
                            if (chapterList.size() < readPage) {
                                int pageFix = readPage - chapterList.size();
                                readPage -= pageFix;
                            }
                        }
                    } else {
                        beans.add(createLoadingChapter(bean));
                    }
                } else {
                    beans.add(createLoadingChapter(bean));
                }
            }
            adapter.appendToList(beans);

            // Example: currentChapter 5, a 10-page previous chapter (positionFix 9) and readPage 3
            // give 9 + 5 + 2 = 16; chapters 0 to 3 fill 0 to 3, chapter 4 fills 4 to 13, and
            // chapter 5 page 3 sits at 16.
            final int position = positionFix + currentChapter + (readPage == 0 ? readPage : readPage - 1);

            try {
                ((BookReadActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            viewPager.setAdapter(adapter);
                            viewPager.scrollToPosition(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setErrorReloadListener();
    }

    /**
     * Tapping the reload button inside an item's error view passes that item's chapter to the
     * activity, which handles the reload.
     */
    private void setErrorReloadListener() {
        adapter.setOnInViewClickListener(R.id.item_read_error_reload_bt, new BaseAdapter2.InViewClickListener() {
            @Override
            public void onInViewClick(View parentView, View childView, Integer position) {
                // The position comes from the adapter's click callback, so the item is read from
                // the current adapter.
                BookChapter chapter = (BookChapter) adapter.getItem(position);
                ((BookReadActivity) context).reloadPage(chapter);
            }
        });
    }

    /**
     * Returns null when nothing is cached and the chapter still needs a download, an empty list
     * when the chapter has no bean or pagination gave no pages, and otherwise one item per page.
     * Even with a cached result the chapter is paginated again and the cache reread.
     */
    private List<BookChapter> loadChapterPages(int position) {
        List<BookChapter> loadList = new ArrayList<>();

        // The argument is used as an index into chapters, matching the chapter-position numbering
        // used by the callers.
        ChapterBean bean = chapters.get(position);
        if (bean != null) {
            String siteId = bean.getSiteid();
            String chapterId = bean.getOid();
            String chapterName = bean.getName();

            Map<String, Object> cache = dataSource.getCachedPages(siteId, chapterId);
            boolean mustDownload = false;
            // With a cache present the download check is skipped and the chapter goes straight to
            // pagination.
            if (cache == null) {
                if (ChapterLoader.needsDownload(bookId, bean.getSiteid(), bean.getOid())) {
                    mustDownload = true;
                }
            }

            if (!mustDownload) {
                try {
                    // readPage is passed back unchanged, so this call repaginates without moving
                    // the reading position.
                    loadChapterPage(bookId, siteId, chapterId, chapterName, readPage);
                    cache = dataSource.getCachedPages(siteId, chapterId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (cache != null && cache.size() > 0) {
                    String name = ChapterPager.getChapterName(cache);
                    List<Vector> contentList = ChapterPager.getPageContents(cache);
                    if (contentList != null) {
                        int totalPage = contentList.size();
                        for (int pageIndex = 0; pageIndex < totalPage; pageIndex++) {
                            Vector pageContents = contentList.get(pageIndex);

                            BookChapter chapter = new BookChapter();
                            chapter.setChapterName(name);
                            chapter.setValues(pageContents);
                            chapter.setAllPage(totalPage);
                            // Pages are numbered from 1, the numbering onPageSelected copies into
                            // readPage.
                            chapter.setReadPage(pageIndex + 1);
                            chapter.setChapterOid(chapterId);
                            chapter.setChapterPosition(bean.getPosition());
                            chapter.setSiteId(bean.getSiteid());
                            chapter.setUrl(bean.getUrl());
                            loadList.add(chapter);
                        }
                    }
                }
            } else {
                // Null, rather than an empty list, tells callers that the chapter is missing from
                // disk, not merely empty.
                loadList = null;
            }
        }

        return loadList;
    }

    /**
     * Drops every cached chapter, not just the current one, and repaginates only the current
     * chapter. At construction chapters is still empty, so the lookup throws and the exception is
     * caught and printed.
     */
    public void reloadCurrent() {
        dataSource.clearCache();

        try {
            ChapterBean bean = chapters.get(currentChapter);
            loadChapter(bookId, bean.getSiteid(), bean.getOid(), bean.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load tasks call this from the executor thread, so the toast is posted to the UI thread.
     */
    private void showToast(final String message) {
        try {
            ((BookReadActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToastUtils2.showToast(context, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called from any thread; the notify is posted to the UI thread and skipped while no
     * adapter exists.
     */
    public void notifyDataChanged() {
        try {
            ((BookReadActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds only the item at the pager's current position, for changes that affect just the
     * visible page.
     */
    public void notifyCurrentItemChanged() {
        try {
            ((BookReadActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adapter != null) {
                            adapter.notifyItemChanged(viewPager.getCurrentPosition());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one item back. At position 0 with an earlier chapter, it loads that chapter on the
     * executor, prepends its pages and lands on their last page.
     */
    public void scrollToPrevPage() {
        if (isTurnThrottled()) {
            return;
        }

        try {
            final int position = viewPager.getCurrentPosition();
            if (position > 0) {
                viewPager.scrollToPosition(position - 1);
            } else {
                if (currentChapter > 0) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final int prevIndex = currentChapter - 1;
                                final List<BookChapter> chapterList = loadChapterPages(prevIndex);
                                boolean hasError = true;
                                if (chapterList != null && chapterList.size() > 0) {
                                    String value = null;
                                    try {
                                        value = chapterList.get(0).getValues().get(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    hasError = ("Cur_Loading".equals(value) || "Error_1".equals(value) || "Error_2".equals(value) || "URL_IS_NULL"
                                        .equals(value));
                                }

                                if (!hasError) {
                                    // After prepending N pages the previous chapter's last page is
                                    // at N - 1. Example: 12 pages give position 11.
                                    final int prevPageNumber = chapterList.size() - 1;
                                    try {
                                        ((BookReadActivity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    adapter.appendToTopList(chapterList);
                                                    adapter.notifyDataSetChanged();
                                                    viewPager.scrollToPosition(prevPageNumber);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Cached pages were missing or held a marker, so the chapter
                                    // is downloaded and paginated again. Vertical mode stops with a
                                    // toast when that still fails, horizontal mode only when no
                                    // pages came out; it shows a marker as the error page.
                                    final ChapterBean prevChapter = chapters.get(prevIndex);
                                    ((BookReadActivity) context).showLoading();
                                    // Unlike the other load paths, this retry downloads the
                                    // chapter without first checking whether it is already stored.
                                    String content = ChapterLoader.getChapterContent(prevChapter.getUrl(), prevChapter.getSiteid());
                                    ChapterLoader.loadChapter(prevChapter.getSiteid(), bookId, content, prevChapter.getOid(),
                                        prevChapter.getUrl());
                                    loadChapter(bookId, prevChapter.getSiteid(), prevChapter.getOid(), prevChapter.getName());
                                    final List<BookChapter> prevList = loadChapterPages(prevIndex);

                                    boolean reloadHasError = true;
                                    if (viewPager.getScrollType() == RecyclerViewPager.ScrollType.vertical) {
                                        if (prevList != null && prevList.size() > 0) {
                                            String value = prevList.get(0).getValues().get(0);
                                            reloadHasError = value.equals("Cur_Loading") || value.equals("Error_1") || value.equals("Error_2")
                                                || value.equals("URL_IS_NULL");
                                        }
                                    } else {
                                        reloadHasError = false;
                                    }
                                    // Returning before the UI post leaves the list unchanged after
                                    // a failed retry, with the loading indicator hidden and the
                                    // toast shown.
                                    if (prevList == null || prevList.size() == 0 || reloadHasError) {
                                        ((BookReadActivity) context).hideLoading();
                                        showToast("章节加载失败，请重试");
                                        return;
                                    }

                                    final int prevPageNumber = prevList.size() - 1;
                                    try {
                                        ((BookReadActivity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    adapter.appendToTopList(prevList);
                                                    adapter.notifyDataSetChanged();
                                                    viewPager.scrollToPosition(prevPageNumber);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ((BookReadActivity) context).hideLoading();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the UI thread, which reads the adapter's list: the next chapter's pages go at positionFix,
     * in place of the loading entry there. In vertical mode nothing follows the last item, so there
     * is no loading entry to replace.
     */
    private void putNextChapterPages(final int positionFix, final List<BookChapter> pages) {
        ((BookReadActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: at position 20 in a 40-item list, item 21 (the next chapter's
                    // placeholder) is removed and the pages go in from 21; in a 21-item list there
                    // is no item 21, so the pages are simply added at the end.
                    if (positionFix < adapter.getList().size()) {
                        adapter.remove(positionFix);
                    }
                    adapter.insertAll(positionFix, pages);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Moves one item forward. At the last item it either opens the end of the book or loads the
     * next chapter on the executor and adds its pages after the current item, without scrolling.
     */
    public void scrollToNextPage() {
        if (isTurnThrottled()) {
            return;
        }

        try {
            final int position = viewPager.getCurrentPosition();
            if (position == (adapter.getList().size() - 1)) {
                if (((BookReadActivity) context).isLastChapter()) {
                    ((BookReadActivity) context).openBookEnd();
                } else {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final int nextIndex = currentChapter + 1;
                                List<BookChapter> chapterList = loadChapterPages(nextIndex);
                                boolean hasError = true;
                                if (chapterList != null && chapterList.size() > 0) {
                                    String value = chapterList.get(0).getValues().get(0);
                                    hasError = (value.equals("Cur_Loading") || value.equals("Error_1")
                                        || value.equals("Error_2") || value.equals("URL_IS_NULL"));
                                }

                                // Computed from the position read before the task was queued, so
                                // the pages go right after the item that was last when the turn
                                // happened.
                                int positionFix = position + 1;
                                if (!hasError) {
                                    putNextChapterPages(positionFix, chapterList);
                                } else {
                                    ((BookReadActivity) context).showLoading();
                                    final ChapterBean nextChapter = chapters.get(nextIndex);
                                    // As in scrollToPrevPage, this retry downloads the chapter
                                    // without first checking whether it is stored.
                                    String content = ChapterLoader.getChapterContent(nextChapter.getUrl(), nextChapter.getSiteid());
                                    ChapterLoader.loadChapter(nextChapter.getSiteid(), bookId, content, nextChapter.getOid(),
                                        nextChapter.getUrl());
                                    loadChapter(bookId, nextChapter.getSiteid(), nextChapter.getOid(), nextChapter.getName());
                                    List<BookChapter> nextList = loadChapterPages(nextIndex);

                                    boolean reloadHasError = true;
                                    if (viewPager.getScrollType() == RecyclerViewPager.ScrollType.vertical) {
                                        if (nextList != null && nextList.size() > 0) {
                                            String value = nextList.get(0).getValues().get(0);
                                            reloadHasError = value.equals("Cur_Loading") || value.equals("Error_1")
                                                || value.equals("Error_2") || value.equals("URL_IS_NULL");
                                        }
                                    } else {
                                        reloadHasError = false;
                                    }
                                    if (nextList == null || nextList.size() == 0 || reloadHasError) {
                                        ((BookReadActivity) context).hideLoading();
                                        showToast("章节加载失败，请重试");
                                        return;
                                    }

                                    putNextChapterPages(positionFix, nextList);
                                    ((BookReadActivity) context).hideLoading();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                viewPager.scrollToPosition(position + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ignores page turns that come less than 200 ms after the previous one
    private boolean isTurnThrottled() {
        boolean throttled = true;
        // Example: a turn at 1000 ms is accepted and recorded, one at 1150 ms is rejected without
        // updating the time, and one at 1210 ms is accepted.
        if (System.currentTimeMillis() - lastTurnTime >= 200) {
            lastTurnTime = System.currentTimeMillis();
            throttled = false;
        }
        return throttled;
    }

    /**
     * Paginates the given chapter into dataSource while keeping the current readPage.
     */
    public void loadChapter(String bookId, String siteId, String chapterId, String chapterName) {
        loadChapterPage(bookId, siteId, chapterId, chapterName, readPage);
    }

    /**
     * The page value is only stored in readPage; pagination depends on the page width and height,
     * not on the page.
     */
    public void loadChapterPage(String bookId, String siteId, String chapterId, String chapterName, int page) {
        this.readPage = page;
        dataSource.paginateChapter(bookId, siteId, chapterId, chapterName, pageWidth, pageHeight);
    }

    /**
     * Also moves readPage: it becomes the chapter's page count when cached pages exist and 1
     * otherwise, and that value is returned.
     */
    public int getPageCount(String siteId, String chapterId) {
        readPage = 1;
        try {
            Map<String, Object> map = dataSource.getCachedPages(siteId, chapterId);
            if (map != null) {
                readPage = ChapterPager.getPageContents(map).size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readPage;
    }

    /**
     * Looks at the first value of the first cached page: an empty value or either error marker
     * gives 0, "URL_IS_NULL" gives 1, and anything else, no cache, or an exception gives -1.
     */
    public int getChapterStatus(String siteId, String chapterId) {
        int chapterStatus = -1;
        try {
            Map<String, Object> map = dataSource.getCachedPages(siteId, chapterId);
            if (map != null) {
                List<Vector> contentList = ChapterPager.getPageContents(map);
                if (contentList != null) {
                    String value = contentList.get(0).get(0).toString();
                    if(TextUtils.isEmpty(value)||"Error_2".equals(value)||"Error_1".equals(value)){
                        return 0;
                    }else if("URL_IS_NULL".equals(value)){
                        return 1;
                    }
                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapterStatus;
    }
}
