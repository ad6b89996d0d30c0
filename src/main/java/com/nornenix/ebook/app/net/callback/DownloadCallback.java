/*
 * Download listener whose callbacks all do nothing by default, so a subclass overrides only what
 * it needs.
 */
package com.nornenix.ebook.app.net.callback;

import java.io.File;

/**
 * 下载回调（主线程）。onSuccess默认交给onFinish，onError默认交给onFailure
 */
public abstract class DownloadCallback {
    public void onStart() {
    }

    public void onProgress(long total, long current) {
    }

    /**
     * Overriding onSuccess without calling super skips onFinish; the same holds for onError and
     * onFailure.
     */
    public void onSuccess(File file, String url) {
        onFinish(file, url);
    }

    public void onError(Exception e, String url) {
        onFailure(e, url);
    }

    public void onFinish(File file, String url) {
    }

    public void onFailure(Exception e, String url) {
    }
}
