/*
 * Shows the user's book lists as two pages of BookListFragment2, built with arguments 0 and 1, in
 * a ViewPager linked to a TabLayout. The page titles are "我发布的书单" for position 0 and "我收藏的书单" for
 * position 1.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.booklist.BookListFragment2;
import com.nornenix.ebook.app.utils.EventMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的书单.
 */
public class MyBookListActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private BookListPagerAdapter pagerAdapter;
    /**
     * Filled in initData before the adapter is created; the adapter's count and items come
     * straight from this list.
     */
    private List<BookListFragment2> fragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booklist);
        initViews();
        initData();
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.my_booklist_actionbar, "我的书单");
        viewPager = (ViewPager) findViewById(R.id.my_booklist_dirs_view_pager);
        tabLayout = (TabLayout) findViewById(R.id.my_booklist_tab_layout);
    }

    private void initData() {
        // The newInstance argument equals the page position, which getPageTitle relies on for
        // naming.
        fragments.add(BookListFragment2.newInstance(0));
        fragments.add(BookListFragment2.newInstance(1));
        pagerAdapter = new BookListPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, replacing the two blank tabs
        // added in the adapter constructor with titled ones.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {

    }

    //书单页面适配器
    private class BookListPagerAdapter extends FragmentStatePagerAdapter {
        public BookListPagerAdapter(FragmentManager fm) {
            super(fm);
            // The constructor adds two untitled tabs to the enclosing activity's tabLayout, which
            // must already be bound by initViews.
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter may destroy a page and ask for it again; it always gets back the
            // same instance from the list.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the second title.
            return position == 0 ? "我发布的书单" : "我收藏的书单";
        }
    }


}
