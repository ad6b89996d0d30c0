/*
 * Turns server JSON responses into bean objects with one shared Gson. A single object comes from
 * the "data" object of a response. Lists come either from the "data" array of a response or from a
 * JSONArray passed in directly. Every public method goes through formList or formBook, which turn
 * the org.json value back into text and let Gson bind it. Callers must check for null, which is
 * what they get for a missing value or any parse error, never an empty list.
 */
package com.nornenix.ebook.app.net.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookComment;
import com.nornenix.ebook.app.bean.BookListDetail;
import com.nornenix.ebook.app.bean.BookListHot;
import com.nornenix.ebook.app.bean.BookSource;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.bean.ChapterRuleBean;
import com.nornenix.ebook.app.bean.Classify;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把服务器响应的data解析成bean，失败时返回null
 */
public class GsonDataHelper {
    /**
     * One instance serves every call, since the parsers keep no per-call state here.
     */
    private static final Gson gson = new Gson();

    private static <T> List<T> formList(JSONArray array, Class<T> cls) {
        if (array == null) return null;
        try {
            // A generic T has no class literal, so TypeToken.getParameterized builds the List type
            // at runtime; cls = Book gives List<Book>.
            return gson.fromJson(array.toString(), TypeToken.getParameterized(List.class, cls).getType());
        } catch (Exception e) {
            // Any Gson error, such as a field of the wrong type, is logged and becomes null, so
            // callers treat it like missing data.
            e.printStackTrace();
            return null;
        }
    }

    private static <T> List<T> formData(JSONObject response, Class<T> cls) {
        // optJSONArray gives null when "data" is absent or is not an array, and formList then
        // returns null as well.
        return response == null ? null : formList(response.optJSONArray("data"), cls);
    }

    public static Book formBook(JSONObject response) {
        // optJSONObject gives null when "data" is missing or is not an object, such as an array,
        // so such a response yields null.
        JSONObject data = response == null ? null : response.optJSONObject("data");
        if (data == null) return null;
        try {
            return gson.fromJson(data.toString(), Book.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<Book> formListToBook(JSONObject response) {
        return formData(response, Book.class);
    }

    public static List<Book> formListToBook(JSONArray array) {
        return formList(array, Book.class);
    }

    public static List<BookComment> formListToBookComment(JSONObject response) {
        return formData(response, BookComment.class);
    }

    public static List<BookListHot> formListToBookListHot(JSONObject response) {
        return formData(response, BookListHot.class);
    }

    public static List<BookListDetail> formListToBookListDetail(JSONArray array) {
        return formList(array, BookListDetail.class);
    }

    public static List<ChapterBean> formListToChapterBean(JSONObject response) {
        return formData(response, ChapterBean.class);
    }

    public static List<ChapterRuleBean> formListToChapterRuleBean(JSONObject response) {
        return formData(response, ChapterRuleBean.class);
    }

    public static List<Classify> formListToClassify(JSONObject response) {
        return formData(response, Classify.class);
    }

    public static List<BookSource> formListToBookSource(JSONObject response) {
        return formData(response, BookSource.class);
    }
}
