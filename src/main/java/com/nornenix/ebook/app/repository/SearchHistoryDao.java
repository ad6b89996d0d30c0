/*
 * Handles search. searchBooks sends the query over HTTP, getHotWords reads hot words from LitePal,
 * and the search history is kept through PrefsHelper under one key as a single string with entries
 * joined by '#'. addSearchHistory puts the newest term first, drops duplicates and keeps at most
 * five, and getSearchHistoryPrefs splits the string back into a list.
 */
package com.nornenix.ebook.app.repository;

import android.content.Context;
import android.text.TextUtils;

import com.nornenix.ebook.app.bean.SearchStr;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 搜索历史记录，网络请求
 */
public class SearchHistoryDao {

    public void searchBooks(Context context, Map<String, String> params, ResponseListener listener) {
        String url = ApiUrls.buildPathUrl(ApiUrls.getSearchUrl(), params);
        HttpFactory.create(context, HttpFactory.HttpMethod.get).url(url).params(params).execute(listener);
    }

    /**
     * The recommended books' names that the shelf stores in their own table: the hot words.
     */
    public List<String> getHotWords() {
        List<String> stringList = new ArrayList<>();
        for (SearchStr s : DataSupport.findAll(SearchStr.class)) {
            stringList.add(s.getStr());
        }
        return stringList;
    }

    public List<String> getSearchHistoryPrefs() {
        List<String> stringList = new ArrayList<>();
        String value = PrefsHelper.getInstance().getString("search_history_key", "");
        // Each stored entry ends with '#' and empty pieces are skipped, so an empty stored value
        // gives an empty list.
        for (String s : value.split("#")) {
            if (!TextUtils.isEmpty(s)) {
                stringList.add(s);
            }
        }
        return stringList;
    }

    public void addSearchHistory(String str) {
        String value = PrefsHelper.getInstance().getString("search_history_key", "");
        List<String> stringList = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            String[] ss = value.split("#");
            for (String s : ss) {
                if (!TextUtils.isEmpty(s)) {
                    // Dropping the old copies of str means that searching a term again moves it to
                    // the front instead of listing it twice.
                    if (!str.equals(s)) {
                        stringList.add(s);
                    }
                }
            }
            // Counts the entries left after the copy of str was filtered out, so re-adding an
            // existing entry when five are stored keeps five.
            if (stringList.size() >= 5) {
                stringList.remove(stringList.size() - 1);
            }
        }
        // Example: with 'a#b#' stored, adding 'c' stores 'c#a#b#' and adding 'b' stores 'b#a#'. A
        // term that contains '#' is saved as it is but read back as separate entries.
        stringList.add(0, str);
        StringBuilder sb = new StringBuilder();
        for (String s : stringList) {
            sb.append(s).append("#");
        }
        PrefsHelper.getInstance().putString("search_history_key", sb.toString());
    }

    public void clearSearchHistory() {
        PrefsHelper.getInstance().putString("search_history_key", "");
    }
}
