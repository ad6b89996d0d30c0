/*
 * Saves a response body to a file inside parseNetworkResponse, on OkHttp's worker thread, and
 * posts each chunk's running total to the main thread as onProgress. The returned File then
 * reaches onResponse.
 */
package com.nornenix.ebook.app.net.response;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 把响应体写入destFileDir/destFileName，并在主线程报告进度
 */
public abstract class FileCallback extends ResponseCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        Handler handler = new Handler(Looper.getMainLooper());
        File dir = new File(destFileDir);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, destFileName);
        // contentLength is -1 when the server sends no length, so total can be -1 in onProgress.
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[2048];
        // An existing file of that name is overwritten; try-with-resources closes both streams
        // even when a read fails, and that exception then reaches onError.
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // current is copied into a final local because the Runnable runs later while sum
                // keeps changing.
                final long current = sum;
                // One post per read of up to 2048 bytes: a 5000-byte body read in full chunks
                // gives current 2048, 4096, then 5000.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProgress(total, current, id);
                    }
                });
            }
            fos.flush();
        }
        return file;
    }
}
