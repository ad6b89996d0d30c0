/*
 * Sends tracking and report URLs with plain GET requests on a single background thread. add can be
 * called from any thread at any time. URLs queue until start launches the worker, which then sends
 * them one at a time in arrival order.
 */
package com.norsara.sdk.ads.tracking;

import com.norsara.sdk.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends queued track and report URLs one after another on a background thread, from start() on.
 */
public final class AdTracker {

    private static final AdTracker instance = new AdTracker();

    /**
     * Unbounded, so offer never blocks or refuses. URLs added before start simply wait here.
     */
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Guarded by the synchronized start, so a second call returns without making another thread.
     */
    private Thread worker;

    private AdTracker() {}

    public static AdTracker getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // take blocks until a URL arrives. Sends are strictly sequential, so one
                        // slow request delays all later ones.
                        send(queue.take());
                    } catch (InterruptedException e) {
                        // Only an interrupt ends the loop, and any URLs still queued are left
                        // unsent.
                        return;
                    }
                }
            }
        }, "AdTracker");
        // Daemon, so the worker never keeps the process alive on its own.
        worker.setDaemon(true);
        worker.start();
    }

    public void add(String url) {
        queue.offer(url);
    }

    private void send(String url) {
        // try-with-resources closes the response body. Any exception, including a timeout, is
        // logged and the URL is dropped without retry.
        try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            Log.d("AdTracker", url + " -> " + response.code());
        } catch (Exception e) {
            Log.w("AdTracker", "Fail to send " + url + ": " + e.getMessage());
        }
    }
}
