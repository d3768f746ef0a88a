/*
 * Lazily creates one AES128-GCM AEAD from a freshly generated keyset and uses it for every encrypt
 * and decrypt call.
 */
package com.misarel.hei.android.utils;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.RegistryConfiguration;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.aead.PredefinedAeadParameters;

/**
 * 内存中的密钥信息（如 iv、secret）用进程内生成的 Tink AEAD 密钥加密保存，用时再解密。
 */
public class TinkUtil {
    private static Aead aead;

    private static synchronized Aead getAead() throws Exception {
        if (aead == null) {
            // AEAD registration must happen before a keyset is generated and its primitive
            // obtained.
            AeadConfig.register();
            // The key exists only in memory, so data encrypted here cannot be decrypted after the
            // process restarts.
            aead = KeysetHandle.generateNew(PredefinedAeadParameters.AES128_GCM).getPrimitive(RegistryConfiguration.get(), Aead.class);
        }
        return aead;
    }

    public static byte[] encrypt(byte[] plain) {
        try {
            return getAead().encrypt(plain, null);
        } catch (Exception e) {
            HeLog.e("[TinkUtil] ", "encrypt failed", e);
            // Failures return an empty array instead of throwing, so a zero-length result is how
            // callers detect an error.
            return new byte[0];
        }
    }

    public static byte[] decrypt(byte[] cipher) {
        try {
            return getAead().decrypt(cipher, null);
        } catch (Exception e) {
            HeLog.e("[TinkUtil] ", "decrypt failed", e);
            return new byte[0];
        }
    }
}
