/*
 * Checks the app's table of nine AES keys and the preference store that uses them. The first test
 * encrypts one JSON request with each index's key and decrypts it with the same key. It then tries
 * the next index's key, where index 8 wraps to 0, and either a decryption error or a different
 * text passes. The second test stores a password through PrefManager and reads it back in the same
 * application context.
 */
package com.mibenia.ehanex.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AESKeyTest {
    private static final String JSON = "{\"type\":\"U000002\",\"data\":{\"userId\":\"member1\"}}";

    @Test
    public void eachOfTheNineIndexesGivesAWorkingKeyOfItsOwn() throws Exception {
        AESKey keys = new AESKey();
        for (int index = 0; index < 9; index++) {
            String cipherText = AesUtil.encrypt(JSON, keys.getAESKeyByIndex(index));
            assertEquals(JSON, AesUtil.decrypt(cipherText, keys.getAESKeyByIndex(index)));
            try {
                // The modulo makes index 8 pair with index 0, so every key is tried against a
                // neighbour.
                assertNotEquals(JSON, AesUtil.decrypt(cipherText, keys.getAESKeyByIndex((index + 1) % 9)));
            } catch (GeneralSecurityException expected) {
                // another index's key cannot read it
            }
        }
    }

    @Test
    public void preferencesAreStoredWithThePreferencesKey() {
        Context context = RuntimeEnvironment.getApplication();
        PrefManager.getInstance().setUserPw(context, "pass word 1");
        assertEquals("pass word 1", PrefManager.getInstance().getUserPw(context));
    }
}
