/*
 * Lists the entries in DownloadCacheManager's shared downloads list, with the adapter built
 * directly on that list. Each row's state button pauses or resumes the download, depending on its
 * state. A long press asks for confirmation, then drops the entry from the list, pauses its
 * download and deletes its stored rows. "cache_download_start" events refresh a single row through
 * the adapter.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.DownloadManagerAdapter;
import com.nornenix.ebook.app.adapter.listener.AdapterClickHelper;
import com.nornenix.ebook.app.bean.DownloadBean;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.DownloadCacheManager;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.TipsDialog;
import com.nornenix.ebook.app.widget.swipemenulistview.SwipeMenuListView;

import org.litepal.crud.DataSupport;

public class DownloadManagerActivity extends BaseActivity {
    private DownloadManagerAdapter mAdapter;
    private SwipeMenuListView mListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        initView();
        initData();
    }

    private void initData() {
        // The adapter wraps the manager's own list, so removals made here change the shared list
        // too, followed by notifyDataSetChanged.
        mAdapter = new DownloadManagerAdapter(this, mListView, DownloadCacheManager.getInstance().downloads, R.layout.item_downlod_manager_view);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnInViewClickListener(R.id.item_download_manager_state_bt, new AdapterClickHelper.OnInViewClickListener() {
            @Override
            public void onInViewClick(View parentView, View view, Integer position, Object obj) {
                try {
                    DownloadBean downloadBean = (DownloadBean) mAdapter.getItem(position);
                    if (downloadBean != null) {
                        // States 0 and 3 call pauseDownload. Every other state goes to
                        // cacheBookChecked with false.
                        if (downloadBean.getState() != 0 && downloadBean.getState() != 3) {
                            // The false argument is passed on to the manager. What it selects is
                            // decided inside cacheBookChecked.
                            DownloadCacheManager.getInstance().cacheBookChecked(DownloadManagerActivity.this, downloadBean.getNovelId(), downloadBean.getName(), false);
                        } else {
                            DownloadCacheManager.getInstance().pauseDownload(downloadBean.getNovelId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final DownloadBean bean = (DownloadBean) mAdapter.getItem(position);
                if (bean != null) {
                    // The position and bean are final so the confirm callback removes the same
                    // entry that was long-pressed.
                    showTipDialog(DownloadManagerActivity.this, "是否删除[" + bean.getName() + "]的缓存任务?", new TipsDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            try {
                                // The entry is removed by the position captured at long-press
                                // time. The novel id was already read from the bean, so the pause
                                // and the delete below do not depend on the list.
                                DownloadCacheManager.getInstance().downloads.remove(position);
                                mAdapter.notifyDataSetChanged();
                                String novelId = bean.getNovelId();
                                DownloadCacheManager.getInstance().pauseDownload(novelId);
                                // Deletes every stored DownloadBean row whose novelId matches, so
                                // the task is not restored later.
                                DataSupport.deleteAll(DownloadBean.class, "novelId = ?", novelId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null, false);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void initView() {
        initTopBarOnlyTitle(R.id.download_manager_actionbar, "缓存管理");
        mListView = (SwipeMenuListView) findViewById(R.id.download_manager_recycler_view);
    }

    @Override
    protected synchronized void onEventCallback(EventMessage msg) {
        if ("cache_download_start".equals(msg.getAction())) {
            DownloadBean bean = (DownloadBean) msg.getData();
            mAdapter.refreshTxt(bean);
        }
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }
}
