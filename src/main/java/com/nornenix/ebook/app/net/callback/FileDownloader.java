/*
 * Downloads one URL into the shared app file folder and reports progress. Builder-style setters
 * fill fields, and download passes them to doDownload. doDownload builds a GET request, names the
 * target file after the last URL segment, and passes a FileCallback whose hooks drive the loading
 * dialog, a status notification keyed by notifyId and the caller's DownloadCallback. The
 * notification title and lastProgressTime live on the instance, so reusing it carries them across
 * downloads.
 */
package com.nornenix.ebook.app.net.callback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nornenix.ebook.app.net.HttpClientHolder;
import com.nornenix.ebook.app.net.builder.GetRequestBuilder;
import com.nornenix.ebook.app.net.response.FileCallback;
import com.nornenix.ebook.app.net.utils.DownloadNotifier;
import com.nornenix.ebook.app.net.utils.LoadingDialog;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 下载文件请求类
 */
public class FileDownloader {
    private Context context;
    private String url;
    private Map<String, String> headers;
    private Map<String, String> params;

    /**
     * The notification id is taken from the URL's hashCode, so the same URL always maps to the
     * same notification.
     */
    private int notifyId;
    private boolean showDialog;
    private boolean showNotification;
    private boolean openAfterDownload;

    private String notificationTitle;

    /**
     * This is the time of the last shown progress update, in milliseconds. It starts at 0, so the
     * first update is always shown.
     */
    private long lastProgressTime;

    private LoadingDialog loadingDialog;

    public FileDownloader(Context context) {
        this.context = context;
    }

    /**
     * Sets notifyId together with the URL, so the notification id always matches the last URL
     * given.
     */
    public FileDownloader url(String urlPath) {
        notifyId = urlPath.hashCode();
        this.url = urlPath;
        return this;
    }

    public FileDownloader showNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public FileDownloader notificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
        return this;
    }

    /**
     * Starts the request from the current field values; execute and start are aliases that end
     * here.
     */
    public void download(DownloadCallback callback) {
        doDownload(context, url, headers, params, showDialog, showNotification, callback);
    }

    public FileDownloader setUrl(String urlPath) {
        return url(urlPath);
    }

    public FileDownloader setNotificationTitle(String notificationTitle) {
        return notificationTitle(notificationTitle);
    }

    public FileDownloader setShowNotification(boolean showNotification) {
        return showNotification(showNotification);
    }

    public void execute(DownloadCallback callback) {
        download(callback);
    }

    public void start(DownloadCallback callback) {
        download(callback);
    }

    /**
     * Any exception while building the request is printed and swallowed, so in that case the
     * callback receives nothing at all.
     */
    private void doDownload(final Context context, String url, Map<String, String> headers, Map<String, String> params,
                            boolean showLoadingDialog, final boolean showNotification, final DownloadCallback callback) {
        if (showLoadingDialog) {
            showLoading(context);
        }
        try {
            GetRequestBuilder builder = HttpClientHolder.get().url(url).tag(this.url);
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addParams(entry.getKey(), entry.getValue());
                }
            }
            // The file name defaults to "temp". For ".../books/a.epub" the text after the last
            // slash gives "a.epub". A URL with no slash yields the whole URL, since lastIndexOf
            // returns -1 and the substring starts at 0.
            String downloadFileName = "temp";
            try {
                downloadFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                // Only fills an empty title, and the value stays in the field, so a later download
                // on the same instance keeps the first file name as its title.
                if (TextUtils.isEmpty(notificationTitle)) {
                    notificationTitle = downloadFileName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The file is saved under AppDirs' file folder, the same folder getFontDir reports.
            String downloadDir = AppDirs.getInstance().getFileDir();
            builder.build().execute(new FileCallback(downloadDir, downloadFileName) {
                @Override
                public void onStart(Request request, int id) {
                    if (showNotification) {
                        DownloadNotifier.getInstance().notifyStart(context, notifyId, notificationTitle);
                    }
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onProgress(long total, long current, int id) {
                    if (showNotification) {
                        long now = System.currentTimeMillis();
                        long gap = now - lastProgressTime;
                        // Skips updates that arrive less than 500 ms after the last shown one:
                        // with the last at 1000 and now at 1300, the gap is 300 and the method
                        // returns early. That return also skips callback.onProgress, so with
                        // notifications on the caller gets throttled progress too. With them off,
                        // every update reaches the callback.
                        if (0 < gap && gap < 500) {
                            return;
                        }
                        lastProgressTime = now;
                        DownloadNotifier.getInstance().updateProgress(notifyId, (int) current, (int) total);
                    }
                    if (callback != null) {
                        callback.onProgress(total, current);
                    }
                }

                // Failure and success both clear the notification and the dialog before telling
                // the caller. Both pass back the URL field, so one callback can serve several
                // downloads.
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (showNotification) {
                        DownloadNotifier.getInstance().cancel(notifyId);
                    }
                    dismissLoading();
                    if (callback != null) {
                        callback.onError(e, FileDownloader.this.url);
                    }
                }

                @Override
                public void onResponse(final File response, int id) {
                    if (showNotification) {
                        DownloadNotifier.getInstance().cancel(notifyId);
                    }
                    dismissLoading();
                    if (callback != null) {
                        callback.onSuccess(response, FileDownloader.this.url);
                    }
                    // Opens the saved file with an install-package view intent. It uses a new task
                    // because the context may not be an Activity.
                    if (openAfterDownload) {
                        openFile(context, response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*显示加载对话框*/
    private void showLoading(Context context) {
        // Creates a new dialog on every call; dismissLoading only closes the one stored last.
        if (context != null) {
            try {
                loadingDialog = LoadingDialog.create(context, false);
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*隐藏加载对话框*/
    private void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*打开文件*/
    private boolean openFile(Context context, File file) {
        // Returns true only when the path is an existing regular file and the view activity was
        // started.
        boolean isOpenFile = false;
        if (file != null && file.exists() && file.isFile()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isOpenFile = true;
        }
        return isOpenFile;
    }
}
