/*
 * Builds a novel's chapter catalog for a BookView from three layers: the in-memory ObjectCache,
 * chapters stored through ChapterDao, and the server. Whatever is already known is shown first.
 * The server is then asked only for chapters after the last known oid, and the new chapters get
 * positions after the existing ones before they are shown, cached and saved. Bookmark queries and
 * deletions are passed through to BookMarkDao.
 */
package com.nornenix.ebook.app.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.nornenix.ebook.app.mvp.view.BookView;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.helper.ObjectCache;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.repository.BookMarkDao;
import com.nornenix.ebook.app.repository.ChapterDao;
import com.nornenix.ebook.app.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 章节列表与书签管理
 */
public class ChapterListPresenter {
    private ChapterDao chapterModel;
    private BookMarkDao bookmarkModel;
    private BookView view;

    public ChapterListPresenter(BookView view) {
        this.chapterModel = new ChapterDao();
        this.bookmarkModel = new BookMarkDao();
        this.view = view;
    }

    public void loadBookMarks(String novelId) {
        // Runs synchronously on the caller's thread and hands the DAO result to the view
        // unchanged.
        view.onBookMarksLoaded(bookmarkModel.queryBookMarks(novelId));
    }

    public void deleteBookMark(BookMark bookmark) {
        // A bookmark is identified by novel id, chapter id and read page together.
        bookmarkModel.deleteBookMark(bookmark.getNovelId(), bookmark.getChapterId(), bookmark.getReadPage());
    }

    public void loadChapters(String novelId) {
        // The cache key is the novel id itself, and the stored value must be a List<ChapterBean>.
        final List<ChapterBean> cachedChapters = (List<ChapterBean>) ObjectCache.getInstance().get(novelId);
        if (cachedChapters != null) {
            view.onChaptersLoaded(cachedChapters);
            // The cached list must be non-empty with decimal oids, or this line throws; for
            // example, a last chapter with oid "120" at position 119 asks from oid 121 starting at
            // position 120.
            int nextOid = Integer.parseInt(cachedChapters.get(cachedChapters.size() - 1).getOid()) + 1;
            int position = cachedChapters.get(cachedChapters.size() - 1).getPosition() + 1;
            // hasLocal is true, so a network failure leaves the cached catalog as it is.
            requestChapters(true, novelId, String.valueOf(nextOid), position);
        } else {
            fetchChapters(novelId);
        }
    }

    private void fetchChapters(String novelId) {
        // With no stored chapters, the whole catalog is fetched from oid "1", with positions
        // counted from 0.
        boolean hasLocal = false;
        int position = 0;
        String oid = "1";

        List<ChapterBean> chapters = chapterModel.getChapters(novelId);
        if (chapters != null && chapters.size() > 0) {
            hasLocal = true;
            view.onChaptersLoaded(chapters);
            // Caching this list lets requestChapters extend a copy of it.
            ObjectCache.getInstance().put(novelId, chapters);
            oid = String.valueOf(Integer.parseInt(chapters.get(chapters.size() - 1).getOid()) + 1);
            position = chapters.get(chapters.size() - 1).getPosition() + 1;
        }

        requestChapters(hasLocal, novelId, oid, position);
    }

    private void requestChapters(boolean hasLocal, final String novelId, String oid, final int startPosition) {
        Map<String, String> params = new HashMap<>();
        params.put("novelid", novelId);
        // A per-novel site choice is read from preferences under "change_source_" plus the novel
        // id; when it is missing or empty, no siteid is sent.
        String siteId = PrefsHelper.getInstance().getString("change_source_" + novelId, "");
        if (!TextUtils.isEmpty(siteId)) {
            params.put("siteid", siteId);
        }
        params.put("fromid", oid);

        chapterModel.loadChapterList(view.getContext(), params, new ResponseListener() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                // Parsing, merging and saving run in doInBackground, so the view callbacks below
                // are made off the main thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... args) {
                        List<ChapterBean> newChapters = GsonDataHelper.formListToChapterBean(jsonObject);
                        if (newChapters != null) {
                            try {
                                int size = newChapters.size();
                                for (int i = 0; i < size; i++) {
                                    ChapterBean chapter = newChapters.get(i);
                                    // Positions continue from startPosition: with start 120, three
                                    // new chapters get positions 120, 121 and 122.
                                    chapter.setPosition(startPosition + i);
                                    chapter.setNovelId(novelId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // New chapters are appended to a copy of the cached list, which replaces
                        // it in the cache: the list a view already shows is not changed here.
                        List<ChapterBean> allChapters = (List<ChapterBean>) ObjectCache.getInstance().get(novelId);
                        // A null or empty batch changes nothing, and it reports a failed catalog
                        // only when nothing is cached for this novel.
                        if (newChapters != null && newChapters.size() > 0) {
                            if (allChapters == null) {
                                allChapters = new ArrayList<>();
                            } else {
                                allChapters = new ArrayList<>(allChapters);
                            }
                            allChapters.addAll(newChapters);

                            if (view != null) {
                                view.onChaptersLoaded(allChapters);
                                // The cache is updated only when the view is non-null, even though
                                // the chapters are still saved below.
                                ObjectCache.getInstance().put(novelId, allChapters);
                            }

                            if (chapterModel != null) {
                                // Only the new batch is saved, because the earlier chapters
                                // already come from storage or the cache.
                                chapterModel.saveChapters(newChapters);
                            }
                        } else {
                            if (allChapters == null && view != null) {
                                view.onCatalogFailed();
                            }
                        }
                        return null;
                    }
                }.execute();
            }

            @Override
            public void onFailure(String s) {
                // With stored or cached chapters, a failed request is ignored and the view keeps
                // what it already shows.
                if (!hasLocal && view != null) {
                    view.onCatalogFailed();
                }
            }
        });
    }
}
