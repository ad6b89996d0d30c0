/*
 * Opens the change-source screen with the extras the reader passes for chapter 2 of novel 1 on
 * site 1. It waits for the current site's name and the chapter title from the server, then checks
 * that two other sites are listed. Tapping the first one opens a dialog whose whole-book option
 * must finish the screen with RESULT_OK and an isSignle extra of false. It must also save the
 * chosen site id under a per-novel preference key and leave three chapters stored for the novel.
 */
package com.nornenix.ebook.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Change source as the reader opens it: the chapter on every site, the whole book moved to another. */
@RunWith(RobolectricTestRunner.class)
public class ChangeSourceTest {

    @Test
    public void listsTheSitesAndMovesTheWholeBook() throws Exception {
        AppTestSupport.startServer();
        Intent intent = new Intent().putExtra("novelid", "1").putExtra("siteId", "1")
                .putExtra("chapterid", "2").putExtra("noReadChapterSize", 1);
        final ChangeSourceActivity activity = Robolectric.buildActivity(ChangeSourceActivity.class, intent).setup().get();
        final TextView current = activity.findViewById(R.id.change_source_cur_source_url);
        // The site name arrives from the server after setup, so the test polls until the text is
        // not empty.
        AppTestSupport.waitUntil(() -> current.getText().length() > 0);
        assertEquals("青竹书屋", current.getText().toString());
        assertEquals("第2章 茶肆风波", ((TextView) activity.findViewById(R.id.change_source_cur_source_title)).getText().toString());
        RecyclerView others = activity.findViewById(R.id.change_source_recycler_view);
        assertEquals(2, others.getAdapter().getItemCount());

        others.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The option dialog is reached through ShadowDialog as the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_change_source_all_txt).performClick();
        // The screen finishes only once the move is done, so the result is read after that point.
        AppTestSupport.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isSignle", true));
        // The preference key is a fixed prefix plus the novel id; the stored "2" is the site the
        // first listed row offered.
        assertEquals("2", PrefsHelper.getInstance().getString("change_source_1", ""));
        assertEquals(3, DataSupport.where("novelId = ?", "1").find(ChapterBean.class).size());
    }
}
