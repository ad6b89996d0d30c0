/*
 * Reuses the shelf picker's screen, adapter and selection handling, but fills the list from a
 * search instead of the shelf. initData shows the search bar, and both the keyboard action and the
 * button run search. The first page of results is parsed with GsonDataHelper, mapped to
 * CollectBook, and replaces whatever the adapter showed before.
 */
package com.nornenix.ebook.app.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.repository.SearchHistoryDao;
import com.nornenix.ebook.app.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Picks books found by a search for the book list being created.
 */
public class AddBookBySearchActivity extends AddBookByShelfActivity {
    private EditText searchInput;

    @Override
    protected String getTitleText() {
        return "搜索添加";
    }

    @Override
    protected void initData() {
        // The parent's onCreate calls this after the adapter exists. Overriding it means the shelf
        // books are never loaded; the layout's search bar is made visible instead.
        findViewById(R.id.add_book_search_layout).setVisibility(View.VISIBLE);
        searchInput = (EditText) findViewById(R.id.add_book_search_et);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                // Returning true consumes every editor action, so any IME action, not only search,
                // runs a search.
                return true;
            }
        });
        findViewById(R.id.add_book_search_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        String keyword = searchInput.getText().toString().trim();
        // Because of the trim, an input of only spaces counts as empty and sends no request.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils2.showToast(this, "请输入关键字搜索");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("searchkey", keyword);
        // Only page 1 with at most 10 results is requested, and nothing here loads further pages.
        params.put("page", "1");
        params.put("pagesize", "10");
        new SearchHistoryDao().searchBooks(this, params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                List<Book> books = GsonDataHelper.formListToBook(response);
                List<CollectBook> found = new ArrayList<>();
                // A null list, from a missing "data" or a parse error, leaves found empty, so the
                // clear below empties the list.
                if (books != null) {
                    for (Book book : books) {
                        found.add(toCollectBook(book));
                    }
                }
                // Clearing first makes each search replace the earlier results instead of adding
                // to them.
                adapter.clear();
                adapter.appendToList(found);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                ToastUtils2.showToast(AddBookBySearchActivity.this, message);
            }
        });
    }

    /** The fields a book list entry shows, as CollectRepository fills them for the shelf. */
    private CollectBook toCollectBook(Book book) {
        CollectBook collectBook = new CollectBook();
        // A book missing its novel, author, category or last chapter throws partway through; the
        // fields set so far are kept, the rest stay unset, and the entry is still listed.
        try {
            collectBook.setCollectId(book.getNovel().getId());
            collectBook.setName(book.getNovel().getName());
            collectBook.setIcon(book.getNovel().getCover());
            collectBook.setAuthor(book.getAuthor().getName());
            collectBook.setBookType(book.getCategory().getName());
            collectBook.setLastCapterName(book.getLast().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectBook;
    }
}
