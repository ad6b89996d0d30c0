/*
 * Pages between a novel's chapter directory and its bookmarks, two BookDirFragment instances built
 * from the same intent extras that differ only in their first argument. One toolbar text view does
 * double duty. On the directory page it toggles between scrolling to top and bottom; on the
 * bookmark page it reads "编辑" and opens edit mode, which the back key closes first. An EventBus
 * action re-reads both tab titles, and finish picks a slide animation by the intent's "type".
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.booklist.BookDirFragment;
import com.nornenix.ebook.app.utils.EventMessage;

import java.util.ArrayList;
import java.util.List;

public class BookNovelDirActivity extends BaseActivity
{
    private TabLayout                tabLayout;
    private ViewPager                viewPager;
    private NovelPagerAdapter        pagerAdapter;
    private String                   dirType;
    private TextView                 actionText;
    private String                   scrollLabel;
    /**
     * Index 0 is always the directory and index 1 the bookmarks; the click listener, the key
     * handler and the event callback all rely on this order.
     */
    private List<BookDirFragment> fragments = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_dirs);
        // initViews creates the pager, tabs and action text that initData then wires together, so
        // it must run first.
        initViews();
        initData();
    }

    private void initData()
    {
        Intent intent = getIntent();
        String novelId = intent.getStringExtra("novelId");
        int position = intent.getIntExtra("position", 0);
        this.dirType = intent.getStringExtra("type");
        Book book = (Book) intent.getSerializableExtra("book");

        this.fragments.add(BookDirFragment.newInstance("NovelDir", novelId, position, this.dirType, book));
        this.fragments.add(BookDirFragment.newInstance("BookMark", novelId, position, this.dirType, book));

        // The adapter constructor adds two tabs before setupWithViewPager links the tab layout to
        // the pager, whose page titles come from getPageTitle.
        this.pagerAdapter = new NovelPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    private void initViews()
    {
        String novelName = getIntent().getStringExtra("novelName");
        initTopBarOnlyTitle(R.id.novel_dirs_actionbar, novelName);
        this.actionText = (TextView) findViewById(R.id.novel_dirs_actionbar_collection);
        this.viewPager = (ViewPager) findViewById(R.id.novel_dirs_view_pager);
        this.tabLayout = (TabLayout) findViewById(R.id.novel_dirs_tab_layout);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Returning to the directory page restores scrollLabel, so the top/bottom toggle
                // keeps its state across page switches.
                if(position == 0)
                    actionText.setText(scrollLabel);
                else
                    actionText.setText("编辑");
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // The tag names the scroll the next tap performs, and scrollLabel is its visible text;
        // both start as the bottom pair and are swapped together on each tap.
        this.scrollLabel = "底部";
        this.actionText.setText(this.scrollLabel);
        this.actionText.setTag("bottom");
        this.actionText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The branch is chosen by the shown text, so scrollLabel must never be "编辑" or the
                // directory page would open bookmark edit mode.
                if(BookNovelDirActivity.this.actionText.getText().toString().equals("编辑"))
                {
                    BookNovelDirActivity.this.fragments.get(1).enterEditMode();
                }
                else
                {
                    // The tag, not the text, picks the direction. "top" calls scrollToPosition(0)
                    // and arms "bottom"; "bottom" calls scrollToPosition(1) and arms "top".
                    if(v.getTag().equals("top"))
                    {
                        BookNovelDirActivity.this.fragments.get(0).scrollToPosition(0);
                        BookNovelDirActivity.this.scrollLabel = "底部";
                        BookNovelDirActivity.this.actionText.setTag("bottom");
                    }
                    else if(v.getTag().equals("bottom"))
                    {
                        BookNovelDirActivity.this.fragments.get(0).scrollToPosition(1);
                        BookNovelDirActivity.this.scrollLabel = "顶部";
                        BookNovelDirActivity.this.actionText.setTag("top");
                    }
                    BookNovelDirActivity.this.actionText.setText(BookNovelDirActivity.this.scrollLabel);
                }
            }
        });
    }

    @Override
    protected void onEventCallback(EventMessage message)
    {
        if("refresh_bookmark_tablayout".equals(message.getAction()))
        {
            // Both titles are re-read from the fragments, so counts they include stay current
            // after bookmark changes.
            this.tabLayout.getTabAt(0).setText(this.fragments.get(0).getTabTitle(0));
            this.tabLayout.getTabAt(1).setText(this.fragments.get(1).getTabTitle(1));
        }
    }

    @Override
    protected int getToolBarMenuView()
    {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem)
    {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed only on the bookmark tab while it is in edit mode; otherwise normal
        // back handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK
                && this.tabLayout.getSelectedTabPosition() == 1
                && this.fragments.get(1).isEditMode())
        {
            this.fragments.get(1).exitEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Opening from the "detail_new_chapter" type skips the custom slide animation and keeps
        // the default transition.
        if(!"detail_new_chapter".equals(this.dirType))
            overridePendingTransition(R.anim.in_left, R.anim.in_right);
    }


    /**
     * Serves the same two fragment instances from the list rather than creating new ones, and
     * takes the tab titles from those fragments.
     */
    private final class NovelPagerAdapter extends FragmentStatePagerAdapter
    {
        public NovelPagerAdapter(FragmentManager fm)
        {
            super(fm);
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return BookNovelDirActivity.this.fragments.get(position).getTabTitle(position);
        }
    }
}
