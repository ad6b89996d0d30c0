/*
 * A read-only rule per site. chapter_api covers fetching and cleaning the raw page, and rule
 * covers pulling the text out and cleaning it. Both use the same ReplaceNameBean, so one
 * replacement format serves the page and the text. Only getters exist, so any part that was never
 * filled stays null, and callers must check for that.
 */
package com.nornenix.ebook.app.bean;

import java.util.List;

/** A site's rule for reading chapter text from its pages (chapterrule.html). */
public class ChapterRuleBean {
    private String siteid;
    private ChapterApiNameBean chapter_api;
    private RuleNameBean rule;

    public String getSiteid() { return siteid; }
    public ChapterApiNameBean getChapter_api() { return chapter_api; }
    public RuleNameBean getRule() { return rule; }

    /** An optional fetch prefix ("...[url]"), the page charset and replacements on the raw page. */
    public static class ChapterApiNameBean {
        private String rule;
        private String charset;
        /**
         * Uses RuleNameBean's nested replacement type. A missing list stays null rather than
         * empty.
         */
        private List<RuleNameBean.ReplaceNameBean> replace;

        public String getRule() { return rule; }
        public String getCharset() { return charset; }
        public List<RuleNameBean.ReplaceNameBean> getReplace() { return replace; }
    }

    /** The text regex (group 1), its flag and replacements on the text. */
    public static class RuleNameBean {
        private String rule;
        private String option;
        private List<ReplaceNameBean> replace;

        public String getRule() { return rule; }
        public String getOption() { return option; }
        public List<ReplaceNameBean> getReplace() { return replace; }

        /** "search♂replacement"; method 1 = regex, 0 = literal. */
        public static class ReplaceNameBean {
            private String rule;
            private String option;
            /**
             * An int that defaults to 0, so a replacement whose method is never set counts as
             * literal.
             */
            private int method;

            public String getRule() { return rule; }
            public String getOption() { return option; }
            public int getMethod() { return method; }
        }
    }
}
