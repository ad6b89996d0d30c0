/*
 * Shared helpers for the category and book list screen tests. FreshServer starts a BookServer on a
 * free port before each test, points ebook.api.base at it and stops it afterwards. await
 * alternates runs of the main looper with short sleeps so that request threads and posted
 * callbacks can finish. rowAt forces a layout so that a row at a position exists. login logs out
 * first, then logs in and waits for the session.
 */
package com.nornenix.ebook.app.ui;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.server.BookServer;

import org.junit.rules.ExternalResource;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the category and book list screen tests share: a fresh server, a wait for the app's requests, list rows, a login. */
final class ListScreens {
    private ListScreens() {
    }

    /** A book server replacement of its own for each test (the tests change stored lists), set as the app's server. */
    static final class FreshServer extends ExternalResource {
        /**
         * Null until before() runs. Tests reach it through get().
         */
        private BookServer server;

        @Override
        protected void before() throws IOException {
            // Port 0 lets the system pick a free port, so tests never fight over a fixed one.
            server = BookServer.start(0);
            // The tests steer every app request through this property, so changing it mid-test
            // sends later requests elsewhere.
            System.setProperty("ebook.api.base", server.getBaseUrl());
        }

        @Override
        protected void after() {
            // Stops the server but leaves the property set. The next test's before() overwrites
            // it.
            server.stop();
        }

        BookServer get() {
            return server;
        }
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    static void await(BooleanSupplier done) {
        // Checks the condition before each round, so a condition that is already true returns at
        // once. Each round idles the looper for 10 ms, then sleeps 20 ms so background request
        // threads can progress.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the wait fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    /** The row shown at position, once the screen is laid out. */
    static View rowAt(RecyclerView list, int position) {
        // Scrolling first makes the position one that the layout below will bind.
        list.scrollToPosition(position);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A fixed 480×800 layout gives the views a size. If the position is still not bound,
        // findViewHolderForAdapterPosition returns null and the next line throws.
        root.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs in through the app's session (its book list collection included), or logs out when name is null. */
    static void login(android.app.Activity activity, String name, String password) {
        // Logging out first means each call starts without a session.
        UserSession.getInstance().logout();
        if (name != null) {
            UserSession.getInstance().login(activity, name, password);
            await(() -> UserSession.getInstance().isLoggedIn());
            // After isLoggedIn turns true, 100 ms more on the main looper lets work posted by the
            // login run before the test goes on.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }
}
