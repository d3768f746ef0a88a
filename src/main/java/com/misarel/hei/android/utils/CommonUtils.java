/*
 * Small helpers: optional phone-number masking delegated to HeSDKUtilsHelper, and reading a whole
 * assets file as UTF-8 text.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

import com.misarel.hei.android.helper.HeSDKUtilsHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * @param mask true 时手机号中间四位打码
     */
    public static String replacePhoneNum(String phone, boolean mask) {
        return mask ? HeSDKUtilsHelper.maskPhoneNumber(phone) : phone;
    }

    /**
     * @return assets 中文件的全部文本，读取失败时为 ""
     */
    public static String readAssetsTxt(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until read returns -1, so a file of any size is fully collected
            // before it is decoded.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps multi-byte UTF-8 characters from being split across
            // chunk boundaries.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            HeLog.e("[CommonUtils] ", "read " + fileName + " failed", e);
            return "";
        }
    }
}
