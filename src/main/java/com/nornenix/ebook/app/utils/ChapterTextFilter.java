/*
 * Cleans downloaded chapter text using site rules from a ChapterRuleBean and fixed HTML-removal
 * patterns. applyChapterRules runs the chapter_api replace list, then extracts content with the
 * rule's regex, then runs the rule's own replace list on what was extracted. applyReplaceRules
 * carries out either list. stripHtmlTags is separate and removes div, script and anchor blocks.
 * When a step fails, the error is printed and the text from the last completed step is returned.
 */
package com.nornenix.ebook.app.utils;

import android.text.TextUtils;

import com.nornenix.ebook.app.bean.ChapterRuleBean;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ChapterTextFilter {
    /**
     * The non-greedy patterns are compiled without DOTALL, so they match only blocks that sit on a
     * single line.
     */
    private static String scriptRegex = "<script>.+?</script>";
    private static String anchorRegex = "<a .+?</a>";

    /**
     * Applies a site rule to chapterText in three steps: the chapter_api replace list, then the
     * content regex (group 1 of each match becomes one line), then the rule's own replace list.
     * siteId is not read here.
     */
    public static String applyChapterRules(ChapterRuleBean chapterRule, String chapterText, String siteId) {
        String filteredText = "";
        String contentRule = null;
        String ruleOption = null;
        List<ChapterRuleBean.RuleNameBean.ReplaceNameBean> replaceRules = null;

        try {
            filteredText = chapterText;
            // If these getters throw, contentRule stays null and the extraction step returns the
            // replaced text unchanged.
            contentRule = chapterRule.getRule().getRule();
            ruleOption = chapterRule.getRule().getOption();
            replaceRules = chapterRule.getRule().getReplace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Any exception during this replace pass returns the untouched chapterText, not
            // partial output.
            List replaceConfig = chapterRule.getChapter_api().getReplace();
            if (replaceConfig != null && replaceConfig.size() > 0) {
                filteredText = applyReplaceRules(filteredText, replaceConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return chapterText;
        }

        try {
            StringBuilder result = new StringBuilder();
            if (TextUtils.isEmpty(contentRule)) {
                return filteredText;
            }

            // A rule spread over two lines is joined back into one; otherwise line breaks are dropped
            if (contentRule != null && !"".equals(contentRule)) {
                // For example, "<p>(.*?)\n</p>" becomes "<p>(.*?)</p>".
                String[] ruleParts = contentRule.split("\\n");
                if (ruleParts != null && ruleParts.length == 2) {
                    contentRule = ruleParts[0] + ruleParts[1];
                } else {
                    contentRule = contentRule.replaceAll("\\n", "");
                }
            }

            Pattern pattern;
            if (!TextUtils.isEmpty(ruleOption)) {
                // The option is compared case-insensitively and sets exactly one flag. Any other
                // value compiles without flags.
                if ("s".equalsIgnoreCase(ruleOption)) {
                    pattern = Pattern.compile(contentRule, Pattern.DOTALL);
                } else if ("M".equalsIgnoreCase(ruleOption)) {
                    pattern = Pattern.compile(contentRule, Pattern.MULTILINE);
                } else if ("i".equalsIgnoreCase(ruleOption)) {
                    pattern = Pattern.compile(contentRule, Pattern.CASE_INSENSITIVE);
                } else {
                    pattern = Pattern.compile(contentRule);
                }
            } else {
                pattern = Pattern.compile(contentRule);
            }

            Matcher matcher = pattern.matcher(filteredText);
            // The pattern must have capturing group 1. Without it, group(1) throws, and the catch
            // below returns filteredText.
            while (matcher.find()) {
                result.append(matcher.group(1));
                result.append("\n");
            }

            // When nothing matched, the result is an empty string, not the input text.
            if (!result.toString().equals("")) {
                if (replaceRules != null && replaceRules.size() > 0) {
                    return applyReplaceRules(result.toString(), replaceRules);
                }
                return result.toString();
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return filteredText;
        }
    }

    private static String applyReplaceRules(String text, List<ChapterRuleBean.RuleNameBean.ReplaceNameBean> replaceRules) {
        // Rules run in list order, and each one sees the previous rule's output. Only
        // PatternSyntaxException is caught per rule; other exceptions reach the caller.
        for (int i = 0; i < replaceRules.size(); i++) {
            try {
                ChapterRuleBean.RuleNameBean.ReplaceNameBean rule = replaceRules.get(i);
                String pattern = rule.getRule();
                String option = rule.getOption();
                int method = rule.getMethod();

                // Method 1 replaces regex matches, method 0 replaces plain text;
                // the rule holds "search♂replacement"
                if (method == 1) {
                    if (pattern != null && !"".equals(pattern)) {
                        // Trailing empty parts are dropped by split. "ads♂" gives ["ads"] and an
                        // empty replacement, "a♂b♂c" gives three parts and an empty replacement,
                        // and "♂" alone gives an empty array, so the else branch takes the whole
                        // pattern.
                        String[] parts = pattern.split("♂");
                        String searchPattern;
                        String replacement;

                        if (parts != null && parts.length >= 1) {
                            searchPattern = parts[0];
                            replacement = parts.length == 2 ? parts[1] : "";
                        } else {
                            searchPattern = pattern;
                            replacement = "";
                        }

                        Matcher matcher;
                        if ("s".equalsIgnoreCase(option)) {
                            matcher = Pattern.compile(searchPattern, Pattern.DOTALL).matcher(text);
                        } else if ("M".equalsIgnoreCase(option)) {
                            matcher = Pattern.compile(searchPattern, Pattern.MULTILINE).matcher(text);
                        } else if ("i".equalsIgnoreCase(option)) {
                            matcher = Pattern.compile(searchPattern, Pattern.CASE_INSENSITIVE).matcher(text);
                        } else {
                            matcher = Pattern.compile(searchPattern).matcher(text);
                        }

                        // Each match is replaced literally, everywhere in the current text, and
                        // "$" in the replacement is not interpreted. The matcher keeps scanning
                        // the text it was built on, so inserted replacement text is never
                        // rescanned.
                        while (matcher.find()) {
                            text = text.replace(matcher.group(), replacement);
                        }
                    }
                } else if (method == 0 && pattern != null && !"".equals(pattern)) {
                    String[] parts = pattern.split("♂");
                    if (parts != null && parts.length >= 1) {
                        String searchText = parts[0];
                        String replaceText = parts.length == 2 ? parts[1] : "";
                        // A literal replace of every occurrence; regex characters in the search
                        // text have no special meaning.
                        text = text.replace(searchText, replaceText);
                    } else {
                        text = text.replace(pattern, "");
                    }
                }
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    public static String stripHtmlTags(String text) {
        String result = text;
        try {
            // Divs are removed first, then scripts, then anchors, and each pass runs on the
            // previous pass's result.
            Matcher divMatcher = Pattern.compile("<div .+?</div>").matcher(result);
            while (divMatcher.find()) {
                result = result.replace(divMatcher.group(), "");
            }

            Matcher scriptMatcher = Pattern.compile(scriptRegex).matcher(result);
            while (scriptMatcher.find()) {
                result = result.replace(scriptMatcher.group(), "");
            }

            Matcher anchorMatcher = Pattern.compile(anchorRegex).matcher(result);
            while (anchorMatcher.find()) {
                result = result.replace(anchorMatcher.group(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
