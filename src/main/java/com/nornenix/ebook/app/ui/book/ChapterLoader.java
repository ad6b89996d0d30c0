/*
 * Fetches a chapter's raw page, cleans it into indented paragraphs and stores it as a text file
 * under the books directory. Both getChapterContent and loadChapter look up a per-site rule
 * through getChapterRule. On first use that method fills a single database cache row from the rule
 * API, and it parses the row on every call. getChapterContent resolves the read URL and hands it
 * to downloadPage, which buffers the body and picks a charset. loadChapter filters the text and
 * writes it to the file, marker strings included, so needsDownload can later check the file's
 * first line to decide whether the chapter must be fetched again.
 */
package com.nornenix.ebook.app.ui.book;

import android.text.TextUtils;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.ChapterRuleBean;
import com.nornenix.ebook.app.net.HttpClientHolder;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.utils.ChapterTextFilter;
import com.nornenix.ebook.app.utils.FileUtils;
import com.nornenix.ebook.app.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ChapterLoader {
    /**
     * Returns "URL_IS_NULL" for an empty url. Otherwise returns the decoded page, or "" when the
     * server answers without success or when three attempts in a row throw.
     */
    public static String getChapterContent(String url, String siteId) {
        if (TextUtils.isEmpty(url)) {
            return "URL_IS_NULL";
        }
        ChapterRuleBean rule = getChapterRule(siteId);
        String readUrl = null;
        if (rule != null) {
            try {
                if (rule.getChapter_api() != null) {
                    readUrl = rule.getChapter_api().getRule();
                    rule.getChapter_api().getCharset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A chapter_api template has everything from "[url]" on replaced by the chapter url. For
        // example, "api/read?u=[url]&t=1" with url "x" gives "api/read?u=x", so any text after the
        // token is dropped. A template without the token is used as is, and the chapter url is
        // then ignored.
        if (TextUtils.isEmpty(readUrl)) {
            readUrl = url;
        } else {
            int index = readUrl.indexOf("[url]");
            if (index >= 0) {
                readUrl = readUrl.substring(0, index) + url;
            }
        }
        String bookContent = "";
        int tries = 0;
        // Only thrown exceptions count as failures. A completed request, even one that returns "",
        // leaves the loop after the first try.
        while (tries < 3) {
            try {
                bookContent = downloadPage(readUrl, "");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                tries++;
            }
        }
        return bookContent;
    }

    /**
     * Reads the whole body into memory, then picks the charset in this order: the caller's value
     * unless it is empty or "auto", the Content-Type header, a byte order mark test for URLs
     * ending in "txt", a charset= value in a <meta .../> tag, and finally UTF-8. The only caller
     * in this class passes "", so detection always runs.
     */
    private static String downloadPage(String url, String charset) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
        // A non-success status returns "" without reading the body or throwing, so the retry loop
        // in getChapterContent treats the request as done.
        if (response.isSuccessful()) {
            InputStream in = response.body().byteStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int data;
            int index = 0;
            // The first two bytes, used to detect a byte order mark
            int code = 0;
            while (true) {
                data = in.read();
                if (data == -1) {
                    break;
                }
                baos.write(data);
                // code packs the first two bytes big-endian. For example, 0xEF then 0xBB give (239
                // << 8) + 187 = 61371.
                if (index == 0) {
                    code += data << 8;
                    index++;
                } else if (index == 1) {
                    code += data;
                    index++;
                }
            }
            if (TextUtils.isEmpty(charset) || "auto".equals(charset)) {
                String contentType = response.header("Content-Type");
                if (contentType != null && contentType.contains("charset=")) {
                    // Takes everything after "charset=" up to the end of the header, so
                    // "text/html; charset=gbk" yields "gbk".
                    charset = contentType.substring(contentType.indexOf("charset=") + "charset=".length(), contentType.length());
                }
                // For URLs ending in "txt", the byte order mark test replaces any header charset.
                // A file with none of the three marks is read as GBK.
                if (url.trim().endsWith("txt")) {
                    if (code == 61371) {
                        charset = "UTF-8";
                    } else if (code == 65534) {
                        charset = "Unicode";
                    } else if (code == 65279) {
                        charset = "UTF-16BE";
                    } else {
                        charset = "GBK";
                    }
                }
                if (TextUtils.isEmpty(charset) || "auto".equals(charset)) {
                    // Decodes the bytes with the platform default charset only to search for meta
                    // tags. The returned text is decoded again below with the chosen charset.
                    String src = baos.toString();
                    Matcher matcher = Pattern.compile("<meta .+?/>").matcher(src);
                    while (matcher.find()) {
                        String meta = matcher.group();
                        if (meta.contains("charset=")) {
                            // The value runs from "charset=" to the last double quote in the tag,
                            // without the opening quote of a charset="..." attribute.
                            charset = meta.substring(meta.indexOf("charset=") + "charset=".length(), meta.lastIndexOf("\"")).replace("\"", "");
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(charset) || "auto".equals(charset)) {
                        charset = "UTF-8";
                    }
                }
            }
            // A body shorter than 10 bytes returns a fixed placeholder message instead of its own
            // text.
            if (baos.toByteArray().length < 10) {
                return "正在手打中，请稍候10分钟后查看或者点击顶部的换源切换阅读";
            }
            // An unsupported charset name throws UnsupportedEncodingException here, which
            // getChapterContent catches and counts as a failed try.
            return new String(baos.toByteArray(), charset).trim();
        }
        return "";
    }

    /**
     * Downloads the rule JSON only while no row exists under "ChapterRuleBean_Key". Once stored,
     * it is not refreshed here. Returns the first rule whose siteid equals siteId, and null when there
     * is none or on any error.
     */
    public static ChapterRuleBean getChapterRule(String siteId) {
        try {
            if (DataSupport.where("key = ?", "ChapterRuleBean_Key").findFirst(CacheBean.class) == null) {
                Request request = new Request.Builder().url(ApiUrls.getChapterRuleUrl()).build();
                Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    InputStream in = response.body().byteStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while (true) {
                        int data = in.read();
                        if (data == -1) {
                            break;
                        }
                        baos.write(data);
                    }
                    String jsonStr = baos.toString();
                    // Clears the key before saving so that only one row is kept under it.
                    DataSupport.deleteAll(CacheBean.class, "key = ?", "ChapterRuleBean_Key");
                    CacheBean cacheBean = new CacheBean();
                    cacheBean.setKey("ChapterRuleBean_Key");
                    cacheBean.setValue(jsonStr);
                    cacheBean.save();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            CacheBean cacheBean = DataSupport.where("key = ?", "ChapterRuleBean_Key").findFirst(CacheBean.class);
            if (cacheBean != null) {
                // If the stored JSON is malformed, parsing throws and the exception is caught, so
                // the method returns null instead of a rule.
                for (ChapterRuleBean rule : GsonDataHelper.formListToChapterRuleBean(new JSONObject(cacheBean.getValue()))) {
                    // A null siteId also throws here, and the method then returns null.
                    if (siteId.equals(rule.getSiteid())) {
                        return rule;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every branch, including the Error_1, Error_2 and URL_IS_NULL markers, is written to the
     * chapter file. The markers let needsDownload detect a bad load.
     */
    public static String loadChapter(String siteId, String collectId, String chapterContent, String chapterId, String url) {
        String result;
        // The rule is fetched before the input checks, so even the error branches may trigger the
        // first rule download.
        ChapterRuleBean rule = getChapterRule(siteId);
        if (TextUtils.isEmpty(chapterContent)) {
            result = "Error_1";
        } else if (TextUtils.isEmpty(url)) {
            result = "URL_IS_NULL";
        } else {
            if (rule != null) {
                // Without a rule, the text goes through stripHtmlTags instead of the site rule
                // filter.
                chapterContent = ChapterTextFilter.applyChapterRules(rule, chapterContent, siteId);
            } else {
                chapterContent = ChapterTextFilter.stripHtmlTags(chapterContent);
            }
            if (TextUtils.isEmpty(chapterContent)) {
                result = "Error_2";
            } else {
                // Break tags and <p> become CRLF and &nbsp; is dropped before the catch-all
                // "<.+?>" removes the remaining tags. This order keeps the line breaks through tag
                // stripping.
                chapterContent = chapterContent.replaceAll("<br/>", "\r\n").replaceAll("&nbsp;", "").replaceAll("<br>", "\r\n").replaceAll("<br />", "\r\n").replaceAll("</br>", "\r\n").replaceAll("<p>", "\r\n").replaceAll("<.+?>", "");
                StringBuffer bookContentSb = new StringBuffer();
                String[] contentArray = chapterContent.split("\r\n");
                int length = contentArray.length;
                for (int i = 0; i < length; i++) {
                    String contentString = contentArray[i].trim();
                    // Drops lines that contain no character in the range checked by
                    // containsChinese, so lines made only of punctuation, digits or Latin text
                    // disappear.
                    if (!TextUtils.isEmpty(contentString) && ChapterPager.containsChinese(contentString)) {
                        contentString = formatParagraph(contentString);
                        if (!TextUtils.isEmpty(contentString)) {
                            // Each kept paragraph gets an eight-space indent.
                            bookContentSb.append("        " + contentString);
                            // The separator is decided by the source index. If the last source
                            // line is dropped, the result therefore ends with a CRLF.
                            if (i != length - 1) {
                                bookContentSb.append("\r\n");
                            }
                        }
                    }
                }
                result = bookContentSb.toString();
            }
            // If every line was filtered out, the placeholder message is stored instead of an
            // empty file.
            if (TextUtils.isEmpty(result)) {
                result = "正在手打中，请稍候10分钟后查看或者点击顶部的换源切换阅读";
            }
        }
        // The directory and file name match getChapterPath, which both needsDownload and
        // ChapterPager use to find the file.
        FileUtils.writeFile(StorageUtils.getBooksDir() + "/" + collectId + "/" + siteId, chapterId + ".txt", result);
        return result;
    }

    /**
     * Removes ASCII spaces, pairs of full-width spaces and tabs from a paragraph.
     */
    private static String formatParagraph(String paragraph) {
        return paragraph.replace(" ", "").replace("　　", "").replace("\t", "").replace("\\s*|\t|\r|\n|\r\n", "");
    }

    // Returns true when the chapter file is missing, empty or holds an error marker
    public static boolean needsDownload(String collectId, String siteId, String chapterId) {
        File f = new File(getChapterPath(collectId, siteId, chapterId));
        if (!f.exists() || f.length() <= 0) {
            return true;
        }
        String firstLine = readFirstLine(f);
        // A marker is detected only when it fills the whole first line, which is how loadChapter
        // writes it. The placeholder message is not a marker, so a chapter stored with it is not
        // fetched again. If the file cannot be read, firstLine is null and the method returns
        // false.
        if ("Error_1".equals(firstLine) || "Error_2".equals(firstLine) || "URL_IS_NULL".equals(firstLine)) {
            return true;
        }
        return false;
    }

    /**
     * Layout is books/collectId/siteId/chapterId.txt.
     */
    public static String getChapterPath(String collectId, String siteId, String chapterId) {
        return StorageUtils.getBooksDir() + "/" + collectId + "/" + siteId + "/" + chapterId + ".txt";
    }

    private static String readFirstLine(File file) {
        BufferedReader reader = null;
        try {
            // FileReader decodes with the platform default charset; the markers compared against
            // this line are plain ASCII.
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
