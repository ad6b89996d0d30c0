/*
 * Stores and reads bookmarks in the local LitePal database. A mark is identified by novel id,
 * chapter id and read page, and hasBookMark and deleteBookMark match on all three.
 */
package com.nornenix.ebook.app.repository;

import com.nornenix.ebook.app.bean.BookMark;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 书签数据库操作
 */
public class BookMarkDao {

    public List<BookMark> queryBookMarks(String novelId) {
        // Newest first, ordered by the saveTime stamp that saveBookMark sets.
        return DataSupport.where("novelId = ?", novelId).order("saveTime desc").find(BookMark.class);
    }

    public void saveBookMark(BookMark mark) {
        // The time is stamped here, so callers need not set it; it is stored as a string of epoch
        // milliseconds.
        mark.setSaveTime(String.valueOf(System.currentTimeMillis()));
        mark.save();
    }

    /**
     * Removes every row matching all three values, so several marks saved for the same page are
     * deleted together.
     */
    public void deleteBookMark(String novelId, String chapterId, String readPage) {
        DataSupport.deleteAll(BookMark.class, "novelId = ? and chapterId = ? and readPage = ?",
                novelId, chapterId, readPage);
    }

    public boolean hasBookMark(String novelId, String chapterId, String readPage) {
        BookMark bookMark = DataSupport.where("novelId = ? and chapterId = ? and readPage = ?",
                novelId, chapterId, readPage).findFirst(BookMark.class);
        return bookMark != null;
    }

}
