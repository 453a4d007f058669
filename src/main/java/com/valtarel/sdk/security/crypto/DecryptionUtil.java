package com.valtarel.sdk.security.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Decrypts what {@link EncryptionUtil} makes, with the same key.
 */
public class DecryptionUtil {

    /**
     * Returns null when the text is not Base64 or does not decrypt with the key, such as a reply
     * that was never encrypted.
     */
    public static String decrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, EncryptionUtil.keySpec(key));
            // Base64.DEFAULT reads the NO_WRAP output. A null data or key also ends in the null
            // return.
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
