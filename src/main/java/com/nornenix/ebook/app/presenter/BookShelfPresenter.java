/*
 * Runs the bookshelf: reading and removing collected books, choosing grid or list display, loading
 * a one-line notice, and two network jobs that write into local LitePal tables.
 * loadShelfRecommendations fetches the first 50 novels ordered by votes and stores their names as
 * SearchStr rows; when the shelf is empty, it also collects the first three. checkCollectUpdates
 * fetches the latest chapter info for the given books and updates their CollectBook rows. Both
 * jobs write to the database in an AsyncTask and refresh the view from CollectRepository only in
 * onPostExecute, after the writes. uploadCollects sends each book's reading position to the
 * server.
 */
package com.nornenix.ebook.app.presenter;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.SearchStr;
import com.nornenix.ebook.app.helper.ObjectCache;
import com.nornenix.ebook.app.repository.ChapterDao;
import com.nornenix.ebook.app.repository.CollectRepository;
import com.nornenix.ebook.app.mvp.view.BookShelfView;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.utils.StorageUtils;
import com.nornenix.ebook.app.utils.TimeUtils;
import com.nornenix.ebook.app.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 书架逻辑处理层
 */
public class BookShelfPresenter {
    private BookShelfView shelfView;

    private ChapterDao chapterDao = new ChapterDao();
    private CollectRepository collectRepository = new CollectRepository();

    public BookShelfPresenter(BookShelfView shelfView) {
        this.shelfView = shelfView;
    }

    public List<CollectBook> getCollectBooks() {
        return collectRepository.getCollectBooks();
    }

    /**
     * Removes each collected book locally by calling removeCollect once per entry.
     */
    public void removeAllCollects() {
        for (CollectBook book : collectRepository.getCollectBooks()) {
            removeCollect(book.getCollectId());
        }
    }

    // 删除收藏
    public void removeCollect(String bookId) {
        // Clears the book's local data in sequence: the collection row, chapter rows, bookmarks
        // and stored files, and finally its ObjectCache entry.
        collectRepository.deleteCollectBook(bookId);
        chapterDao.deleteChapters(bookId);
        chapterDao.deleteBookMarksByChapter(bookId);
        StorageUtils.deleteBook(bookId);
        // 清除内存缓存
        ObjectCache.getInstance().remove(bookId);
    }

    public void removeCloudCollect(String bookId) {
        // Only delegates to the repository; this method itself does not call removeCollect.
        collectRepository.removeCloudCollect(shelfView.getContext(), bookId);
    }

    // 书架展示模式
    public void loadShelfMode() {
        // Grid mode is used when the preference has never been saved.
        boolean isGridMode = PrefsHelper.getInstance().getBoolean(
                "book_shelf_defult_mode", true);
        shelfView.showShelfMode(isGridMode);
    }

