/*
 * Fetches a novel's chapter directory over HTTP and keeps chapter rows in the local LitePal
 * database by novel id. It can also delete bookmarks by chapter. Network results go to the
 * listener, while the database methods return directly.
 */
package com.nornenix.ebook.app.repository;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 章节列表
 */
public class ChapterDao {

    public void loadChapterList(Context context, Map<String, String> params, ResponseListener listener) {
        String url = ApiUrls.buildPathUrl(ApiUrls.getChapterDirUrl(), params);
        HttpFactory.create(context, HttpFactory.HttpMethod.get).url(url).params(params).execute(listener);
    }

    /**
     * Only inserts the list; earlier rows for the same novel stay until deleteChapters removes
     * them.
     */
    public void saveChapters(List<ChapterBean> chapters) {
        DataSupport.saveAll(chapters);
    }

    public List<ChapterBean> getChapters(String novelId) {
        // Starts as an empty list, so a failed query returns an empty list instead of null or
        // throwing.
        List<ChapterBean> chapters = new ArrayList<>();
        try {
            chapters = DataSupport.where("novelId = ?", novelId).find(ChapterBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapters;
    }

    public void deleteChapters(String novelId) {
        DataSupport.deleteAll(ChapterBean.class, "novelId = ?", novelId);
    }

    public void deleteBookMarksByChapter(String chapterId) {
        // Matches on chapter id alone, so marks of that chapter id in any novel are removed.
        DataSupport.deleteAll(BookMark.class, "chapterId = ?", chapterId);
    }

}
