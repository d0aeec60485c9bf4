package com.fm.commons.util;

/**
 * @功能描述: 字符串的空值、相同与数字判断
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** 两个 null 也相同 */
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** 只含数字 */
    public static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }
}
