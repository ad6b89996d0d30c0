/*
 * Central list of server endpoints, with each address built at call time from a base read from a
 * system property, so changing the property takes effect on the next call. Most endpoints hang off
 * the API base. The version and news-detail endpoints use a separate update base. buildPathUrl can
 * fold query parameters into the path when pathStyleUrls is on. AppService reads that same flag to
 * decide which URL form to build.
 */
package com.nornenix.ebook.app.app;

import java.util.Map;

/**
 * des:api
 */

public class ApiUrls {
    /**
     * Mutable global switch read by buildPathUrl and by AppService. While it stays false,
     * buildPathUrl always returns its input unchanged.
     */
    public static  boolean pathStyleUrls = false;

    /**
     * Moves the query into the path before the last dot. For example, base + "/api/novel/dir.html"
     * with {novelid=7} becomes base + "/api/novel/dir/novelid_7.html". Pairs are joined by "_" in
     * the map's iteration order, with no trailing separator after the last pair. With no dot in
     * the URL, lastIndexOf gives -1 and substring throws; the catch prints it and the original URL
     * comes back with the map untouched.
     */
    public static String buildPathUrl(String originUrl, Map<String,String> query) {
        try{
            if (pathStyleUrls && null != query && query.size() > 0) {
                String newUrlSuffix = originUrl.substring(originUrl.lastIndexOf("."), originUrl.length());
                String newUrlFirstHalf = originUrl.substring(0,originUrl.lastIndexOf("."));
                newUrlFirstHalf = newUrlFirstHalf+"/";
                int size = query.size();

                for (Map.Entry<String, String> entry : query.entrySet()) {
                    size--;
                    newUrlFirstHalf+=entry.getKey()+"_"+entry.getValue()+(size==0?"":"_");
                }
                // Empties the caller's map, so parameters already moved into the path are not sent
                // again as a query. This happens only on the rewrite path.
                query.clear();
                return newUrlFirstHalf+newUrlSuffix;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return originUrl;
    }


    /*系统属性ebook.api.base / ebook.update.base可把服务器指向别处*/
    public static String getBaseUrl() {
        // The property is looked up on every call, never cached. Endpoint getters append paths
        // that begin with "/" to this value.
        return System.getProperty("ebook.api.base", "http://api.example:777/");
    }

    private static String getUpdateBaseUrl() {
        // Used only by getVersionUrl and getNewsDetailUrl, so those two can point at a different
        // host from the rest of the API.
        return System.getProperty("ebook.update.base", "http://update.example");
    }


    //用户注册
    public static String getRegisterUrl() {
        return getBaseUrl()+"/api/user/register.html";
    }
    //登录
    public static String getLoginUrl() {
        return getBaseUrl()+"/api/user/login.html";
    }

    public static String getVersionUrl() {
        return getUpdateBaseUrl() + "/api/system/version.html";
    }

    public static String getNewsDetailUrl() {
        return getUpdateBaseUrl() + "/api/news/detail.html";
    }

    public static String getMarkUrl() {
        return getBaseUrl()+"/api/booklist/mark.html";
    }

    public static String getBooklistDeleteUrl() {
        return getBaseUrl()+"/api/booklist/delete.html";
    }

    public static String getBooklistMarkAddUrl() {
        return getBaseUrl()+"/api/booklist/markadd.html";
    }

    public static String getBooklistMarkDelUrl() {
        return getBaseUrl()+"/api/booklist/markdel.html";
    }

    public static String getBooklistAddGoodUrl() {
        return getBaseUrl()+"/api/booklist/addgood.html";
    }

    public static String getBooklistAddBadUrl() {
        return getBaseUrl()+"/api/booklist/addbad.html";
    }

    public static String getChapterRuleUrl() {
        return getBaseUrl()+"/api/system/chapterrule.html";
    }

    public static String getSiteUrl() {
        return getBaseUrl()+"/api/system/site.html";
    }

    public static String getMultiNovelUrl() {
        return getBaseUrl()+"/api/novel/multi.html";
    }

    public static String getNovelListUrl() {
        return getBaseUrl()+"/api/novel/list.html";
    }

    public static String getSearchUrl() {
        return getBaseUrl()+"/api/search/index.html";
    }

    public static String getSuggestUrl() {
        return getBaseUrl()+"/api/search/suggest.html";
    }

    public static String getIndexUrl() {
        return getBaseUrl()+"/api/system/index.html";
    }

    public static String getSameChapterUrl() {
        return getBaseUrl()+"/api/chapter/same.html";
    }

    public static String getChapterDirUrl() {
        return getBaseUrl()+"/api/novel/dir.html";
    }

    public static String getAuthorUrl() {
        return getBaseUrl()+"/api/novel/author.html";
    }

    public static String getRandHotUrl() {
        return getBaseUrl()+"/api/novel/randhot.html";
    }

    public static String getVoteAddUrl() {
        return getBaseUrl()+"/api/vote/add.html";
    }

    public static String getNovelInfoUrl() {
        return getBaseUrl()+"/api/novel/info.html";
    }

    public static String getCategoryUrl() {
        return getBaseUrl()+"/api/novel/category.html";
    }

    public static String getBooklistListUrl() {
        return getBaseUrl()+"/api/booklist/list.html";
    }

    public static String getBooklistDetailUrl() {
        return getBaseUrl()+"/api/booklist/detail.html";
    }

    public static String getBooklistAddUrl() {
        return getBaseUrl()+"/api/booklist/add.html";
    }

    public static String getNovelAddUrl() {
        return getBaseUrl()+"/api/booklist/noveladd.html";
    }

    public static String getSetCoverUrl() {
        return getBaseUrl()+"/api/booklist/setcover.html";
    }

    public static String getMarkListUrl() {
        return getBaseUrl()+"/api/mark/list.html";
    }

    public static String getMarkUpdateUrl() {
        return getBaseUrl()+"/api/mark/update.html";
    }

    public static String getMarkRemoveUrl() {
        return getBaseUrl()+"/api/mark/remove.html";
    }

    public static String getMarkSyncUrl() {
        return getBaseUrl()+"/api/mark/sync.html";
    }

    public static String getFeedbackUrl() {
        return getBaseUrl()+"/api/system/feedback.html";
    }

    public static String getFeedbackUrlAlt() {
        // Returns exactly the same address as getFeedbackUrl.
        return getBaseUrl()+"/api/system/feedback.html";
    }

    public static String getFontListUrl() {
        // Static JSON file under /extra rather than an .html endpoint. buildPathUrl would still
        // split it at the ".json" dot.
        return getBaseUrl()+"/extra/fontlist.json";
    }

    public static String getCommentListUrl() {
        return getBaseUrl()+"/api/comment/list.html";
    }

    public static String getCommentAddTopicUrl() {
        return getBaseUrl()+"/api/comment/addtopic.html";
    }


    public static String getConfUrl() {
        return getBaseUrl()+"/extra/bconf.json";
    }

    public static String getFallbackUrl(String novelId) {
        // The argument is ignored; both fallback getters return the fixed address from
        // getBaiduUrl.
        return getBaiduUrl();
    }

    public static String getFallbackUrl2(String bookListId) {
        return getBaiduUrl();
    }

    public static String getBaiduUrl() {
        return "http://www.baidu.com";
    }
}
