/*
 * Book-city screen that shows books in a three-column staggered grid, with a toolbar for search
 * and categories. initViews binds the views first, then setupListeners creates the adapter and the
 * presenter and starts the first load. Results come back through the BookCityView callbacks
 * showBooks and showLoadFailed, which move the LoadingView to success or failed. Its reload button
 * calls loadBookCity again. Clicks on a section button or a tab build a Classify with a numeric
 * category type and open BookClassifyListActivity, while item clicks open BookDetailActivity.
 */
package com.nornenix.ebook.app.ui.booklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookCityAdapter;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.helper.SearchLauncher;
import com.nornenix.ebook.app.presenter.BookCityPresenter;
import com.nornenix.ebook.app.mvp.view.BookCityView;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.BookClassifyActivity;
import com.nornenix.ebook.app.ui.activity.BookClassifyListActivity;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.FullStaggeredGridLayoutManager;
import com.nornenix.ebook.app.widget.LoadingView;

import java.util.List;

public class BookCityFragment extends BaseFragment
        implements Toolbar.OnMenuItemClickListener, BookCityView {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private BookCityAdapter adapter;
    private BookCityPresenter presenter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_book_city, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // super registers with EventBus first. initViews must run before setupListeners, which
        // uses recyclerView, and the reload callback set in initViews relies on the presenter that
        // setupListeners creates.
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupListeners();
    }

    private void setupListeners() {

        adapter = new BookCityAdapter(getContext());
        // The adapter exists before loadBookCity is called, because showBooks writes into it.
        recyclerView.setAdapter(adapter);

        presenter = new BookCityPresenter(this);
        presenter.loadBookCity();

        // For a section's view-more button, categoryId picks the list type: "1" gives 15, "2"
        // gives 16, "4" gives 17 and "5" gives 18. The item's title becomes the list name. "3"
        // returns without opening anything. Any other id still opens the list, with a Classify
        // whose category type was never set.
        adapter.setOnInViewClickListener(R.id.item_simple_book_view_more, new BaseAdapter2.InViewClickListener() {
            @Override
            public void onInViewClick(View view, View v, final Integer position) {
                Book bookCity = adapter.getItem(position);
                String categoryId = bookCity.getCategoryId();
                Classify classify = new Classify();
                classify.setName(bookCity.getBookTitle());
                if ("1".equals(categoryId)) {
                    classify.setCategoryType(15);
                } else if ("2".equals(categoryId)) {
                    classify.setCategoryType(16);
                } else if ("3".equals(categoryId)) {
                    return;
                } else if ("4".equals(categoryId)) {
                    classify.setCategoryType(17);
                } else if ("5".equals(categoryId)) {

                    classify.setCategoryType(18);
                }

                Intent intent = new Intent(getActivity(), BookClassifyListActivity.class);
                intent.putExtra("Classify", classify);
                AppNavigator.getInstance().startActivity(getActivity(), intent);
            }
        });

        adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Book bookCity = adapter.getItem(position);
                int type = bookCity.getBookType();
                // Books of type 1 do nothing on click. Every other type opens BookDetailActivity
                // with the Book as the "book" extra.
                if (type != 1) {
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    intent.putExtra("book", bookCity);
                    AppNavigator.getInstance().startActivity(getActivity(), intent);
                }

            }
        });
        // All four tab texts share one listener, and the clicked view's id picks the name and
        // category types 11 to 14. Only these four ids are registered, so every click takes one of
        // the switch cases.
        Integer[] resIds = {R.id.item_book_city_tab_recommend_txt, R.id.item_book_city_tab_collect_txt, R.id.item_book_city_tab_hot_txt, R.id.item_book_city_tab_over_txt};
        for (Integer resId : resIds) {
            adapter.setOnInViewClickListener(resId, new BaseAdapter2.InViewClickListener() {
                @Override
                public void onInViewClick(View view, View v, Integer position) {
                    Classify classify = new Classify();
                    int clickId = v.getId();
                    switch (clickId) {
                        case R.id.item_book_city_tab_recommend_txt:
                            classify.setName("推荐");
                            classify.setCategoryType(11);
                            break;
                        case R.id.item_book_city_tab_collect_txt:
                            classify.setName("收藏");
                            classify.setCategoryType(12);
                            break;
                        case R.id.item_book_city_tab_hot_txt:
                            classify.setName("热更");
                            classify.setCategoryType(13);
                            break;
                        case R.id.item_book_city_tab_over_txt:
                            classify.setName("完结");
                            classify.setCategoryType(14);
                            break;
                    }
                    Intent intent = new Intent(getActivity(), BookClassifyListActivity.class);
                    intent.putExtra("Classify", classify);
                    AppNavigator.getInstance().startActivity(getActivity(), intent);
                }
            });
        }
    }

    private void initViews() {

        // The fragment itself is the toolbar's click listener, so menu taps arrive in
        // onMenuItemClick.
        toolbar = (Toolbar) getView().findViewById(R.id.fragment_city_toolbar);
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.toolbar_menu_book_city);
        toolbar.setOnMenuItemClickListener(this);

        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_city_recycler_view);
        recyclerView.setHasFixedSize(true);
        // The grid has three vertical spans.
        recyclerView.setLayoutManager(new FullStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        loadingView = (LoadingView) getView().findViewById(R.id.view_loadingview);
        // The LoadingView stays in the loading state until showBooks or showLoadFailed changes it.
        loadingView.setType(LoadingView.LoadingState.loading);
        loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                // Reload reuses the presenter created in setupListeners.
                presenter.loadBookCity();
            }
        });
    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        /**
         * 点击toolBar菜单响应
         */
        switch (item.getItemId()) {
            case R.id.book_city_action_search:
                // Search opens the search screen, and edit_ok opens BookClassifyActivity. Whatever
                // the item, the method returns Fragment.onOptionsItemSelected's result.
                SearchLauncher.launch(getContext());
                break;
            case R.id.book_city_action_edit_ok:
                Intent intent = new Intent(getActivity(), BookClassifyActivity.class);
                AppNavigator.getInstance().startActivity(getActivity(), intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showBooks(List<Book> data) {
        // The state is set to success before the data goes to the adapter's appendToList, and the
        // whole grid is then redrawn.
        loadingView.setType(LoadingView.LoadingState.success);
        adapter.appendToList(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public Context getViewContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void showLoadFailed() {
        // Only the LoadingView changes, and items already in the adapter stay in place.
        loadingView.setType(LoadingView.LoadingState.failed);
    }
}
