/*
 * Keeps a process-wide download list and a set of paused novel ids, and starts caching a book
 * after checking connectivity. The single instance is built on the first getInstance call, which
 * loads every stored DownloadBean from the database into downloads. Pausing marks an id in
 * pausedIds and cancels its AppService task. When a list entry matches, it also sets that entry's
 * state to 1 and posts a "cache_download_start" EventMessage so subscribers can refresh. Caching
 * goes straight to AppService.startCache on Wi-Fi and otherwise waits for the user to confirm in a
 * TipsDialog.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;

import com.nornenix.ebook.app.app.AppService;
import com.nornenix.ebook.app.bean.DownloadBean;
import com.nornenix.ebook.app.widget.TipsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * Holds the in-memory download list loaded from the database and the novel ids paused during this
 * process.
 */
public class DownloadCacheManager {

    private static DownloadCacheManager instance;

    public List<DownloadBean> downloads = new ArrayList<>();
    /**
     * Used as a set: key and value are both the novel id, so pausing the same id twice leaves one
     * entry.
     */
    private Map<String, String> pausedIds = new HashMap<>();

    /**
     * private constructor for single instance
     */
    private DownloadCacheManager() {

        downloads.clear();
        List<DownloadBean> stored = DataSupport.findAll(DownloadBean.class);
        for (DownloadBean item : stored) {
            // Entries stored with state 2 keep it; every other state, for example 0, is reset to
            // 1, the same state pauseDownload assigns.
            if (item.getState() != 2) {
                item.setState(1);
            }
            downloads.add(item);
        }

    }

    public static DownloadCacheManager getInstance() {
        if (instance == null) {
            synchronized (DownloadCacheManager.class) {
                if (instance == null) {
                    instance = new DownloadCacheManager();
                }
            }
        }
        return instance;
    }

    public void addDownload(DownloadBean bean) {
        downloads.add(bean);
    }

    public boolean isPaused(String novelId) {
        return pausedIds.containsKey(novelId);
    }

    public void removePaused(String novelId) {
        // Only clears the paused mark; the list entry's state and any task are left unchanged.
        pausedIds.remove(novelId);
    }

    /**
     * Pauses the items in list order, and each pause cancels that id's task.
     */
    public void pauseAll() {
        for (DownloadBean item : downloads) {
            pauseDownload(item.getNovelId());
        }

    }

    public void pauseDownload(String novelId) {
        // The id counts as paused even when no list entry matches; in that case no state changes
        // and no event is posted.
        pausedIds.put(novelId, novelId);
        // Any task for this id is cancelled.
        AppService.cancelTask(novelId);
        // Only the first entry with this id is updated because of the break, so later duplicates
        // keep their old state.
        int size = downloads.size();
        DownloadBean item;
        for (int i = 0; i < size; i++) {
            item = downloads.get(i);
            if (novelId.equals(item.getNovelId())) {
                item.setState(1);
                postDownloadState(item);
                break;
            }
        }
    }

    /**
     * Synchronized on this instance, so posts from different threads are serialized; subscribers
     * receive the same bean object that is stored in the list.
     */
    public synchronized void postDownloadState(DownloadBean downloadBean) {
        EventMessage<DownloadBean> msg = new EventMessage<>();
        msg.setAction("cache_download_start");
        msg.setData(downloadBean);
        EventBus.getDefault().post(msg);
    }

    /**
     * Same as cacheBookChecked with showToast set to true.
     */
    public boolean cacheBook(Context context, final String novelId, final String novelName) {
        return cacheBookChecked(context, novelId, novelName, true);
    }

    public boolean cacheBookChecked(final Context context, final String novelId, final String novelName, final boolean showToast) {
        // Returns false only when no network is available; on mobile data it returns true even
        // though caching waits on the dialog and may never start.
        boolean networkFound = true;
        if (DeviceUtils.isNetworkAvailable(context)) {
            if (DeviceUtils.isWifiConnected(context)) {
                AppService.startCache(showToast, novelId, novelName);
            } else {
                TipsDialog dialog = new TipsDialog(context);
                dialog.setTitleText("友情提示");
                dialog.setMessageText("你没有连上wifi哦，缓存会消耗你的流量，是否确定缓存 ?");
                // The listener captures showToast, novelId and novelName, so caching starts with
                // this call's values once the user taps the cache button.
                dialog.setOkListener("缓存", new TipsDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppService.startCache(showToast, novelId, novelName);
                    }
                });
                dialog.setCancelListener("取消", null);
                dialog.show();
            }
        } else {
            TipsDialog dialog = new TipsDialog(context);
            dialog.setTitleText("友情提示");
            dialog.setMessageText("当前未检测到网络连接");
            // In this branch the dialog only opens the wireless settings screen; no caching is
            // started here.
            dialog.setOkListener("查看网络设置", new TipsDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    DeviceUtils.openWirelessSettings(context);
                }
            });
            dialog.setCancelListener("取消", null);
            dialog.show();
            networkFound = false;
        }
        return networkFound;
        
    }

}
