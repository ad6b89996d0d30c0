/*
 * Uses the app's local stores in Robolectric. CollectRepository keeps shelf entries and
 * BookMarkDao keeps bookmarks; the tests check what each stores, finds, orders and removes.
 */
package com.nornenix.ebook.app.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.CollectBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfAndMarksTest {

    /**
     * Fills every nested bean the repository reads. The book's latest chapter is oid 845.
     */
    private static Book book(String id, String name) {
        Book book = new Book();
        book.setNovel(new Book.NovelNameBean());
        book.getNovel().setId(id);
        book.getNovel().setName(name);
        book.setAuthor(new Book.AuthorNameBean());
        book.getAuthor().setName("author " + id);
        book.setCategory(new Book.CategoryNameBean());
        book.getCategory().setName("fantasy");
        book.setLast(new Book.LastNameBean());
        book.getLast().setOid("845");
        book.getLast().setName("chapter 845");
        book.getLast().setTime("1500000000");
        return book;
    }

    @Test
    public void aBookPutOnTheShelfIsFoundAgainUpdatedAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        CollectRepository shelf = new CollectRepository();
        // The values "3", 2 and 5 come back as oid, chapter position and read page in the checks
        // below.
        shelf.saveCollect(context, book("12", "First"), "3", 2, 5);
        shelf.addCollect(context, book("13", "Second"), "");

        // Looked up by novel id, which the shelf entry stores as its collect id.
        CollectBook found = shelf.findCollectBookById("12");
        assertEquals("First", found.getName());
        assertEquals(2, found.getChapterPosition());
        assertEquals(5, found.getReadPage());
        assertEquals("3", found.getOid());
        assertEquals("845", found.getLastOid());
        assertEquals("fantasy", found.getBookType());
        assertFalse(found.isNew());
        assertEquals(2, shelf.getCollectBooks().size());

        // Removal takes a Book and matches it by its novel id.
        shelf.removeCollect(context, book("12", "First"));
        assertNull(shelf.findCollectBookById("12"));
        // Only book 13 is left after book 12 is removed.
        assertEquals("13", shelf.getCollectBooks().get(0).getCollectId());
    }

    @Test
    public void aBookmarkIsKeyedByNovelChapterAndPageAndListedNewestFirst() throws Exception {
        BookMarkDao marks = new BookMarkDao();
        marks.saveBookMark(mark("1", "10", "0"));
        // A short pause so the second mark is saved later than the first, which the newest-first
        // order below depends on.
        Thread.sleep(5);
        marks.saveBookMark(mark("1", "11", "2"));
        marks.saveBookMark(mark("2", "10", "0"));

        assertTrue(marks.hasBookMark("1", "11", "2"));
        // Same novel and chapter but a different page does not match, so the page is part of the
        // key.
        assertFalse(marks.hasBookMark("1", "11", "0"));
        List<BookMark> list = marks.queryBookMarks("1");
        assertEquals(2, list.size());
        // Novel 1 has two marks; chapter 11, saved last, comes first.
        assertEquals("11", list.get(0).getChapterId());

        marks.deleteBookMark("1", "10", "0");
        assertEquals(1, marks.queryBookMarks("1").size());
        // The delete touched only novel 1, so the mark of novel 2 on the same chapter and page
        // stays.
        assertTrue(marks.hasBookMark("2", "10", "0"));
    }

    private static BookMark mark(String novelId, String chapterId, String readPage) {
        BookMark mark = new BookMark();
        mark.setNovelId(novelId);
        mark.setChapterId(chapterId);
        mark.setReadPage(readPage);
        return mark;
    }
}
