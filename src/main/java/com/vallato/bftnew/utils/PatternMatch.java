/*
 * Static input checks built on String.matches, which must match the whole string; each check
 * returns false for null.
 */
package com.vallato.bftnew.utils;

public class PatternMatch {

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isMobile(String mobile) {
        // "12345678901" passes; ten digits, twelve digits or a leading "+" fail.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * 登录密码：不能为空（激活时任何非空密码都可以）
     */
    public static boolean isPassword(String password) {
        // Any non-empty string passes, even a single space.
        return password != null && !"".equals(password);
    }

    /**
     * 新密码：6位数字
     */
    public static boolean isNewPassword(String password) {
        // Exactly six digits: "123456" passes, while "12345" and "1234567" fail.
        return password != null && password.matches("\\d{6}");
    }
}
