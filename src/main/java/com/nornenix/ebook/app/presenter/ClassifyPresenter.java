/*
 * Supplies the category screen: the list of categories, taken either from a preferences cache or
 * from the server, and paged books for a chosen category. loadCachedClassifies can show the stored
 * copy straight away, while loadClassifies fetches fresh data and overwrites that copy.
 * loadClassifyBooks turns the category's type into sort and filter parameters, calls ClassifyApi,
 * and passes either the books or a failure to BookListView.
 */
package com.nornenix.ebook.app.presenter;

import android.text.TextUtils;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.repository.ClassifyApi;
import com.nornenix.ebook.app.mvp.view.BookListView;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.utils.PrefsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类别逻辑层
 */
public class ClassifyPresenter {

    private BookListView classifyView;
    private ClassifyApi classifyModel = new ClassifyApi();

    public ClassifyPresenter(BookListView classifyView) {
        this.classifyView = classifyView;
    }

    public void loadCachedClassifies() {
        // An empty string means nothing is stored. Stored text that is not valid JSON is only
        // printed, and a null or empty list is not shown.
        String cachedData = PrefsHelper.getInstance().getString("book_class_data", "");
        if (!TextUtils.isEmpty(cachedData)) {
            try {
                JSONObject data = new JSONObject(cachedData);
                List<Classify> classifies = GsonDataHelper.formListToClassify(data);
                if (classifies != null && classifies.size() > 0) {
                    classifyView.showClassifies(classifies);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void loadClassifies() {
        classifyModel.loadCategories(classifyView.getContext(), new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                List<Classify> classifies = GsonDataHelper.formListToClassify(response);
                if (classifies != null) {
                    classifyView.showClassifies(classifies);
                }
                // 保存缓存
                PrefsHelper.getInstance().putString("book_class_data", response.toString());
            }

            @Override
            public void onFailure(String error) {
                classifyView.onRefreshFailed();
            }
        });
    }

    public void loadClassifyBooks(Classify classify, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pagesize", "10");
        int type = classify.getCategoryType();
        // All branches sort descending with 10 per page. Type 11 ranks by total visits among good
        // books, 12 by downloads, 13 by last update, and 14 by total visits among finished books.
        // Types 15 and 16 rank monthly visits within two fixed category sets, 17 ranks monthly
        // visits with no category filter, and 18 ranks monthly visits among good books. Any other
        // type ranks monthly visits within the classify's own id.
        if (type == 11) {
            params.put("sort", "desc");
            params.put("order", "allvisit");
            params.put("isgood", "1");
        } else if (type == 12) {
            params.put("sort", "desc");
            params.put("order", "download");
        } else if (type == 13) {
            params.put("sort", "desc");
            params.put("order", "lastupdate");
        } else if (type == 14) {
            params.put("sort", "desc");
            params.put("order", "allvisit");
            params.put("isover", "1");
        } else if (type == 15) {
            params.put("sort", "desc");
            params.put("order", "monthvisit");
            params.put("category", "1|2|3|4|6|7|8|9|10|11");
        } else if (type == 16) {
            params.put("sort", "desc");
            params.put("order", "monthvisit");
            params.put("category", "5|12|13");
        } else if (type == 17) {
            params.put("sort", "desc");
            params.put("order", "monthvisit");
        } else if (type == 18) {
            params.put("sort", "desc");
            params.put("order", "monthvisit");
            params.put("isgood", "1");
        } else {
            params.put("sort", "desc");
            params.put("order", "monthvisit");
            params.put("category", classify.getId());
        }
        // The key "all" drops any category filter, including those set by types 15, 16 and the
        // default branch. For example, a type-20 classify with key "all" is ranked by monthly
        // visits with no category filter.
        if ("all".equals(classify.getKey())) {
            params.remove("category");
        }
        classifyModel.loadNovelList(classifyView.getContext(), params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                List<Book> books = GsonDataHelper.formListToBook(response);
                // A null conversion is reported the same way as a network failure.
                if (books != null) {
                    classifyView.onBooksLoaded(books);
                } else {
                    classifyView.onRefreshFailed();
                }
            }

            @Override
            public void onFailure(String error) {
                classifyView.onRefreshFailed();
            }
        });
    }
}
