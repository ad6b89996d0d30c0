/*
 * Lists the user's reading footprints. FootprintPresenter loads them and hands them back through
 * showFootprints, which builds a new adapter each time. The toolbar reuses the search menu: its
 * search action is hidden and its other item is renamed to a clear command, which asks for
 * confirmation, clears the footprints and reloads. Tapping a row rebuilds a Book from that
 * footprint and opens BookDetailActivity with it.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.adapter.FootprintAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.view.FootprintView;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.presenter.FootprintPresenter;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.TipsDialog;

import java.util.List;

/**
 * 我的足迹.
 */
public class MyFootprintActivity extends BaseActivity implements FootprintView {
    private RecyclerView recyclerView;

    private FootprintPresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_footprint);
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        // The activity passes itself as the FootprintView, so the loaded list arrives in
        // showFootprints, not as a return value.
        presenter = new FootprintPresenter(this);
        presenter.loadFootprints();
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.my_footprint_actionbar, "我的足迹");
        recyclerView = (RecyclerView) findViewById(R.id.my_footprint_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    protected int getToolBarMenuView() {
        // Both menu items come from the search screen's menu; onPrepareOptionsMenu adapts them for
        // this screen.
        return R.menu.toolbar_menu_search_activity;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.search_activity_toolbar_search_bt:
                showTipDialog(this, "是否清空我的足迹?", new TipsDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The reload after clearing replaces the list on screen, because each
                        // showFootprints call installs a fresh adapter.
                        presenter.clearFootprints();
                        presenter.loadFootprints();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search action is hidden and the remaining item becomes "清空", so onItemMenuSelected
        // treats that item id as "clear".
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.search_activity_toolbar_search_bt).setTitle("清空");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void showFootprints(List<Footprint> footprintBeanList) {
        // A new adapter is built on every load, so earlier rows are replaced, not appended to.
        final FootprintAdapter adapter = new FootprintAdapter(this);
        adapter.appendToList(footprintBeanList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position refers to the adapter from this call, which is the one currently
                // shown.
                Footprint bean = adapter.getItem(position);
                // Only the novel's id, name, cover and intro, the category name and the author
                // name are copied; all other Book fields keep their defaults when
                // BookDetailActivity reads them.
                Book book = new Book();
                Book.NovelNameBean novel = new Book.NovelNameBean();
                novel.setId(bean.getNovelId());
                novel.setName(bean.getName());
                novel.setCover(bean.getIcon());
                novel.setIntro(bean.getContent());
                book.setNovel(novel);

                Book.CategoryNameBean category = new Book.CategoryNameBean();
                category.setName(bean.getCategory());
                book.setCategory(category);

                Book.AuthorNameBean author = new Book.AuthorNameBean();
                author.setName(bean.getAuthor());
                book.setAuthor(author);

                Intent intent = new Intent(MyFootprintActivity.this,BookDetailActivity.class);
                // The Book travels in the "book" extra, so it has to be Serializable or Parcelable
                // for this putExtra call to compile.
                intent.putExtra("book",book);
                AppNavigator.getInstance().startActivity(MyFootprintActivity.this,intent);

            }
        });
    }
}
