package com.fm.commons.util;

/**
 * @功能描述: 手机号、密码的格式校验
 */
public class RegexUtils {

    /** 11 位手机号 */
    public static boolean isMobile(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /** 6-12 位，字母开头，可包含数字和 _!@# */
    public static boolean isMuPassword(String s) {
        return s != null && s.matches("[A-Za-z][A-Za-z0-9_!@#]{5,11}");
    }
}
