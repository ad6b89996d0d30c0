/*
 * Shows one book list received as the serializable extra "bookListHot": its header fields come
 * from that object, and its entries are loaded through BookListPresenter, which calls back into
 * showBookListDetails. The toolbar item, the praise layout and the share image all go through
 * onItemMenuSelected or onClick, and vote requests carry an action code (1 collect, 2 uncollect, 3
 * praise). showVoteResult answers codes 1 to 4. Whether UserSession already holds the list's id
 * decides the menu title and which code is sent. invalidateOptionsMenu re-runs
 * onPrepareOptionsMenu, which also refreshes the collected flag that onDestroy reads.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookListDetailAdapter;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.mvp.view.BookListView2;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookListDetail;
import com.nornenix.ebook.app.bean.BookListHot;
import com.nornenix.ebook.app.helper.NotificationHelper;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.presenter.BookListPresenter;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ReflectCopier;
import com.nornenix.ebook.app.utils.TimeUtils;
import com.nornenix.ebook.app.utils.ToastUtils2;
import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.List;

public class BookListDetailActivity extends BaseActivity implements View.OnClickListener, BookListView2
{
    private RecyclerView                  recyclerView;
    private TextView                      nameText;
    private BookListDetailAdapter         adapter;
    private BookListHot                   bookList;
    private ImageView                     praiseImage;
    private LinearLayout                  praiseLayout;
    private TextView                      praiseText;
    private BookListPresenter             presenter;
    /**
     * Recomputed from UserSession on each onPrepareOptionsMenu run; onDestroy reads the last
     * value, not a fresh session check.
     */
    private boolean                       collected;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booklist_detail);
        // initViews must run first, because initData uses recyclerView and nameText, and
        // setContentView must precede both so findViewById can resolve the ids.
        initViews();
        initData();
    }

    private void initData()
    {
        initTopBarOnlyTitle(R.id.boollist_detail_actionbar, "书单详情");
        this.bookList = (BookListHot) getIntent().getSerializableExtra("bookListHot");
        this.adapter = new BookListDetailAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        this.presenter = new BookListPresenter(this);
        // Separate try blocks keep a failure in one section, such as a missing user or a
        // non-numeric bad_num, from skipping the sections after it.
        try {
            // The loaded entries and counts arrive later in showBookListDetails; a failure here is
            // only logged.
            this.presenter.loadBookListDetail(this.bookList.getId());
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            ImageLoaderHelper.loadCover(this.bookList.getUser().getAvatar(), (CircleImageView) findViewById(R.id.boollist_detail_icon_image));
            // Two font spans give a grey label followed by the creator's name in a darker colour;
            // Html.fromHtml turns the markup into styled text.
            String text = "<font color='#999999'>创建自     </font><font color='#333333'> "+ this.bookList.getUser().getName() +"</font>";
            this.nameText.setText(Html.fromHtml(text));
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            ((TextView) findViewById(R.id.boollist_detail_time_txt)).setText(TimeUtils.getTimeAgo(this.bookList.getCreate_time()));
            ((TextView) findViewById(R.id.boollist_detail_title_txt)).setText(this.bookList.getName());
            ((TextView) findViewById(R.id.boollist_detail_subhead_txt)).setText(this.bookList.getIntro());
            // Integer.parseInt throws NumberFormatException when bad_num is not a decimal integer;
            // the catch below absorbs it.
            setBadNumCount(Integer.parseInt(this.bookList.getBad_num()));
        } catch(Exception e) {
            e.printStackTrace();
        }

        this.adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Each adapter item is a BookListDetail. It is converted to a Book because
                // BookDetailActivity reads the "book" extra.
                final BookListDetail bookListDetail = (BookListDetail) BookListDetailActivity.this.adapter.getItem(position);
                Intent intent = new Intent(BookListDetailActivity.this, BookDetailActivity.class);
                intent.putExtra("book", toBook(bookListDetail));
                AppNavigator.getInstance().startActivity(BookListDetailActivity.this, intent);
            }
        });
    }

    /**
     * Counts above 10000 are shown in units of ten thousand with one decimal and a "万+" suffix;
     * e.g. 12345 → 12345/10000f = 1.2345 → "1.2万+". A count of exactly 10000 stays "10000".
     */
    private void setPraiseCount(int praiseCount) {
        String tempDesc = String.valueOf(praiseCount);
        if(praiseCount > 10000) {
            tempDesc = new DecimalFormat("0.0").format(praiseCount / 10000f) + "万+";
        }
        this.praiseText.setText(tempDesc);
    }

    private void setBadNumCount(int badNumCount) {
        String tempDesc = String.valueOf(badNumCount);
        if(badNumCount > 10000) {
            tempDesc = new DecimalFormat("0.0").format(badNumCount / 10000f) + "万+";
        }
    }

    private void initViews()
    {
        this.recyclerView = (RecyclerView) findViewById(R.id.boollist_detail_recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list's size does not depend on its adapter contents, so RecyclerView can skip
        // relayout of itself when items change.
        this.recyclerView.setHasFixedSize(true);
        this.nameText = (TextView) findViewById(R.id.boollist_detail_name_txt);
        this.praiseImage = (ImageView) findViewById(R.id.booklist_detail_praise_image);
        this.praiseText = (TextView) findViewById(R.id.booklist_detail_praise_txt);
        this.praiseLayout = (LinearLayout) findViewById(R.id.booklist_detail_praise_layout);
        this.praiseLayout.setOnClickListener(this);
        findViewById(R.id.booklist_detail_share_image).setOnClickListener(this);
        setViewsSelected();
    }

    /**
     * Builds a Book from a list entry's info section. Each nested bean is created empty first
     * because ReflectCopier.copyFields writes into an existing destination. If one copy throws,
     * the later sections keep their empty beans.
     */
    private Book toBook(BookListDetail bean)
    {
        BookListDetail.InfoNameBean infoNameBean = bean.getInfo();
        Book book = new Book();
        book.setNovel(new Book.NovelNameBean());
        book.setAuthor(new Book.AuthorNameBean());
        book.setCategory(new Book.CategoryNameBean());
        book.setLast(new Book.LastNameBean());
        book.setData(new Book.DataNameBean());
        book.setSource(new Book.SourceNameBean());
        book.setUrl(new Book.UrlNameBean());
        try
        {
            ReflectCopier.copyFields(infoNameBean.getNovel(), book.getNovel());
            ReflectCopier.copyFields(infoNameBean.getAuthor(), book.getAuthor());
            ReflectCopier.copyFields(infoNameBean.getCategory(), book.getCategory());
            ReflectCopier.copyFields(infoNameBean.getLast(), book.getLast());
            ReflectCopier.copyFields(infoNameBean.getData(), book.getData());
            ReflectCopier.copyFields(infoNameBean.getSource(), book.getSource());
            ReflectCopier.copyFields(infoNameBean.getUrl(), book.getUrl());
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Set outside the try, so the novel id is present even when a reflective copy above threw.
        book.getNovel().setId(infoNameBean.getNovel().getId());
        return book;
    }

    @Override
    protected void onEventCallback(EventMessage message) { }

    @Override
    protected int getToolBarMenuView()
    {
        // Reuses the search toolbar menu: onPrepareOptionsMenu hides action_search and retitles
        // the other item as the collect toggle.
        return R.menu.toolbar_menu_search_activity;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.search_activity_toolbar_search_bt:
                // A guest is sent to the login screen instead of voting.
                if(!UserSession.getInstance().isLoggedIn())
                {
                    Intent intent = new Intent(this, LoginActivity.class);
                    AppNavigator.getInstance().startActivity(this, intent);
                }
                else
                {
                    // Already collected → action 2 (uncollect), otherwise action 1 (collect); the
                    // result comes back in showVoteResult with the same code.
                    if(!UserSession.getInstance().containsBookList(this.bookList.getId()))
                        this.presenter.voteBookList(this.bookList.getId(), 1);
                    else
                        this.presenter.voteBookList(this.bookList.getId(), 2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.findItem(R.id.action_search).setVisible(false);
        // The title shows the action the next tap performs, so it must agree with the code chosen
        // in onItemMenuSelected.
        if(UserSession.getInstance().containsBookList(this.bookList.getId()))
        {
            this.collected = true;
            menu.findItem(R.id.search_activity_toolbar_search_bt).setTitle("取消收藏");
        }
        else
        {
            this.collected = false;
            menu.findItem(R.id.search_activity_toolbar_search_bt).setTitle("收藏");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public Context getViewContext()
    {
        return this;
    }

    @Override
    public void showBookLists(List<BookListHot> bookLists) { }

    @Override
    public void showBookListDetails(int praiseCount, int badCount, List<BookListDetail> bookListDetails)
    {
        // Entries are appended, not replaced, so a second load call would add duplicates below the
        // existing ones.
        setPraiseCount(praiseCount);
        setBadNumCount(badCount);
        this.adapter.appendToList(bookListDetails);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void showVoteResult(boolean success, int action)
    {
        // The action code is the one passed to voteBookList. UserSession is updated only on
        // success, so a failed call leaves the menu title as it was.
        if(action == 1)
        {
            if(success)
            {
                ToastUtils2.showToast(this, "收藏成功");
                UserSession.getInstance().addBookList(this.bookList);
                // Rebuilding the menu after the session change lets onPrepareOptionsMenu flip the
                // title to "取消收藏" and set collected.
                invalidateOptionsMenu();
            }
            else
            {
                ToastUtils2.showToast(this, "收藏失败");
            }
        }
        else if(action == 2)
        {
            if(success)
            {
                ToastUtils2.showToast(this, "取消收藏成功");
                invalidateOptionsMenu();
                UserSession.getInstance().removeBookList(this.bookList);
            }
            else
            {
                ToastUtils2.showToast(this, "取消收藏失败");
            }
        }
        else if(action == 3)
        {
            if(success) {
                try {
                    // This works only while the text is a plain integer. Once setPraiseCount has
                    // written the "万+" form, the parse throws and the count is left unchanged.
                    int count = Integer.parseInt(this.praiseText.getText().toString());
                    setPraiseCount(count+1);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            ToastUtils2.showToast(this, success ? "评价成功" : "评价失败");
        }
        else if(action == 4)
        {
            if(success) {
                // The base is the bad_num carried in the intent, which this class never updates.
                setBadNumCount(Integer.parseInt(this.bookList.getBad_num())+1);
            }
            ToastUtils2.showToast(this, success ? "评价成功" : "评价失败");
        }
    }

    private void setViewsSelected()
    {
        // Puts all three praise views into the selected state from the start, so any state-based
        // drawables show their selected look.
        this.praiseText.setSelected(true);
        this.praiseImage.setSelected(true);
        this.praiseLayout.setSelected(true);
    }

    @Override
    public void showLoadFailed() { }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Posted only when the last menu preparation found the list not collected. Subscribers on
        // the default EventBus receive the action with false as its data.
        if(!this.collected)
        {
            EventMessage message = new EventMessage();
            message.setAction("REFRESH_MY_CLOOECT_BOOKLIST");
            message.setData(this.collected);
            EventBus.getDefault().post(message);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.booklist_detail_praise_layout:
                // 点赞
                if(!UserSession.getInstance().isLoggedIn())
                {
                    Intent intent = new Intent(this, LoginActivity.class);
                    AppNavigator.getInstance().startActivity(this, intent);
                } else {
                    // Praise is action 3. Its result lands in showVoteResult.
                    this.presenter.voteBookList(bookList.getId(), 3);
                }
                break;
            case R.id.booklist_detail_share_image:
                try {
                    String coverUrl = this.bookList.getCover();
                    // The shared link is built from the list id. Exceptions such as a missing
                    // bookList are caught so a tap cannot crash the screen.
                    String shareUrl = ApiUrls.getFallbackUrl2(this.bookList.getId());
                    NotificationHelper.getInstance().showNotification(this, "小说", shareUrl, coverUrl);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
