/*
 * Loads the data for a book detail screen and sends a vote for the book, all through BookDetailApi
 * with the view's context. The data covers the book itself, other books by the same author, and
 * category recommendations. Each load is independent and reports into BookDetailView through its
 * own listener. Every listener here ignores network failure, except the one that the caller of
 * recommendBook supplies. loadBookDetail and loadRecommendBooks both store the raw response as a
 * CacheBean row by deleting and then saving. Of the two, only loadRecommendBooks reads a row back,
 * and it reuses that row for up to 30 days.
 */
package com.nornenix.ebook.app.presenter;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.repository.BookDetailApi;
import com.nornenix.ebook.app.mvp.view.BookDetailView;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 书籍详情逻辑层
 */
public class BookDetailPresenter {


    private BookDetailView bookDetailView;
    private BookDetailApi bookDetailModel = new BookDetailApi();

    public BookDetailPresenter(BookDetailView bookDetailView) {
        this.bookDetailView = bookDetailView;
    }

    /**
     * The book is bound to the view before the caching steps, so a failure while caching does not
     * stop the display.
     */
    public void loadBookDetail(String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("novelid", bookId);
        bookDetailModel.loadNovelInfo(bookDetailView.getContext(), params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Book info = GsonDataHelper.formBook(response);
                    bookDetailView.bindBook(info);

                    // 保存缓存
                    CacheBean cacheBean = new CacheBean();
                    // The row key is the novel id taken from the parsed response, not the bookId
                    // argument, and no time is set on this row. If getNovel() returns null, the
                    // exception is caught and nothing is saved.
                    cacheBean.setKey(info.getNovel().getId());
                    cacheBean.setValue(response.toString());
                    // Deleting any earlier row under the same key first leaves one row per novel.
                    DataSupport.deleteAll(CacheBean.class, "key = ?", info.getNovel().getId());
                    cacheBean.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Asks for up to 10 books by the author, excluding bookId through "ignoreid" and ordered by
     * "allvisit". A null conversion leaves the view untouched.
     */
    public void loadAuthorBooks(String author, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("author", author);
        params.put("ignoreid", bookId);
        params.put("order", "allvisit");
        params.put("num", "10");
        bookDetailModel.loadAuthorBooks(bookDetailView.getContext(), params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                List<Book> books = GsonDataHelper.formListToBook(response);
                if (books != null) {
                    bookDetailView.showAuthorBooks(books);
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    public void loadRecommendBooks(String bookId, String categoryId) {

        // The key joins a fixed prefix with bookId, so book "123" uses "BookDetail_Cache_Key123"
        // and each book gets its own recommendation row. It is final so the network callback can
        // reuse it.
        final String cacheKey = "BookDetail_Cache_Key" + bookId;
        // 是否有缓存
        CacheBean cacheBean = DataSupport.where("key = ?", cacheKey).findFirst(CacheBean.class);
        boolean isCache = false;
        if (cacheBean != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                long cacheTime = cacheBean.getTime();
                // A fresh row is rendered and the method returns without making any request.
                isCache = TimeUtils.daysBetween(cacheTime, currentTimeMillis) > 30 ? false : true;
                if (isCache) {

                    JSONObject response = new JSONObject(cacheBean.getValue());
                    List<Book> books = GsonDataHelper.formListToBook(response);
                    if (books != null) {
                        bookDetailView.showRecommendBooks(books);
                    }
                    // This returns even when the stored JSON converts to null, so nothing is shown
                    // until the row ages past 30 days.
                    return;
                }
            } catch (Exception e) {
                // A failure to parse the stored JSON lands here, and the method then falls through
                // to the network request.
                e.printStackTrace();
            }

        }

        Map<String, String> params = new HashMap<>();
        params.put("categoryid", categoryId);
        // Asks for 8 books from the category, with "randnum" set to 50.
        params.put("randnum", "50");
        params.put("num", "8");
        bookDetailModel.loadRandomHot(bookDetailView.getContext(), params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                List<Book> books = GsonDataHelper.formListToBook(response);
                // The cache is only rewritten when the response converts into a list, so a
                // response that fails to convert never replaces the stored row.
                if (books != null) {
                    bookDetailView.showRecommendBooks(books);

                    // 保存缓存
                    CacheBean cacheBean = new CacheBean();
                    cacheBean.setKey(cacheKey);
                    cacheBean.setTime(System.currentTimeMillis());
                    cacheBean.setValue(response.toString());
                    DataSupport.deleteAll(CacheBean.class, "key = ?", cacheKey);
                    cacheBean.save();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * The vote, with a fixed count of 1, is reported straight to the caller's listener; this
     * presenter does not update the view here.
     */
    public void recommendBook(String bookId, ResponseListener responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("novelid", bookId);
        params.put("num", "1");
        bookDetailModel.addVote(bookDetailView.getContext(), params, responseListener);
    }

}
