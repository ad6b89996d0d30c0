/*
 * Drives the app in Robolectric from the splash screen to a filled main screen, then prints what
 * the screen shows. The steps must run in order: the server starts first, then the splash screen
 * and its service, then the clock moves forward. Only then are the started activity, a filled
 * shelf and a drawn screenshot available.
 */
package com.nornenix.ebook.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.activity.WelComeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): Robolectric as the app's host. It starts the book server
 * replacement, launches WelComeActivity with its service, waits out the splash, opens the main
 * screen it asks for, prints its visible texts and writes target/main-screen.png.
 * Not a test of its own: surefire runs it only when asked by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before any activity is built, so the app reads the server's system properties
        // from its first request.
        System.out.println("Book server at " + AppTestSupport.startServer().getBaseUrl());
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // Robolectric records a started service but does not run it, so the test takes the intent
        // and runs AppService itself.
        Intent service = shadowOf(welcome.getApplication()).getNextStartedService();
        Robolectric.buildService(com.nornenix.ebook.app.app.AppService.class, service).create().startCommand(0, 1);
        // Advances the main looper's clock by 5 s, which runs delayed tasks such as the splash
        // timer that starts the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Null if the splash screen did not start an activity within those 5 s; the next line
        // would then fail.
        Intent main = shadowOf(welcome).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView shelf = activity.findViewById(R.id.fragment_shelf_recycler_view);
        // The shelf fills asynchronously from the server, so the test waits for at least one row,
        // up to 10 s.
        AppTestSupport.waitUntil(() -> shelf.getAdapter().getItemCount() > 0);
        // A further 2 s lets posted UI work, such as images and adapter updates, settle before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View decor = activity.getWindow().getDecorView();
        System.out.println("Main screen: " + AppTestSupport.visibleTexts(decor));
        // The bitmap takes the decor's laid-out size. The configured 360 by 640 dp screen at
        // hdpi's 1.5 density is 540 by 960 pixels, and a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // Creates target/ when it is missing; the path is relative to the working directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
