/*
 * Lets the reader pick another source site for a novel. It takes the novel id, current chapter,
 * current site and unread count from the intent, asks BookSourcePresenter for the sources, and
 * shows the current one above the list through showSources. Tapping a row opens a dialog with two
 * choices. Changing one chapter returns the source at once. Changing all of them downloads the new
 * site's chapter directory, replaces the novel's cached and stored chapters, and records the site
 * before returning. Both paths return the source and the flag to the caller through setResult.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.ChangeSourceAdapter;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.BookSource;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.helper.ObjectCache;
import com.nornenix.ebook.app.presenter.BookSourcePresenter;
import com.nornenix.ebook.app.repository.ChapterDao;
import com.nornenix.ebook.app.mvp.view.BookSourceView;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.net.utils.LoadingDialog;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.utils.TimeUtils;
import com.nornenix.ebook.app.widget.ChangeSourceDialog;
import com.nornenix.ebook.app.widget.DividerItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ChangeSourceActivity extends BaseActivity implements BookSourceView {

    private RecyclerView sourceRecyclerView;
    private ChangeSourceAdapter sourceAdapter;
    private TextView sourceTitleText, sourceSiteText, sourceTimeText, remainChapterText;
    private BookSourcePresenter sourcePresenter;
    private ChangeSourceDialog sourcePopup;
    private BookSource selectedSource;
    private String novelId;
    private LoadingDialog loadingDialog;
    /**
     * Unread chapter count from the caller, shown as the remaining chapters; 0 when the extra is
     * missing.
     */
    private int unreadCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_source);
        initViews();
        initData();
    }

    private void initData() {
        unreadCount =  getIntent().getIntExtra("noReadChapterSize",0);
        novelId = getIntent().getStringExtra("novelid");
        String curChapterId = getIntent().getStringExtra("chapterid");
        String curSiteId = getIntent().getStringExtra("siteId");

        sourceAdapter = new ChangeSourceAdapter(this);
        sourceRecyclerView.setAdapter(sourceAdapter);
        sourcePresenter = new BookSourcePresenter(this);
        // Sources are asked for using the current site, novel and chapter, and the answer arrives
        // in showSources.
        sourcePresenter.fetchSources(curSiteId, novelId, curChapterId);

        sourceAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The dialog is reused, so it acts on the most recently clicked source
                selectedSource = sourceAdapter.getItem(position);
                // The dialog is built once, and its listener reads the selectedSource field at
                // click time instead of capturing a row.
                if(sourcePopup == null){
                    sourcePopup = new ChangeSourceDialog(ChangeSourceActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.pop_change_source_single_txt:
                                    changeSource(selectedSource, true);
                                    break;
                                case R.id.pop_change_source_all_txt:
                                    changeSource(selectedSource, false);
                                    break;
                            }
                        }
                    });
                }
                sourcePopup.show();
            }
        });

    }


    /**
     * With isSingle true the chosen source is returned at once and stored chapters are untouched.
     * Otherwise the full chapter list is downloaded from the new site and replaces the stored one
     * before returning. Either way the flag is sent under the key isSignle.
     */
    private void changeSource(final BookSource source, final boolean isSingle) {
        if (isSingle) {
            Intent intent = new Intent();
            intent.putExtra("bookSource", source);
            intent.putExtra("isSignle", isSingle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // The request carries novelid, the new siteid and fromid 1; the same map is used both
            // to build the URL and as request params.
            Map<String, String> params = new HashMap<>();
            params.put("novelid", novelId);
            params.put("siteid", source.getSiteid());
            params.put("fromid", "1");
            String url = ApiUrls.buildPathUrl(ApiUrls.getChapterDirUrl(), params);
            showLoading();
            HttpFactory.create(this, HttpFactory.HttpMethod.get).url(url).params(params).execute(new ResponseListener() {
                @Override
                public void onSuccess(final JSONObject object) {
                    // Parsing and database work run on a plain background thread, and the loading
                    // dialog is shown and hidden through runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            List<ChapterBean> chapters = GsonDataHelper.formListToChapterBean(object);
                            // A null parse result or a failed save is reported as a failed request.
                            if (chapters != null) {
                                try {
                                    int size = chapters.size();
                                    for (int i = 0; i < size; i++) {
                                        ChapterBean chapter = chapters.get(i);
                                        // Each chapter gets its list index as position and is tied
                                        // to this novel. The last chapter's oid is stored as
                                        // fromid_<novelId>, and a non-numeric oid throws and is
                                        // reported as a failure.
                                        chapter.setPosition(i);
                                        chapter.setNovelId(novelId);
                                        if (i == size - 1) {
                                            PrefsHelper.getInstance().putInt("fromid_" + novelId, Integer.parseInt(chapter.getOid()));
                                        }
                                    }
                                    // The new list goes into the in-memory cache first. The
                                    // novel's stored rows are then deleted before the new ones are
                                    // saved, so old and new chapters never mix in the table.
                                    ObjectCache.getInstance().put(novelId, chapters);
                                    DataSupport.deleteAll(ChapterBean.class, "novelId = ?", novelId);
                                    new ChapterDao().saveChapters(chapters);
                                    // The chosen site id is stored under change_source_<novelId>.
                                    PrefsHelper.getInstance().putString("change_source_" + novelId, source.getSiteid());
                                    hideLoading();
                                    Intent intent = new Intent();
                                    intent.putExtra("bookSource", source);
                                    intent.putExtra("isSignle", isSingle);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                    // The return skips the failure report below, which every other
                                    // path through this thread reaches.
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The failure is sent to the UI thread and goes through onFailure,
                            // which hides the loading dialog and shows the failure tip.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFailure(null);
                                }
                            });
                        }
                    }.start();
                }

                @Override
                public void onFailure(String message) {
                    hideLoading();
                    showTipDialog(ChangeSourceActivity.this, "换源失败", null, false);
                }
            });
        }
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.change_source_actionbar, "换源");
        sourceRecyclerView = (RecyclerView) findViewById(R.id.change_source_recycler_view);
        sourceRecyclerView.setHasFixedSize(true);
        sourceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        sourceRecyclerView.setHasFixedSize(true);
        sourceRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        sourceTitleText = (TextView) findViewById(R.id.change_source_cur_source_title);
        sourceSiteText = (TextView) findViewById(R.id.change_source_cur_source_url);
        sourceTimeText = (TextView) findViewById(R.id.change_source_cur_source_time);
        remainChapterText = (TextView) findViewById(R.id.change_source_cur_source_remain_chapter);
    }


    @Override
    protected void onEventCallback(EventMessage event) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loading dialog is created on first use and reused, and any exception
                    // while showing it is only printed.
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialog.create(ChangeSourceActivity.this, false);
                    }
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public Context getContext() {
        return ChangeSourceActivity.this;
    }

    @Override
    public void showSources(BookSource currentSource, List<BookSource> sources) {
        // The current-source header is filled and made visible only when a current source is
        // given.
        if (currentSource != null) {
            sourceTitleText.setText(currentSource.getName());
            sourceSiteText.setText(currentSource.getSiteName());
            sourceTimeText.setText(TimeUtils.getTimeAgo(currentSource.getTime()));
            remainChapterText.setText("剩余"+unreadCount+"章");
            findViewById(R.id.change_source_thesourcr_layout).setVisibility(View.VISIBLE);
        }
        // Sources are appended, not replaced, so each call to showSources adds to the list.
        sourceAdapter.appendToList(sources);
        sourceAdapter.notifyDataSetChanged();
    }

}
