/*
 * Handles the search screen. Paged keyword searches and typing suggestions go to the network,
 * while history and hot words come from SearchHistoryDao. Search results and failures go back to
 * BookSearchView, and suggestion failures are silent.
 */
package com.nornenix.ebook.app.presenter;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.repository.SearchHistoryDao;
import com.nornenix.ebook.app.mvp.view.BookSearchView;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索书籍界面逻辑处理层
 */
public class SearchPresenter {
	private BookSearchView searchView;
	private SearchHistoryDao searchModel = new SearchHistoryDao();

	public SearchPresenter(BookSearchView searchView) {
		this.searchView = searchView;
	}

	/**
	 * keyword is final so the callback can return it along with the results; each page holds 10
	 * results.
	 */
	public void searchBooks(final String keyword,int page) {
		Map<String, String> params = new HashMap<>();
		params.put("searchkey", keyword);
		params.put("page", String.valueOf(page));
		params.put("pagesize", "10");
		searchModel.searchBooks(searchView.getContext(), params,
				new ResponseListener() {
					@Override
					public void onSuccess(JSONObject response) {
						List<Book> books = GsonDataHelper.formListToBook(response);
						if (books!=null){
							searchView.showSearchResult(keyword, books);
						}else{
							searchView.onSearchFailed();
						}
					}
					@Override
					public void onFailure(String error) {
						searchView.onSearchFailed();
					}
				});
		
	}

	public void loadSearchHints(String searchKey) {
		Map<String, String> params = new HashMap<>();
		params.put("searchkey", searchKey);
		// The search key is encoded into the URL and is also passed as request params.
		String urlPath = ApiUrls.buildPathUrl(ApiUrls.getSuggestUrl(), params);
		HttpFactory.custom(searchView.getContext(), HttpFactory.HttpMethod.get)
				.url(urlPath).params(params)
				.execute(new ResponseListener() {

					@Override
					public void onSuccess(JSONObject response) {
						List<String> searchHints = new ArrayList<>();
						try {
							// getJSONArray throws when "data" is missing, and the catch then
							// leaves the suggestions not shown.
							JSONArray jsonArray = response
									.getJSONArray("data");
							int size = jsonArray.length();
							for (int i = 0; i < size; i++) {
								searchHints.add(jsonArray.optString(i));
							}
							searchView.showSuggestions(searchHints);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error) {

					}
				});
	}

	public void showSearchHistory() {
		// The stored history goes straight to the view with no network call.
		List<String> history = searchModel.getSearchHistoryPrefs();
		searchView.showHistory(history);
	}

	public void showHotWords() {
		List<String> hotWords = searchModel.getHotWords();
		searchView.setHotWords(hotWords);
	}

	public void saveSearchHistory(String key) {
		// This only writes the entry; showSearchHistory has to be called again for the view to
		// show it.
		searchModel.addSearchHistory(key);
	}

	public void clearSearchHistory() {
		searchModel.clearSearchHistory();
	}
}
