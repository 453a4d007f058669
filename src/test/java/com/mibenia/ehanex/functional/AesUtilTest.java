/*
 * Checks AesUtil with a fixed 16-character key. Text with non-ASCII characters must change when
 * encrypted and come back unchanged with the same key. Decrypting with a different key must end in
 * a GeneralSecurityException and not in any text.
 */
package com.mibenia.ehanex.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {
    private static final String KEY = "0123456789abcdef";

    @Test
    public void encryptedTextDecryptsWithTheSameKey() throws Exception {
        String json = "{\"type\":\"U000002\",\"data\":{\"userId\":\"홍길동\"}}";
        String cipherText = AesUtil.encrypt(json, KEY);
        // An equal result would mean encrypt returned its input.
        assertNotEquals(json, cipherText);
        assertEquals(json, AesUtil.decrypt(cipherText, KEY));
    }

    @Test
    public void decryptingWithAnotherKeyFails() throws Exception {
        String cipherText = AesUtil.encrypt("{\"code\":0}", KEY);
        try {
            AesUtil.decrypt(cipherText, "fedcba9876543210");
            fail("a wrong key must not give the text back");
        } catch (GeneralSecurityException expected) {
            // BadPaddingException
        }
    }
}
