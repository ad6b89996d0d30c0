/*
 * Book-list screen made of a toolbar and a TabLayout bound to a ViewPager of three
 * BookListRecommendFragment pages, each with its own type. onActivityCreated binds the views
 * first, then setupViewPager refills the shared fragments list and attaches a
 * FragmentStatePagerAdapter that reads pages and titles from it. The toolbar's add item opens
 * login when the user is not logged in, and the create-list screen otherwise.
 */
package com.nornenix.ebook.app.ui.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.helper.SearchLauncher;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.CreateBookListActivity;
import com.nornenix.ebook.app.ui.activity.LoginActivity;
import com.nornenix.ebook.app.utils.EventMessage;

import java.util.ArrayList;
import java.util.List;

public class BookListFragment extends BaseFragment
        implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BookListPagerAdapter adapter;
    /**
     * Filled by setupViewPager and read by the inner adapter for both count and pages. The adapter
     * must therefore be built after the list is filled.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupViewPager();
    }

    private void setupViewPager() {
        // Types 0, 1 and 2 match the page titles at positions 0, 1 and 2. A recreated view starts
        // from new pages.
        fragments.clear();
        fragments.add(BookListRecommendFragment.newInstance(0));
        fragments.add(BookListRecommendFragment.newInstance(1));
        fragments.add(BookListRecommendFragment.newInstance(2));

        // The child fragment manager makes the pages belong to this fragment and not to the
        // activity.
        adapter = new BookListPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // setupWithViewPager replaces the tabs added in the adapter constructor with one tab per
        // page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    /**
     * 视图初始化
     */
    private void initViews() {
        toolbar = (Toolbar) getView().findViewById(R.id.fragment_rank_list_toolbar);
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.toolbar_menu_rank_list);
        toolbar.setOnMenuItemClickListener(this);


        tabLayout = (TabLayout) getView().findViewById(R.id.book_list_tablayout);
        viewPager = (ViewPager) getView().findViewById(R.id.book_list_viewpager);
        // With three pages, a limit of 3 keeps every page alive once created, so switching tabs
        // never destroys a page's view.
        viewPager.setOffscreenPageLimit(3);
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
            case R.id.rank_list_action_search:
                SearchLauncher.launch(getContext());
                break;
            case R.id.book_list_add:
                // Users who are not logged in are sent to LoginActivity. Only logged-in users
                // reach CreateBookListActivity.
                if(!UserSession.getInstance().isLoggedIn()){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    AppNavigator.getInstance().startActivity(getActivity(), intent);
                }else{
                    Intent intent = new Intent(getActivity(), CreateBookListActivity.class);
                    AppNavigator.getInstance().startActivity(getActivity(), intent);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class BookListPagerAdapter extends FragmentStatePagerAdapter {
        public BookListPagerAdapter(FragmentManager fm) {
            super(fm);
            // Runs inside the constructor, so tabLayout must already be bound by initViews. It
            // adds one empty tab per page.
            for (int i = 0 ; i < fragments.size(); i++){
                tabLayout.addTab(tabLayout.newTab());
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in setupViewPager for that position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position above 2 gets an empty title. With three pages, none occurs.
            String result = "";
            switch (position) {
                case 0:
                    result = "推荐";
                    break;
                case 1:
                    result = "热门";
                    break;
                case 2:
                    result = "最新";
                    break;
                default:
                    break;
            }
            return result;
        }
    }

}
