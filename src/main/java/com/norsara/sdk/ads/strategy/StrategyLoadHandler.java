/*
 * Holds tasks that need ad strategies until they are known. The static waiting list is filled by
 * runWhenLoaded while StrategyManager has no strategies and drained by onStrategyLoaded. Both
 * paths post to the main looper, so every task runs on the UI thread whichever thread called.
 */
package com.norsara.sdk.ads.strategy;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads can only be placed once the strategy has arrived: tasks given to runWhenLoaded wait for
 * onStrategyLoaded and then run on the main thread.
 */
public final class StrategyLoadHandler {

    private static final StrategyLoadHandler instance = new StrategyLoadHandler();

    /**
     * Shared by both methods and guarded by its own monitor.
     */
    private static final List<Runnable> waiting = new ArrayList<Runnable>();

    private StrategyLoadHandler() {}

    public static StrategyLoadHandler getInstance() {
        return instance;
    }

    /** Called once a strategy response or request failure has been handled. */
    public static void onStrategyLoaded() {
        List<Runnable> tasks;
        synchronized (waiting) {
            // The list is copied and cleared under the lock, so a task added during the drain
            // waits for the next call rather than being lost or posted twice.
            tasks = new ArrayList<Runnable>(waiting);
            waiting.clear();
        }
        // Posting instead of calling run lets a network thread end the wait while the tasks still
        // run on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (Runnable task : tasks) {
            mainHandler.post(task);
        }
    }

    /** Runs task on the main thread once strategies are known: at once if they already are. */
    public static void runWhenLoaded(Runnable task) {
        synchronized (waiting) {
            StrategyManager manager = StrategyManager.getInstance();
            // A null manager or an empty list counts as not loaded. After a failed strategy
            // request, later tasks keep waiting until onStrategyLoaded runs again.
            if (manager == null || manager.getStrategies().isEmpty()) {
                waiting.add(task);
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(task);
    }
}
