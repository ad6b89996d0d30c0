/*
 * Loads the user's collected books through UserApi, turning each JSON entry into a CollectBook,
 * and adds or removes a collection entry on the server. Each loaded book is flagged by whether a
 * row with the same collectId already exists in the local LitePal table; nothing is saved here.
 * Results reach the CollectView through onCollectsLoaded, onLoadFailed and onCollectResult.
 */
package com.nornenix.ebook.app.presenter;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.mvp.view.CollectView;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.repository.UserApi;
import com.nornenix.ebook.app.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class CollectPresenter {
    private CollectView view;
    private UserApi model;

    public CollectPresenter(CollectView view) {
        model = new UserApi();
        this.view = view;
    }

    public void loadCollects() {
        model.loadMarkList(view.getViewContext(), new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                List<CollectBook> list = new ArrayList<>();
                // One try block covers the whole loop, so a missing "data" array, a missing nested
                // object or a non-numeric readchapterid stops parsing, and the books parsed so far
                // are still passed on.
                try {
                    JSONArray dataArr = jsonObject.optJSONArray("data");
                    int length = dataArr.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject dataObj = dataArr.optJSONObject(i);
                        String collectId = dataObj.optJSONObject("novel").optString("id");
                        String novelName = dataObj.optJSONObject("novel").optString("name");
                        String cover = dataObj.optJSONObject("novel").optString("cover");
                        String typeName = dataObj.optJSONObject("category").optString("name");
                        String author = dataObj.optJSONObject("author").optString("name");
                        String lastOid = dataObj.optJSONObject("last").optString("oid");
                        String lastName = dataObj.optJSONObject("last").optString("name");
                        String oid = dataObj.optString("readchapterid");
                        String lastUpdate = dataObj.optString("lastupdate");

                        CollectBook book = new CollectBook();
                        // The chapter position is readchapterid minus one: "5" gives position 4.
                        book.setChapterPosition(Integer.parseInt(oid) - 1);
                        book.setCollectId(collectId);
                        book.setName(novelName);
                        book.setOid(oid);
                        book.setLastOid(lastOid);
                        // The read page always starts at 0, whatever page was read before.
                        book.setReadPage(0);
                        book.setIcon(cover);
                        book.setLastCapterName(lastName);
                        book.setLastUpdateTime(lastUpdate);
                        // The save time is the device time of this load, not a server value.
                        book.setSaveTime(String.valueOf(System.currentTimeMillis()));
                        book.setAuthor(author);
                        book.setBookType(typeName);
                        CollectBook stored = DataSupport.where("collectId = ?", collectId).findFirst(CollectBook.class);
                        // The flag is true when a local row with this collectId exists and false
                        // otherwise.
                        book.setNew(stored != null);
                        list.add(book);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // list is created above, so every successful response reaches onCollectsLoaded,
                // even with an empty list.
                if (list != null) {
                    view.onCollectsLoaded(list);
                } else {
                    view.onLoadFailed();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed request both toasts the server message and tells the view loading
                // failed.
                ToastUtils2.showToast(view.getViewContext(), msg);
                view.onLoadFailed();
            }
        });
    }

    /**
     * op 0 calls the update URL with a single novelid; any other op calls the remove URL and sends
     * the id as novelids.
     */
    public void updateCollect(Context context, final int op, String novelId) {
        Map<String, String> params = new HashMap<>();
        String interfaceUrl;
        if (op == 0) {
            interfaceUrl = ApiUrls.getMarkUpdateUrl();
            params.put("novelid", novelId);
        } else {
            interfaceUrl = ApiUrls.getMarkRemoveUrl();
            params.put("novelids", novelId);
        }
        model.postUserRequest(context, interfaceUrl, params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only success or failure reaches the view; the response body and message are
                // dropped.
                if (view != null) {
                    view.onCollectResult(true);
                }
            }

            @Override
            public void onFailure(String s) {
                if (view != null) {
                    view.onCollectResult(false);
                }
            }
        });
    }
}