    // 书架推荐
    public void loadShelfRecommendations() {

        // 是否有缓存
        CacheBean cacheBean = DataSupport.where("key = ?", "BookShel_Search_Key").findFirst(
                CacheBean.class);
        boolean isCache = false;
        if (cacheBean != null) {
            long currentTimeMillis = System.currentTimeMillis();
            long cacheTime = cacheBean.getTime();
            // A row that is 30 days old or less skips the request, and the shelf is shown from the
            // local collections. The stored JSON itself is not read on this path.
            isCache = TimeUtils.daysBetween(cacheTime, currentTimeMillis) > 30 ? false : true;
        }
        if (isCache) {
            shelfView.showCollectBooks(collectRepository.getCollectBooks());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("sort", "desc");
        params.put("order", "votenum");
        params.put("page", "1");
        params.put("pagesize", "50");
        // The params are encoded into the URL and are also passed to the request builder.
        String urlPath = ApiUrls.buildPathUrl(ApiUrls.getNovelListUrl(), params);
        HttpFactory.custom(shelfView.getContext(), HttpFactory.HttpMethod.get).url(urlPath)
                .params(params).execute(new ResponseListener() {
                    @Override
                    public void onSuccess(final JSONObject response) {
                        final List<Book> books = GsonDataHelper.formListToBook(response);
                        if (books != null) {

                            // 保存推荐书名，书架为空时把前三本加入书架
                            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    boolean isDefaults = false;
                                    // Emptiness is checked once, before any book is added, so
                                    // isDefaults stays the same for the whole loop.
                                    if (collectRepository.getCollectBooks() == null
                                            || collectRepository.getCollectBooks().size() == 0) {
                                        isDefaults = true;
                                    }
                                    List<SearchStr> searchStrs = new ArrayList<>();
                                    for (int i = 0; i < books.size(); i++) {
                                        Book book = books.get(i);
                                        try {
                                            // A book without novel info throws here. The exception
                                            // is only printed, so that book adds no search string,
                                            // though it can still be collected as a default.
                                            searchStrs.add(new SearchStr(book.getNovel().getName()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // With an empty shelf and 50 results, only indices 0, 1
                                        // and 2 are collected; a non-empty shelf collects none.
                                        if (isDefaults && i < 3) {
                                            collectRepository.addCollect(shelfView.getContext(), book, "");
                                        }
                                    }
                                    // The whole SearchStr table is replaced by the names from this
                                    // run.
                                    DataSupport.deleteAll(SearchStr.class);
                                    DataSupport.saveAll(searchStrs);

                                    // 保存缓存
                                    CacheBean cacheBean = new CacheBean();
                                    cacheBean.setKey("BookShel_Search_Key");
                                    cacheBean.setTime(System.currentTimeMillis());
                                    cacheBean.setValue(response.toString());
                                    DataSupport.deleteAll(CacheBean.class, "key = ?",
                                            "BookShel_Search_Key");
                                    cacheBean.save();
                                    // Tells onPostExecute whether defaults were added. When the
                                    // shelf already had books, this task does not refresh the
                                    // view.
                                    return isDefaults;
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    super.onPostExecute(result);
                                    if (result) {
                                        shelfView.showCollectBooks(collectRepository.getCollectBooks());
                                    }

                                }
                            };
                            task.execute();
                        } else {
                            shelfView.showLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        shelfView.showLoadFailed();
                    }
                });
    }

    // 上传收藏书籍的阅读进度
    public void uploadCollects(List<CollectBook> books) {
        // Each CollectBook becomes an object with its id and a chapter id equal to chapterPosition
        // plus one, so position 0 is sent as "1". An exception stops the loop, but the entries
        // already added are still sent.
        JSONArray jsonArray = new JSONArray();
        try {
            for (CollectBook book : books) {
                JSONObject novelObj = new JSONObject();
                novelObj.put("novelid", book.getCollectId());
                novelObj.put("chapterid", String.valueOf(book.getChapterPosition() + 1));
                jsonArray.put(novelObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", jsonArray.toString());
        collectRepository.postCollect(shelfView.getContext(), params, new ResponseListener() {

            @Override
            public void onSuccess(JSONObject response) {
                // On success a "sync complete" toast is shown; failures are ignored.
                ToastUtils2.showToast(shelfView.getContext(), "同步完成");
            }

            @Override
            public void onFailure(String error) {

            }
        });

    }

    // 检查更新
    public void checkCollectUpdates(String bookIds) {
        Map<String, String> params = new HashMap<>();
        // bookIds is sent as a single string under "novelids". device_type is fixed at "3", and
        // the device id comes from preferences, or is empty if none is stored.
        params.put("novelids", bookIds);
        params.put("device_type", "3");
        params.put("device_id",
                PrefsHelper.getInstance().getString("push_channelid", ""));
        collectRepository.loadCollectList(shelfView.getContext(), params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                final List<Book> books = GsonDataHelper.formListToBook(response);
                if (books != null) {
                    // 更新数据库
                    AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            for (Book book : books) {
                                // Name, cover, last chapter name and last update time are written
                                // for every returned book, whether or not a new chapter exists.
                                ContentValues values = new ContentValues();
                                values.put("name", book.getNovel().getName());
                                values.put("icon", book.getNovel().getCover());
                                values.put("lastCapterName", book.getLast().getName());
                                values.put("lastUpdateTime", book.getLast().getTime());
                                try {
                                    // Both chapter ids are parsed as integers. For example, a
                                    // stored 120 and a received 125 set lastOid to 125 and mark
                                    // the book isNew. A missing stored book or a non-numeric value
                                    // skips only this flag, and the other fields are still
                                    // written.
                                    int lastOid = Integer.parseInt(collectRepository.getCollectBook(book.getNovel().getId()).getLastOid());
                                    int newLastOid = Integer.parseInt(book.getLast().getOid());
                                    if (newLastOid > lastOid) {
                                        values.put("lastOid", book.getLast().getOid());
                                        values.put("isNew", true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Rows are matched by collectId equal to the novel id, so a
                                // returned book that is not on the shelf updates nothing.
                                DataSupport.updateAll(CollectBook.class, values, "collectId = ?",
                                        book.getNovel().getId());
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            // Runs after every update in doInBackground, so the view reads the
                            // rows back in their updated state.
                            shelfView.showCollectBooks(collectRepository.getCollectBooks());
                        }
                    };
                    saveTask.execute();
                } else {
                    shelfView.showLoadFailed();
                }
            }

            @Override
            public void onFailure(String error) {
                shelfView.showLoadFailed();
            }
        });

    }

    public void loadShelfNotice() {
        Map<String, String> params = new HashMap<>();
        // Requests news item "1" and shows its title as the shelf notice. A missing "data" object
        // throws, the exception is caught, and showNotice is not called.
        params.put("id", "1");
        HttpFactory.custom(shelfView.getContext(), HttpFactory.HttpMethod.get)
                .url(ApiUrls.getNewsDetailUrl()).params(params).execute(new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONObject object = response.optJSONObject("data");
                            String textContent = object.optString("title");
                            shelfView.showNotice(textContent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
    }

}
