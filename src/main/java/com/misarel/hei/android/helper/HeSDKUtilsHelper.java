/*
 * Static helpers; maskPhoneNumber is the only one.
 */
package com.misarel.hei.android.helper;

import android.text.TextUtils;

/**
 * 工具方法
 */
public class HeSDKUtilsHelper {

    /**
     * 手机号中间四位打码：13812345678 -> 138****5678，"86-13812345678" -> "86-138****5678"
     */
    public static String maskPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        // Masking starts after the last hyphen, or at 0 when there is none, so a country prefix is
        // kept.
        int start = phone.lastIndexOf('-') + 1;
        // Fewer than seven characters after the prefix are returned unmasked, so 123456 stays as
        // it is.
        if (phone.length() - start < 7) {
            return phone;
        }
        return phone.substring(0, start + 3) + "****" + phone.substring(phone.length() - 4);
    }
}
