package com.valtarel.sdk.security.crypto;

import android.util.Base64;

import com.valtarel.sdk.common.util.ApmsLogger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the SDK's request bodies, Base64 encoded. The key's UTF-8 bytes are cut or
 * padded with zeros to 16, so any key string makes an AES-128 key.
 */
public class EncryptionUtil {

    /**
     * Returns null when encryption fails.
     */
    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            // NO_WRAP keeps the output on one line, with no line breaks.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            ApmsLogger.error("encrypt: " + e);
            return null;
        }
    }

    static SecretKeySpec keySpec(String key) {
        // For example, "abc" gives 3 bytes followed by 13 zeros. A 20-byte key keeps only its
        // first 16, so keys that share those 16 bytes are the same key.
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }
}
