/*
 * Builds the bookstore home list for BookCityView, either from a stored copy of the server's
 * category array or from a fresh request through HomeApi. loadBookCity looks up a CacheBean row
 * under a fixed key. If that row exists and TimeUtils.daysBetween reports 30 days or less, the
 * stored JSON is parsed; otherwise the network is used, and a successful response replaces the
 * stored row. Both paths produce the same flat list: a type-0 entry first, then, for each
 * category, a type-1 header followed by that category's books, as flattened by parseBookCityBooks.
 */
package com.nornenix.ebook.app.presenter;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.repository.HomeApi;
import com.nornenix.ebook.app.mvp.view.BookCityView;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 书城逻辑层
 */
public class BookCityPresenter {

    /**
     * Set once in the constructor; the cache path and both network callbacks report into it.
     */
    private BookCityView bookCityView;
    private HomeApi bookCityModel = new HomeApi();

    public BookCityPresenter(BookCityView bookCityView) {
        this.bookCityView = bookCityView;
    }

    public void loadBookCity() {
        // The network path writes to this same key, so both paths share one row.
        CacheBean cacheBean = DataSupport.where("key = ?", "BookCity_Cache_DB_Key")
                .findFirst(CacheBean.class);
        boolean isCache = false;
        if (cacheBean != null) {
            long currentTimeMillis = System.currentTimeMillis();
            long cacheTime = cacheBean.getTime();
            // The cache is fresh when daysBetween gives 30 or less: 30 keeps it and 31 discards
            // it. A missing row leaves isCache false and forces a network load.
            isCache = TimeUtils.daysBetween(cacheTime, currentTimeMillis) > 30 ? false : true;
        }
        if (isCache) {

            List<Book> bookList = new ArrayList<>();
            // A data-less entry of book type 0 always comes first, ahead of the parsed sections.
            Book cate = new Book();
            cate.setBookType(0);
            bookList.add(cate);
            try {
                // If the stored text does not parse, addAll never runs and the exception is only
                // printed. showBooks still receives the list holding just the type-0 entry.
                bookList.addAll(parseBookCityBooks(new JSONArray(cacheBean.getValue())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bookCityView.showBooks(bookList);
        } else {

            // Reached when there is no row or the row is stale; the results arrive through the
            // listener.
            bookCityModel.loadHome(bookCityView.getViewContext(), new ResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    List<Book> bookList = new ArrayList<>();
                    Book cate = new Book();
                    cate.setBookType(0);
                    bookList.add(cate);
                    try {
                        // optJSONArray returns null when "data" is absent. The parse then throws
                        // on length(), the exception is caught below, and no cache row is written.
                        JSONArray classArray = response.optJSONArray("data");
                        bookList.addAll(parseBookCityBooks(classArray));
                        // 保存缓存
                        CacheBean cacheBean = new CacheBean();
                        cacheBean.setKey("BookCity_Cache_DB_Key");
                        cacheBean.setTime(System.currentTimeMillis());
                        cacheBean.setValue(classArray.toString());
                        // The old row is deleted before saving, so each refresh replaces the row
                        // under this key instead of adding another.
                        DataSupport.deleteAll(CacheBean.class, "key = ?", "BookCity_Cache_DB_Key");
                        cacheBean.save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A size above 1 means at least one entry besides the type-0 one was parsed.
                    // An empty "data" array or a parse failure leaves a size of 1 and is shown as
                    // a failed load.
                    if (bookList.size() > 1) {
                        bookCityView.showBooks(bookList);
                    } else {
                        bookCityView.showLoadFailed();
                    }
                }

                @Override
                public void onFailure(String error) {
                    bookCityView.showLoadFailed();
                }
            });
        }

    }

    // 解析书城的books
    private List<Book> parseBookCityBooks(JSONArray classArray) {
        // Each category object yields one type-1 header with its id, title and a fixed bar colour,
        // followed by its novels. For example, two categories with 3 and 2 novels give 7 entries.
        List<Book> books = new ArrayList<>();
        int size = classArray.length();
        for (int i = 0; i < size; i++) {
            // optJSONObject returns null for an element that is not an object; the next line then
            // throws, which aborts the whole parse inside the caller's try.
            JSONObject classObj = classArray.optJSONObject(i);
            Book info = new Book();
            info.setBookType(1);
            info.setCategoryId(classObj.optString("id"));
            info.setBookTitle(classObj.optString("title"));
            info.setBookBarColor("#12B7F5");
            books.add(info);
            // A category whose "novel" array is missing, or whose conversion returns null,
            // contributes only its header.
            List<Book> bookList = GsonDataHelper.formListToBook(classObj.optJSONArray("novel"));
            if (bookList != null) {
                books.addAll(bookList);
            }
        }
        return books;
    }

}
