/*
 * Encrypts UTF-8 text with AES in CBC mode using the caller's key and IV, and returns the
 * ciphertext as Base64 on one line.
 */
package com.misarel.hei.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding，结果为 Base64 文本
 */
public class AESCbcUtil {

    public static String encrypt(String plain, byte[] iv, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            HeLog.e("[AESCbcUtil] ", "encrypt failed", e);
            // Any failure, such as a key or IV of the wrong length, is logged and yields an empty
            // string, never an exception.
            return "";
        }
    }
}
