/*
 * Shows the end-of-reading screen: a list of at most five books drawn from a cached JSON row
 * stored through LitePal, and two buttons that reopen MainActivity with a type extra and then
 * close this screen. onCreate must run initViews before loadCachedBooks, because the loader sets
 * its adapter on the RecyclerView that initViews finds. The volume keys are consumed here: the
 * first volume-up press finishes the activity, volume-down does nothing, and other keys go to the
 * base class.
 */
package com.nornenix.ebook.app.ui.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.SimpleBookListAdapter;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.BookListDivider;
import com.nornenix.ebook.app.widget.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 阅读结束页
 *
 */
public class BookReadEndActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in initViews; loadCachedBooks dereferences it, so it must be set first.
     */
    private RecyclerView recyclerView;
    /**
     * Stays null unless a cache row is found and parsed; the click listener reads items through
     * this field.
     */
    private SimpleBookListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_readend);
        initViews();
        loadCachedBooks();
    }

    private void loadCachedBooks() {
        // Takes the first CacheBean whose key column matches the fixed key; with no row or an
        // empty value, the method returns early and the list gets no adapter.
        CacheBean cacheBean = DataSupport.where("key = ?", "BookShel_Search_Key").findFirst(CacheBean.class);
        if (cacheBean == null) {
            return;
        }
        String value = cacheBean.getValue();
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Any JSON or conversion failure is caught and only logged, so the list stays empty
        // instead of the screen failing.
        try {
            List<Book> books;
            JSONObject jsonObject = new JSONObject(value);
            books = GsonDataHelper.formListToBook(jsonObject);
            adapter = new SimpleBookListAdapter(this);
            // The full parsed list is trimmed first, e.g. 12 cached books become 5 randomly chosen
            // distinct ones.
            adapter.appendToList(pickRandomBooks(books));
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position is mapped back to a Book and passed as the "book" extra to the
                    // detail screen.
                    Book book = (Book) adapter.getItem(position);
                    Intent intent = new Intent(BookReadEndActivity.this, BookDetailActivity.class);
                    intent.putExtra("book", book);
                    AppNavigator.getInstance().startActivity(BookReadEndActivity.this, intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // The toolbar title comes from the "title" extra of the launching intent.
        initTopBarOnlyTitle(R.id.book_readend_actionbar, getIntent().getStringExtra("title"));
        recyclerView = (RecyclerView) findViewById(R.id.book_readend_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new BookListDivider(this, LinearLayoutManager.VERTICAL));
        findViewById(R.id.book_readend_to_bookshelf_bt).setOnClickListener(this);
        findViewById(R.id.book_readend_to_bookcity_bt).setOnClickListener(this);

    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for both volume keys keeps the event from reaching the base class; the
        // repeat-count check means holding volume-up closes the screen once, on the first press
        // only.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getRepeatCount() == 0) {

            }
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (event.getRepeatCount() == 0) {
                finish();
            }
        }else {
             result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events of the volume keys are consumed as well, matching onKeyDown.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
        } else {
            result = super.onKeyUp(keyCode,event);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Both buttons open MainActivity, with "type" 1001 for the bookshelf and 1002 for the book
        // city, then finish so this screen is not kept.
        switch (view.getId()) {
            case R.id.book_readend_to_bookshelf_bt: {//返回书架
               Intent intent = new Intent(this,MainActivity.class);
                intent.putExtra("type",1001);
                startActivity(intent);
                finish();
                break;
            }

            case R.id.book_readend_to_bookcity_bt: {//逛逛书城
                Intent intent = new Intent(this,MainActivity.class);
                intent.putExtra("type",1002);
                startActivity(intent);
                finish();
                break;
            }
        }
    }
    /**
     * With more than four books, draws five distinct indices by retrying until an unpicked index
     * comes up; since size is at least five, the loop always ends.
     */
    private List<Book> pickRandomBooks(List<Book> set) {
        List<Book> books = new ArrayList<>();
        int size = set.size();
        // Four or fewer books are returned as the same list object, in order, including an empty
        // list.
        if (size<=4) return set;

        Random rand = new Random();
        // Marks indices already drawn; e.g. with size 6, a second draw of index 3 is rejected and
        // redrawn.
        boolean[] picked = new boolean[size];
        int randNum = 0;
        for (int i = 0; i <5; i++) {
            do {
                // 如果产生的数相同继续循环
                randNum = rand.nextInt(size);
            } while (picked[randNum]);
            picked[randNum] = true;
            books.add(set.get(randNum));
        }
        return books;
    }
}
