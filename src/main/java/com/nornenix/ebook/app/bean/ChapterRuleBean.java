package com.nornenix.ebook.app.bean;

import java.util.List;

/** A site's rule for reading chapter text from its pages (chapterrule.html). */
public class ChapterRuleBean {
    private String siteid;
    private ChapterApiNameBean chapter_api;
    private RuleNameBean rule;

    public String getSiteid() { return siteid; }
    public void setSiteid(String siteid) { this.siteid = siteid; }
    public ChapterApiNameBean getChapter_api() { return chapter_api; }
    public void setChapter_api(ChapterApiNameBean chapter_api) { this.chapter_api = chapter_api; }
    public RuleNameBean getRule() { return rule; }
    public void setRule(RuleNameBean rule) { this.rule = rule; }

    /** An optional fetch prefix ("...[url]"), the page charset and replacements on the raw page. */
    public static class ChapterApiNameBean {
        private String rule;
        private String charset;
        private List<RuleNameBean.ReplaceNameBean> replace;

        public String getRule() { return rule; }
        public void setRule(String rule) { this.rule = rule; }
        public String getCharset() { return charset; }
        public void setCharset(String charset) { this.charset = charset; }
        public List<RuleNameBean.ReplaceNameBean> getReplace() { return replace; }
        public void setReplace(List<RuleNameBean.ReplaceNameBean> replace) { this.replace = replace; }
    }

    /** The text regex (group 1), its flag and replacements on the text. */
    public static class RuleNameBean {
        private String rule;
        private String option;
        private List<ReplaceNameBean> replace;

        public String getRule() { return rule; }
        public void setRule(String rule) { this.rule = rule; }
        public String getOption() { return option; }
        public void setOption(String option) { this.option = option; }
        public List<ReplaceNameBean> getReplace() { return replace; }
        public void setReplace(List<ReplaceNameBean> replace) { this.replace = replace; }

        /** "search♂replacement"; method 1 = regex, 0 = literal. */
        public static class ReplaceNameBean {
            private String rule;
            private String option;
            private int method;

            public String getRule() { return rule; }
            public void setRule(String rule) { this.rule = rule; }
            public String getOption() { return option; }
            public void setOption(String option) { this.option = option; }
            public int getMethod() { return method; }
            public void setMethod(int method) { this.method = method; }
        }
    }
}
