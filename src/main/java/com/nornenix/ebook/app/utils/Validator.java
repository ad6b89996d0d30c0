/*
 * String checks done with regular expressions, plus three shared date formats that use the default
 * locale.
 */
package com.nornenix.ebook.app.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class Validator {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat dateMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public static boolean isEmpty(String str) {
        return isEmptyOrEqual(str, null);
    }

    /**
     * A string of only whitespace counts as empty, so "  " gives true. Otherwise equality ignores
     * case, so "Yes" against "yes" gives true.
     */
    public static boolean isEmptyOrEqual(String str, String equalStr) {
        if (str == null || str.trim().length() == 0)
            return true;
        else if (equalStr != null)
            return str.equalsIgnoreCase(equalStr);
        else
            return false;
    }

    public static boolean isMobileNumber(String mobilenumber) {
        // Pattern.matches must cover the whole string: an optional "+" and digits, then 1, then
        // one of 3, 4, 5, 7 or 8, then nine digits, so "13812345678" matches.
        String telRegex = "(\\+\\d+)?1[34578]\\d{9}$";
        return Pattern.matches(telRegex, mobilenumber);
    }

    public static boolean isEmail(String email) {
        String check = "\\w+@\\w+\\.[a-z]+(\\.[a-z]+)?";
        return Pattern.matches(check, email);
    }

    public static boolean isQqNumber(String qq) {
        // Needs at least five digits with no leading zero; "10000" passes and "01234" fails.
        return Pattern.matches("[1-9][0-9]{4,}", qq);
    }
}
