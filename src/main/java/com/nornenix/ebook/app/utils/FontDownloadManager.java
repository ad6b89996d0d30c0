/*
 * Downloads reading fonts and reports their state over EventBus. downloadFont marks the font as
 * started, posts a "cache_download_font_start" message and records the font in fontMap under its
 * URL before the download begins. The callback finds the font again by URL, updates its flags and
 * posts again. On success it also sets isFinish in the ReadFont table.
 */
package com.nornenix.ebook.app.utils;

import android.content.ContentValues;
import android.content.Context;

import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.net.callback.DownloadCallback;
import com.nornenix.ebook.app.net.callback.HttpFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class FontDownloadManager {
    private static FontDownloadManager instance;

    /**
     * Keyed by download URL, so a second font with the same URL replaces the first; entries are
     * not removed after finishing or failing.
     */
    public Map<String, ReadFont> fontMap = new HashMap<>();

    public static FontDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FontDownloadManager.class) {
                if (instance == null) {
                    instance = new FontDownloadManager();
                }
            }
        }
        return instance;
    }

    public void postFontDownloadState(ReadFont font) {
        EventMessage<ReadFont> msg = new EventMessage<>();
        msg.setAction("cache_download_font_start");
        msg.setData(font);
        EventBus.getDefault().post(msg);
    }

    /***
     * 下载字体
     * @param context
     */
    public void downloadFont(final Context context, final ReadFont font) {
        if (font == null)
            return;
        font.setFinish(false);
        font.setStartDownload(true);
        postFontDownloadState(font);
        // Registered before the download starts so the callbacks can find the font by the URL they
        // receive; a callback URL with no entry changes nothing.
        fontMap.put(font.getUrl(), font);
        String url = font.getUrl();
        HttpFactory.with(context).setUrl(url).setNotificationTitle(font.getFontname()).setShowNotification(true).start(new DownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long total, long current) {

            }

            @Override
            public void onFinish(File file, String url) {
                //下载完成的时候
                ReadFont rf = fontMap.get(url);
                if (rf != null) {
                    rf.setFinish(true);
                    rf.setStartDownload(false);
                    postFontDownloadState(rf);
                    //更新数据库
                    ContentValues cv = new ContentValues();
                    cv.put("isFinish", true);
                    // Only the isFinish column is written, for rows whose fid matches; the other
                    // flags stay in memory.
                    DataSupport.updateAll(ReadFont.class, cv, "fid = ?", rf.getFid());
                }
            }

            @Override
            public void onFailure(Exception e, String url) {
                //下载失败的时候
                ReadFont rf = fontMap.get(url);
                if (rf != null) {
                    // A failure resets both flags and posts the state, but leaves the database
                    // untouched.
                    rf.setFinish(false);
                    rf.setStartDownload(false);
                    postFontDownloadState(rf);
                }
            }
        });

    }
}
