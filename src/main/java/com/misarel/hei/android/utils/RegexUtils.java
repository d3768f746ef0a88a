/*
 * Format checks; a null phone number is rejected instead of throwing.
 */
package com.misarel.hei.android.utils;

/**
 * 格式校验
 */
public class RegexUtils {

    /**
     * 中国大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
