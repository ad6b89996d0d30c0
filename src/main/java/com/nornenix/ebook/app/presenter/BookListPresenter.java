/*
 * Drives the book-list screens: paged lists of curated book lists, the detail of one list, and
 * favourite, unfavourite, like and dislike actions on a list. Each method builds a parameter map
 * and calls BookListApi with the view's context. GsonDataHelper converts the JSON response into
 * beans, which are then handed to BookListView2. Failures of the paged load and of votes reach the
 * view, but detail failures are silent.
 */
package com.nornenix.ebook.app.presenter;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.BookListDetail;
import com.nornenix.ebook.app.bean.BookListHot;
import com.nornenix.ebook.app.repository.BookListApi;
import com.nornenix.ebook.app.mvp.view.BookListView2;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.utils.ToastUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书单逻辑层
 */
public class BookListPresenter {
    private BookListView2 bookListView;
    private BookListApi bookListModel = new BookListApi();

    public BookListPresenter(BookListView2 bookListView) {
        this.bookListView = bookListView;
    }

    /**
     * Requests 10 items for the given page. type chooses the sort field: 0 uses "good_num", 1
     * "view_num" and 2 "create_time". Any other value sends only num and page.
     */
    public void loadBookLists(int type, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("num", "10");
        params.put("page", String.valueOf(page));
        switch (type) {
            case 0:
                params.put("order", "good_num");
                break;
            case 1:
                params.put("order", "view_num");
                break;
            case 2:
                params.put("order", "create_time");
                break;
        }
        bookListModel.loadBookLists(bookListView.getViewContext(), params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A null conversion is shown exactly like a network failure, so the view has a
                // single failed state for both.
                List<BookListHot> bookListHots = GsonDataHelper.formListToBookListHot(response);
                if (bookListHots != null) {
                    bookListView.showBookLists(bookListHots);
                } else {
                    bookListView.showLoadFailed();
                }
            }

            @Override
            public void onFailure(String error) {
                bookListView.showLoadFailed();
            }
        });
    }

    public void loadBookListDetail(String bookListId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", bookListId);
        bookListModel.loadBookListDetail(bookListView.getViewContext(), params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The counters sit under "data", and the books under a second "data" inside
                    // it. A missing outer object throws here, the exception is caught below, and
                    // the view receives nothing.
                    JSONObject object = response.optJSONObject("data");
                    String goodNum = object.optString("good_num");
                    String badNum = object.optString("bad_num");

                    JSONArray booksObject = object.optJSONArray("data");
                    if (booksObject != null) {
                        List<BookListDetail> bookListDetails = GsonDataHelper
                                .formListToBookListDetail(booksObject);
                        if (bookListDetails != null) {
                            // The counters arrive as strings. An empty or non-numeric value throws
                            // NumberFormatException, which is caught, and the details are then not
                            // shown.
                            bookListView.showBookListDetails(Integer.parseInt(goodNum), Integer.parseInt(badNum),
                                    bookListDetails);
                        }
                    }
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
     * @param type 1:收藏书单，2:取消收藏，3:喜欢，4:讨厌
     */
    public void voteBookList(String bookListId, final int type) {
        Map<String, String> params = new HashMap<>();
        params.put("id", bookListId);
        // The add-mark URL is the starting value, so type 1 and any type outside 1 to 4 both post
        // to it.
        String urlPath = ApiUrls.getBooklistMarkAddUrl();
        if (type == 1) {
            urlPath = ApiUrls.getBooklistMarkAddUrl();
        } else if (type == 2) {
            urlPath = ApiUrls.getBooklistMarkDelUrl();
        } else if (type == 3) {
            urlPath = ApiUrls.getBooklistAddGoodUrl();
        } else if (type == 4) {
            urlPath = ApiUrls.getBooklistAddBadUrl();
        }
        // type is final so both callbacks can pass it back, which tells the view which action
        // finished.
        bookListModel.postBookListAction(bookListView.getViewContext(), urlPath, params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                bookListView.showVoteResult(true, type);
            }

            @Override
            public void onFailure(String error) {
                bookListView.showVoteResult(false, type);
                // Besides the failed result, the error text from the request is shown as a toast.
                ToastUtils2.showToast(bookListView.getViewContext(), error);
            }
        });
    }

}
