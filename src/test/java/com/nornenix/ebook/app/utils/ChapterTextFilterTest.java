/*
 * Builds a rule response as JSON in the server's shape and parses it with GsonDataHelper into a
 * ChapterRuleBean. The bean is passed with PAGE and site id "3" to
 * ChapterTextFilter.applyChapterRules, and the test checks the text that comes out.
 */
package com.nornenix.ebook.app.utils;

import static org.junit.Assert.assertEquals;

import com.nornenix.ebook.app.bean.ChapterRuleBean;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A site rule as the server sends it, applied to a chapter page. */
@RunWith(RobolectricTestRunner.class)
public class ChapterTextFilterTest {
    /**
     * Two divs share the same id and the first one spans a line break, so the DOTALL option
     * changes which of them match.
     */
    private static final String PAGE = "<html><div id=\"c\">第一段AD\n广告</div><p>x</p><div id=\"c\">第二段123</div></html>";

    /**
     * In each replace entry the text before ♂ is matched and the text after it is put in its
     * place, so an empty part after ♂ deletes the match. The method 1 entry acts as a regular
     * expression, as "\\d+" removing "123" shows.
     */
    private static ChapterRuleBean rule(String regex, String option) throws Exception {
        JSONObject rule = new JSONObject()
                .put("rule", regex).put("option", option)
                .put("replace", new org.json.JSONArray()
                        .put(new JSONObject().put("rule", "\\d+♂").put("method", 1))
                        .put(new JSONObject().put("rule", "广告").put("method", 0)));
        JSONObject api = new JSONObject().put("rule", "").put("charset", "utf-8")
                .put("replace", new org.json.JSONArray().put(new JSONObject().put("rule", "第一段♂首段").put("method", 0)));
        JSONObject response = new JSONObject().put("status", 1).put("data", new org.json.JSONArray()
                .put(new JSONObject().put("siteid", "3").put("chapter_api", api).put("rule", rule)));
        return GsonDataHelper.formListToChapterRuleBean(response).get(0);
    }

    /**
     * Worked case for the first call. The page replace turns 第一段 into 首段. With DOTALL, group 1 of
     * the first div is "首段AD\n广告" and of the second "第二段123", and each is followed by a line
     * break. The regex then drops 123 and the literal drops 广告, leaving "首段AD\n\n第二段\n".
     */
    @Test
    public void rulesReplaceExtractAndCleanInOrder() throws Exception {
        // page replace first, then group 1 of each match on its own line, then regex and literal replaces
        assertEquals("首段AD\n\n第二段\n", ChapterTextFilter.applyChapterRules(rule("<div id=\"c\">(.+?)</div>", "s"), PAGE, "3"));
        // without DOTALL the first div spans a line break and is not matched; a two-line rule is joined
        assertEquals("第二段\n", ChapterTextFilter.applyChapterRules(rule("<div id=\"c\">\n(.+?)</div>", ""), PAGE, "3"));
        // no match gives empty text, not the page
        assertEquals("", ChapterTextFilter.applyChapterRules(rule("<span>(.+?)</span>", "s"), PAGE, "3"));
    }
}
