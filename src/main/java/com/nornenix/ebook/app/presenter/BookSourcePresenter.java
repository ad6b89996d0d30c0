/*
 * Finds the other sites that carry the same chapter of a novel and splits them into the current
 * source and the alternatives. fetchSources first makes sure the local LitePal SiteBean table has
 * rows, and downloads it through updateSites when it is empty. loadSources then asks the server
 * for matching chapters and fills in each result's site name from that table. updateSites replaces
 * the whole table after a non-empty response, and it can also be called alone to refresh the
 * sites.
 */
package com.nornenix.ebook.app.presenter;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.mvp.view.BookSourceView;
import com.nornenix.ebook.app.bean.BookSource;
import com.nornenix.ebook.app.bean.SiteBean;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.repository.BookSourceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 书源管理
 */
public class BookSourcePresenter {
    private BookSourceView view;
    private BookSourceApi model;

    public BookSourcePresenter(BookSourceView view) {
        model = new BookSourceApi();
        this.view = view;
    }

    /**
     * siteId is the source now in use; novelId and oid pick the chapter whose copies are wanted,
     * with oid sent as chapterid.
     */
    private void loadSources(final String siteId, final String novelId, final String oid) {
        Map<String, String> params = new HashMap<>();
        params.put("novelid", novelId);
        params.put("chapterid", oid);
        model.loadSameChapters(view.getContext(), params, new ResponseListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                List<BookSource> data = GsonDataHelper.formListToBookSource(jsonObject);
                if (data != null) {
                    // index stays -1 when no result has the current siteId; if several match, the
                    // last match wins.
                    int index = -1;
                    for (int i = 0; i < data.size(); i++) {
                        BookSource info = data.get(i);
                        try {
                            // A lookup that throws only leaves that entry without a site name; the
                            // loop carries on.
                            SiteBean siteBean = DataSupport.where("siteId = ?", info.getSiteid()).findFirst(SiteBean.class);
                            if (siteBean != null) {
                                info.setSiteName(siteBean.getName());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (siteId.equals(info.getSiteid())) {
                            index = i;
                        }
                    }

                    BookSource siteInfo = null;
                    if (index != -1) {
                        // Example: results from sites A, B and C with siteId B give siteInfo B and
                        // alternatives [A, C]; with siteId D, siteInfo is null and all three
                        // remain.
                        siteInfo = data.remove(index);
                    }
                    // A null parse result and the empty onFailure both leave the view without any
                    // callback.
                    view.showSources(siteInfo, data);
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    public void fetchSources(final String siteId, final String novelId, final String oid) {
        // Any stored row counts as a filled table, so stale sites are not refreshed here.
        SiteBean siteBean = DataSupport.findFirst(SiteBean.class);
        if (siteBean == null) {
            // If the site download fails, onComplete never runs and no sources are loaded.
            updateSites(view.getContext(), new SiteLoadCallback() {
                @Override
                public void onComplete() {
                    loadSources(siteId, novelId, oid);
                }
            });
        } else {
            loadSources(siteId, novelId, oid);
        }
    }

    public void updateSites(Context context, final SiteLoadCallback siteLoadCallback) {
        HttpFactory.create(context, HttpFactory.HttpMethod.get).url(ApiUrls.getSiteUrl()).execute(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                List<SiteBean> siteList = new ArrayList<>();
                JSONArray data = jsonObject.optJSONArray("data");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject siteObj = data.optJSONObject(i);
                        SiteBean bean = new SiteBean();
                        bean.setSiteId(siteObj.optString("id"));
                        bean.setName(siteObj.optString("name"));
                        bean.setUrl(siteObj.optString("url"));
                        bean.setDesc(siteObj.optString("desc"));
                        bean.setIsoriginal(siteObj.optString("isoriginal"));
                        bean.setKey(siteObj.optString("key"));
                        bean.setWeight(siteObj.optString("weight"));
                        siteList.add(bean);
                    }
                }
                // Only a non-empty download replaces the stored sites, so a missing or empty
                // "data" array keeps the old table; if delete or save throws, the exception is
                // printed and the callback still runs.
                if (siteList != null && siteList.size() > 0) {
                    try {
                        DataSupport.deleteAll(SiteBean.class);
                        DataSupport.saveAll(siteList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The callback runs after every successful response, even when nothing was saved.
                if (siteLoadCallback != null) {
                    siteLoadCallback.onComplete();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * Notified by updateSites only when the site request succeeds.
     */
    public interface SiteLoadCallback {
        void onComplete();
    }

}
