/*
 * Checks a version endpoint for a newer build and offers to download and install it. checkUpdate
 * sends the installed version code, channel and package name. When the server reports a higher
 * version it shows a dialog whose confirm button starts downloadApk. The download reports progress
 * to a notification under a fixed id, which also blocks a second download while one runs.
 */
package com.nornenix.ebook.app.helper;

import android.content.Context;
import android.text.TextUtils;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.callback.DownloadCallback;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.DownloadNotifier;
import com.nornenix.ebook.app.utils.DeviceUtils;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.widget.TipsDialog;
import com.col.newfun.FunUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 版本检测工具
 */
public class UpdateChecker {

    /**
     * A fixed notification id shared by the start, progress and finish calls, and used to detect a
     * running download.
     */
    private static int updateNotifyId = 1001;

    /**
     * 检测版本更新
     *
     * @param showTip 是否显示提示
     */
    public static void checkUpdate(final Context context, final boolean showTip) {
        // showTip controls both the loading indicator and the "latest version" toast, so with
        // showTip false nothing appears unless an update exists.
        final int versionCode = DeviceUtils.getAppVersionCode(context);
        Map<String, String> params = new HashMap<>();
        params.put("plateform", "android");
        params.put("version", String.valueOf(versionCode));
        params.put("chn", FunUtil.getChannelName(context));
        params.put("pn", FunUtil.getPkg(context));
        HttpFactory.request(context, HttpFactory.HttpMethod.get).setShowLoading(showTip)
                .setUrl(ApiUrls.getVersionUrl())
                .setParams(params).execute(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONObject androidData = data.optJSONObject("android");
                    final String isForce = androidData.optString("isForce");
                    String newVersion = androidData.optString("new");
                    final String downloadUrl = androidData.optString("file");
                    final String content = androidData.optString("info");
                    // With version code 5 installed, a server value of " 7 " is trimmed and parsed
                    // to 7, which shows the dialog. An empty or unparsable value such as "7a"
                    // becomes 1 and shows none.
                    if (newVersion == null || newVersion.equals("")) {
                        newVersion = "1";
                    } else {
                        newVersion = newVersion.trim();
                    }
                    int newVersionCode = 1;
                    try {
                        newVersionCode = Integer.parseInt(newVersion);
                    } catch (Exception e) {
                        newVersionCode = 1;
                        e.printStackTrace();
                    }
                    if (newVersionCode > versionCode) {
                        // Only "yes", in any letter case, makes the dialog forced; any other
                        // value, including an empty one, leaves it dismissable.
                        showUpdateDialog(context, "yes".equalsIgnoreCase(isForce), content, downloadUrl);
                    } else {
                        if (showTip) {
                            ToastUtils2.showToast(context, "当前已是最新版本");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed request shows the same toast as an up-to-date check.
                if (showTip) {
                    ToastUtils2.showToast(context, "当前已是最新版本");
                }
            }
        });
    }

    /**
     * A forced dialog cannot be cancelled with back or an outside tap. Both kinds of dialog start
     * downloadApk on confirm.
     */
    public static void showUpdateDialog(final Context context, boolean isForce, String updateContent, final String url) {
        final TipsDialog dialog = new TipsDialog(context);
        dialog.setTitleText("发现新版本");
        dialog.setMessageText(updateContent);
        if (!isForce) {
            dialog.setCancelListener(null);
        } else {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setOkListener(new TipsDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                downloadApk(context, url);
            }
        });
        dialog.show();
    }

    /**
     * Time of the last progress update sent to the notification. It is static, so it is shared by
     * all downloads.
     */
    private static long lastProgressTime;

    /**
     * 后台下载
     */
    public static void downloadApk(final Context context, String url) {
        // Does nothing for an empty url or while a download under updateNotifyId is running, so
        // repeated confirm taps do not start parallel downloads.
        if (!TextUtils.isEmpty(url) && !DownloadNotifier.getInstance().isDownloading(updateNotifyId)) {
            DownloadNotifier.getInstance().start(context, updateNotifyId, "新版本");
            HttpFactory.downloader(context).setUrl(url).execute(new DownloadCallback() {
                @Override
                public void onStart() {
                    // do nothing
                }

                @Override
                public void onProgress(long totalSize, long currentSize) {
                    long now = System.currentTimeMillis();
                    // Allows one update per 500 ms: with the last update at 1000, a callback at
                    // 1300 is skipped and one at 1600 goes through. A gap of zero or less is not
                    // skipped.
                    if (0 < now - lastProgressTime && now - lastProgressTime < 500)
                        return;
                    lastProgressTime = now;
                    DownloadNotifier.getInstance().updateProgress(updateNotifyId, (int) currentSize, (int) totalSize);
                }

                @Override
                public void onError(Exception error, String content) {
                    ToastUtils2.showToast(context, "下载失败");
                    // finish is called on error as well as on success, so the notification ends
                    // either way.
                    DownloadNotifier.getInstance().finish(updateNotifyId);
                }

                @Override
                public void onSuccess(File file, String content) {
                    // Installation runs only for a file that exists.
                    if(file != null && file.exists()) {
                        DeviceUtils.installApk(context, file);
                    }
                    DownloadNotifier.getInstance().finish(updateNotifyId);
                }
            });
        }
    }
}
