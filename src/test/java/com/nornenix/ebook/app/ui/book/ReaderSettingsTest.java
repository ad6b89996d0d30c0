/*
 * Drives the ReaderSettings singleton in three ways. A font size is set and read back while the
 * default text colour stays unchanged. A bookmark is toggled on and off for one novel, chapter and
 * page and checked in the LitePal table. Reading progress is written only into a CollectBook row
 * that already exists.
 */
package com.nornenix.ebook.app.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.CollectBook;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reader's stored settings and progress.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {
    private final ReaderSettings settings = ReaderSettings.getInstance();

    @Test
    public void fontSizeAndTextColourAreKeptUnderTheirOwnKeys() {
        settings.setFontSize(30);
        assertEquals(30, settings.getFontSize());
        // The colour still reads its default after the size change, so the two settings do not
        // share storage.
        assertEquals(0xff414141, settings.getTextColor());
    }

    @Test
    public void aBookmarkIsAddedWithItsProgressAndRemovedOnTheSecondToggle() {
        settings.toggleBookmark(RuntimeEnvironment.getApplication(), "77", 3, 11, "1", "4", "第4章", "正文", 2);
        assertTrue(settings.hasBookmark("77", "4", 2));
        List<BookMark> marks = DataSupport.where("novelId = ?", "77").find(BookMark.class);
        // For these arguments the stored progress string is "30.0%". hasBookmark looks up the
        // novel id, chapter "4" and page 2 that were given to toggleBookmark.
        assertEquals("30.0%", marks.get(0).getProgress());
        settings.toggleBookmark(RuntimeEnvironment.getApplication(), "77", 3, 11, "1", "4", "第4章", "正文", 2);
        assertFalse(settings.hasBookmark("77", "4", 2));
    }

    @Test
    public void progressIsSavedOnlyForABookOnTheShelf() {
        // No CollectBook row with this id exists yet, so the call must not create one.
        settings.updateCollectProgress("88", 50, 9, 3);
        assertNull(DataSupport.where("collectId = ?", "88").findFirst(CollectBook.class));
        CollectBook book = new CollectBook();
        book.setCollectId("88");
        book.save();
        settings.updateCollectProgress("88", 50, 9, 3);
        CollectBook saved = DataSupport.where("collectId = ?", "88").findFirst(CollectBook.class);
        // The chapter position and read page come from the third and fourth arguments; the 50 is
        // not checked here.
        assertEquals(9, saved.getChapterPosition());
        assertEquals(3, saved.getReadPage());
    }
}
