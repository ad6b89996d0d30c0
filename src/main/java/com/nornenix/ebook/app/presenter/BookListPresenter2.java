/*
 * Loads and manages the signed-in user's book lists for a BookListView3. Detail and delete
 * requests are built here, sent through HttpFactory, and the caller's listener is passed straight
 * through. List loading reports to the view itself, either from UserBookListApi or from lists
 * already held in UserSession. Each load ends in showBookList or onLoadEnd, and onLoadEnd covers
 * both running out of data and failure.
 */
package com.nornenix.ebook.app.presenter;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.mvp.view.BookListView3;
import com.nornenix.ebook.app.bean.BookListHot;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.repository.UserBookListApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 书单管理
 */
public class BookListPresenter2 {
    private BookListView3 view;
    private UserBookListApi model;

    public BookListPresenter2(BookListView3 view) {
        this.model = new UserBookListApi();
        this.view = view;
    }

    public void loadBookListDetail(String bookListId, ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", bookListId);
        // cache(true) lets detail responses come from the HTTP cache; the delete request does not
        // set this.
        HttpFactory.create(view.getViewContext(), HttpFactory.HttpMethod.get).params(params).cache(true).url(ApiUrls.getBooklistDetailUrl()).execute(listener);
    }

    /**
     * Deletes the signed-in user's list with this id on the server; the listener is passed straight through.
     */
    public void deleteBookList(String bookListId, ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", bookListId);
        HttpFactory.create(view.getViewContext(), HttpFactory.HttpMethod.get).params(params).url(ApiUrls.getBooklistDeleteUrl()).execute(listener);
    }

    /**
     * type 0 asks the server for the user's lists, ten at a time, page by page. Other types use
     * the lists held in UserSession as one single page. Page 1 shows them; any other page reports
     * failure.
     */
    public void loadBookLists(int page, int type) {
        if (type == 0) {
            Map<String, String> params = new HashMap<>();
            // The session user id picks whose lists the server returns, so a user must be signed
            // in.
            params.put("userid", UserSession.getInstance().getUser().getUserid());
            params.put("page", String.valueOf(page));
            params.put("num", "10");
            model.loadUserBookLists(view.getViewContext(), params, new ResponseListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    List<BookListHot> list = GsonDataHelper.formListToBookListHot(jsonObject);
                    if (list != null) {
                        view.showBookList(list);
                    } else {
                        // A null parse result ends paging the same way a network failure does, so
                        // the view cannot tell them apart.
                        view.onLoadEnd();
                    }
                }

                @Override
                public void onFailure(String s) {
                    view.onLoadEnd();
                }
            });
        } else {
            // Session lists have no paging: for example, type 1 with page 2 goes straight to
            // onLoadEnd, which stops further paging.
            if (page == 1) {
                List<BookListHot> list = UserSession.getInstance().getBookLists();
                if (list != null) {
                    view.showBookList(list);
                } else {
                    view.onLoadEnd();
                }
            } else {
                view.onLoadEnd();
            }
        }
    }
}
