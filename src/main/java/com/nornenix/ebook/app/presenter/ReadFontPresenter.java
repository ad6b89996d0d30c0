/*
 * Builds the list of reading fonts for a FontView in two passes. First comes a built-in default
 * entry plus the fonts stored in the LitePal table, and these are shown at once. Then the server's
 * font list is fetched, and only fonts whose URL is not already listed are appended, shown again
 * and saved. Fonts with an entry in FontDownloadManager's fontMap, keyed by URL, are taken from
 * there instead of the stored copy.
 */
package com.nornenix.ebook.app.presenter;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.mvp.view.FontView;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.net.callback.AppDirs;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.utils.FontDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 阅读字体
 */
public class ReadFontPresenter {
    private FontView view;

    public ReadFontPresenter(FontView view) {
        this.view = view;
    }

    public void loadFonts() {
        final List<ReadFont> fontList = new ArrayList<>();
        // The default font always sits at index 0, ahead of local and server fonts.
        fontList.add(0, createDefaultFont());

        List<ReadFont> localList = DataSupport.findAll(ReadFont.class);
        if (localList != null && localList.size() > 0) {
            for (ReadFont font : localList) {
                // When the URL is in fontMap, the map's object is listed in place of the stored
                // row.
                if (FontDownloadManager.getInstance().fontMap.containsKey(font.getUrl())) {
                    fontList.add(FontDownloadManager.getInstance().fontMap.get(font.getUrl()));
                } else {
                    fontList.add(font);
                }
            }
        }
        view.refreshFontsView(fontList);

        HttpFactory.create(view.getContext(), HttpFactory.HttpMethod.get).url(ApiUrls.getFontListUrl()).execute(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                List<ReadFont> serverList = new ArrayList<>();

                JSONArray dataArray = jsonObject.optJSONArray("data");
                int length = dataArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject dataObject = dataArray.optJSONObject(i);
                    ReadFont font = new ReadFont();
                    // fid is the 1-based index in the server response, so the third entry gets
                    // "3"; the default font uses "0".
                    font.setFid(String.valueOf(i + 1));
                    font.setFontname(dataObject.optString("fontname"));
                    font.setUrl(dataObject.optString("url"));
                    font.setSize(dataObject.optString("size"));
                    font.setSort(dataObject.optString("sort"));
                    // The local path is worked out from the URL alone; no file needs to exist
                    // there yet.
                    font.setLocalPath(resolveLocalPath(font));

                    boolean isExisted = false;
                    // A server font is new only if no font already in fontList, including the
                    // default and local ones, has the same URL.
                    for (ReadFont exist : fontList) {
                        if (exist.getUrl().equals(font.getUrl())) {
                            isExisted = true;
                            break;
                        }
                    }

                    if (!isExisted) {
                        serverList.add(font);
                    }
                }

                // When nothing is new, the view is not refreshed a second time and nothing is
                // saved.
                if (serverList.size() > 0) {
                    fontList.addAll(serverList);
                    view.refreshFontsView(fontList);

                    try {
                        // Saving only the new fonts means later loads find them locally and skip
                        // the server copies.
                        DataSupport.saveAll(serverList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed request leaves the first refresh, with the default and local fonts, as the
            // final list.
            @Override
            public void onFailure(String s) {
            }
        });
    }

    private ReadFont createDefaultFont() {
        ReadFont defFont = new ReadFont();
        defFont.setFid("0");
        defFont.setFontname("默认字体");
        defFont.setSort("0");
        defFont.setSize("");
        // "default_font_url" is the default font's URL for duplicate checks, so a server font with
        // that same URL is never added.
        defFont.setUrl("default_font_url");
        defFont.setLocalPath("default_font_url");
        defFont.setMax(1);
        defFont.setProgress(0);
        return defFont;
    }

    private String resolveLocalPath(ReadFont font) {
        // Keeps the text after the last "/", for example "x/y/kai.ttf" gives "kai.ttf"; a URL
        // without "/" is used whole, since lastIndexOf returns -1 and the substring starts at 0.
        String fname = font.getUrl().substring(font.getUrl().lastIndexOf("/") + 1, font.getUrl().length());
        String fontDir = AppDirs.getInstance().getFontDir();
        File file = new File(fontDir, fname);
        return file.getAbsolutePath();
    }
}
