/*
 * Records browsing history as footprints in LitePal. saveFootprint keeps one row per novel by
 * replacing any earlier row, and getFootprints lists them newest first.
 */
package com.nornenix.ebook.app.repository;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Footprint;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 足迹数据库操作
 */
public class FootprintDao {

    public List<Footprint> getFootprints() {
        return DataSupport.order("saveTime desc").find(Footprint.class);
    }

    public void clearFootprints() {
        DataSupport.deleteAll(Footprint.class);
    }

    public void saveFootprint(Book book) {
        try {
            // Deleting first keeps one footprint per novel, and the fresh saveTime moves a book
            // that was viewed again to the top.
            DataSupport.deleteAll(Footprint.class, "novelId = ?", book.getNovel().getId());
            Footprint foot = new Footprint();
            foot.setName(book.getNovel().getName());
            foot.setAuthor(book.getAuthor().getName());
            foot.setCategory(book.getCategory().getName());
            foot.setContent(book.getNovel().getIntro());
            foot.setIcon(book.getNovel().getCover());
            foot.setNovelId(book.getNovel().getId());
            foot.setSaveTime(String.valueOf(System.currentTimeMillis()));
            // An exception from a null nested part of book is caught after the delete has already
            // run, so the old footprint is gone and no new one is saved.
            foot.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
