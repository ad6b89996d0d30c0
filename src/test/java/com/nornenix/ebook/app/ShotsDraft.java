package com.nornenix.ebook.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.ebook.app.bean.DownloadBean;
import com.nornenix.ebook.app.ui.activity.*;
import com.nornenix.ebook.app.utils.DownloadCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ShotsDraft {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/b-main-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void shots() throws Exception {
        AppTestSupport.startServer();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.main_book_city_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = m.findViewById(R.id.fragment_city_recycler_view);
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 2);
        shot(m, "city");
        m.findViewById(R.id.main_book_list_bt).performClick();
        shot(m, "lists");
        ((DrawerLayout) m.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shot(m, "drawer");
        shot(Robolectric.buildActivity(LoginActivity.class).setup().get(), "login");
        shot(Robolectric.buildActivity(SetActivity.class).setup().get(), "set");
        DownloadBean t = new DownloadBean(); t.setNovelId("1"); t.setName("青云剑歌"); t.setMax(10); t.setProgress(4);
        DownloadCacheManager.getInstance().addDownload(t);
        shot(Robolectric.buildActivity(DownloadManagerActivity.class).setup().get(), "downloads");
    }
}
