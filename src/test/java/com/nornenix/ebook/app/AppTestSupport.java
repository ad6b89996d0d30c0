/*
 * Helpers shared by the Robolectric screen tests. The book server is static and started at most
 * once per JVM, and each call points the app at it through system properties. waitUntil alternates
 * idling the main looper with short sleeps so background threads can finish. The dialog helpers
 * and visibleTexts are built on it.
 */
package com.nornenix.ebook.app;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.widget.TipsDialog;
import com.nornenix.ebook.server.BookServer;

import org.robolectric.shadows.ShadowDialog;


import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the start and side screens share: the book server replacement, started once
 * and set as the app's server, a wait for the app's asynchronous work, and the texts on screen.
 */
public final class AppTestSupport {
    /**
     * Static, so every test in the same JVM shares one server and its state.
     */
    private static BookServer server;

    private AppTestSupport() {
    }

    public static BookServer startServer() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port; getBaseUrl and getPort report the one
            // chosen.
            server = BookServer.start(0);
        }
        // Set again on every call, so a test that clears the property, as ChapterSourcesTest does,
        // is pointed back here next time.
        System.setProperty("ebook.api.base", server.getBaseUrl());
        System.setProperty("ebook.update.base", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Runs the main looper and background tasks until done holds, for at most 10 s. */
    public static void waitUntil(BooleanSupplier done) {
        // Wall-clock deadline of 10000 ms, checked after each attempt, so the condition is tried
        // at least once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs only the main-looper tasks already due. The sleep below gives background
            // threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the activity's window out on a phone-sized screen, so that lists make their rows. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** Waits for the app's TipsDialog and returns it. */
    public static TipsDialog tipsDialog() {
        // Both checks are needed: the latest dialog can be a TipsDialog that has already been
        // dismissed.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog && ShadowDialog.getLatestDialog().isShowing());
        return (TipsDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the OK button of the TipsDialog on screen. */
    public static void confirmDialog() {
        // Waits for the dialog first, so it fails with a timeout rather than a
        // NullPointerException when none appears.
        tipsDialog().findViewById(R.id.dialog_tips_ok_btn).performClick();
    }

    /** Logs out a user that an earlier test left logged in. */
    public static void loggedOut() {
        if (UserSession.getInstance().isLoggedIn()) {
            // Shared session state outlives a test, so tests that need a logged-out start call
            // this first.
            UserSession.getInstance().logout();
        }
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses are included; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts come out in the order the views appear in the
            // tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
