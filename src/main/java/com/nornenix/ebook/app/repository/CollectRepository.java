/*
 * Keeps the bookshelf. Collected books are stored as CollectBook rows in LitePal, keyed by the
 * novel id held in collectId, and the shelf is also loaded from and synced to the server over
 * HTTP. saveCollect copies fields from a Book into a new row and shows a toast on success, and
 * removeCollect deletes by the same id. Removal from the cloud shelf is passed to the presenter
 * held in cloudShelf.
 */
package com.nornenix.ebook.app.repository;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.presenter.CollectPresenter;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.utils.ToastUtils2;

import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 书架信息
 */
public class CollectRepository {

    /**
     * Built without a view; removeCloudCollect passes its work to it.
     */
    private CollectPresenter cloudShelf = new CollectPresenter(null);

    public void loadCollectList(Context context, Map<String, String> params, ResponseListener listener) {
        // Loads several novels from one fixed URL; params are sent as request parameters and are
        // not put into the path.
        HttpFactory.create(context, HttpFactory.HttpMethod.get).url(ApiUrls.getMultiNovelUrl()).params(params).execute(listener);
    }

    public void postCollect(Context context, Map<String, String> params, ResponseListener listener) {
        HttpFactory.create(context, HttpFactory.HttpMethod.post).url(ApiUrls.getMarkSyncUrl()).needLogin(true).params(params).execute(listener);
    }

    public List<CollectBook> getCollectBooks() {
        // Newest saved first, ordered by saveTime.
        return DataSupport.order("saveTime desc").find(CollectBook.class);
    }

    public CollectBook getCollectBook(String collectId) {
        return findCollectBookById(collectId);
    }

    public void deleteCollectBook(String collectId) {
        DataSupport.deleteAll(CollectBook.class, "collectId = ?", collectId);
    }

    public void removeCloudCollect(Context context, String collectId) {
        cloudShelf.updateCollect(context, 1, collectId);
    }

    public CollectBook findCollectBookById(String collectId) {
        return DataSupport.where("collectId = ?", collectId).findFirst(CollectBook.class);
    }

    public void addCollect(Context context, Book book, String oid) {
        // A newly added book starts at chapter position 0 and page 0.
        saveCollect(context, book, oid, 0, 0);
    }

    public void saveCollect(Context context, Book book, String oid, int chapterPosition, int readPage) {
        try {
            // Each call inserts a new row rather than updating an existing one.
            CollectBook collBook = new CollectBook();
            collBook.setChapterPosition(chapterPosition);
            collBook.setOid(oid);
            collBook.setCollectId(book.getNovel().getId());
            collBook.setName(book.getNovel().getName());
            collBook.setReadPage(readPage);
            collBook.setIcon(book.getNovel().getCover());
            collBook.setLastCapterName(book.getLast().getName());
            collBook.setLastOid(book.getLast().getOid());
            collBook.setLastUpdateTime(book.getLast().getTime());
            collBook.setSaveTime(String.valueOf(System.currentTimeMillis()));
            collBook.setNew(false);
            collBook.setAuthor(book.getAuthor().getName());
            collBook.setBookType(book.getCategory().getName());
            // If any nested part of book (novel, last, author, category) is null, an exception is
            // thrown before this line and caught below, so nothing is stored and no toast appears.
            boolean save = collBook.save();
            if (save) {
                ToastUtils2.showToast(context, "已加入书架");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeCollect(Context context, Book book) {
        // The toast shows whenever deleteAll returns anything but -1, including 0 when no row
        // matched.
        int i = DataSupport.deleteAll(CollectBook.class, "collectId = ?", book.getNovel().getId());
        if (i != -1) {
            ToastUtils2.showToast(context, "已移出书架");
        }
    }
}
