package com.mibenia.ehanex.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Crypto;

/** The asset keys: public.key pairs with the server's private key, private2.key with its public key. */
@RunWith(RobolectricTestRunner.class)
public class RSAEncryptTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RSAEncrypt rsa = new RSAEncrypt(context);

    @Test
    public void theServerReadsTheAppsKeyIndexAndTheAppReadsTheServers() throws Exception {
        String json = "{\"type\":\"U000000\",\"data\":{\"version\":\"1\"}}";
        // Index 4 chooses the AES key, and the index itself is sent RSA-encrypted after the
        // delimiter.
        String request = AesUtil.encrypt(json, new AESKey().getAESKeyByIndex(4)) + "|||" + rsa.encrypt("4");
        Crypto server = Crypto.load();
        assertEquals(json, server.decrypt(request));

        String[] answer = Utils.splitAtDelimiter(server.encrypt(json));
        String index = rsa.decrypt(answer[1]);
        assertEquals(json, AesUtil.decrypt(answer[0], new AESKey().getAESKeyByIndex(Integer.parseInt(index))));
    }

    @Test
    public void theAppCannotReadWhatItEncryptsItself() {
        // The app's two asset keys do not form a pair, so its own encryption cannot be read back
        // and decrypt returns null.
        assertNull(rsa.decrypt(rsa.encrypt("4")));
    }
}
