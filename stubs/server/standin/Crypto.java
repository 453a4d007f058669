package standin;

import com.mibenia.ehanex.functional.AESKey;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's encryption from the server's side. A message is AES(json) + "|||" + RSA(key index):
 * AES/ECB/PKCS5 with the app's AESKey of that index, the index RSA-encrypted (PKCS#1). Requests
 * come with the app's public.key, so private.key here reads them; answers go with public2.key,
 * which the app's private2.key reads.
 */
public final class Crypto {
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    private final PrivateKey privateKey;
    private final PublicKey publicKey;
    private final SecureRandom random = new SecureRandom();

    private Crypto(PrivateKey privateKey, PublicKey publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public static Crypto load() throws IOException {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return new Crypto(factory.generatePrivate(new PKCS8EncodedKeySpec(read("private.key"))),
                    factory.generatePublic(new X509EncodedKeySpec(read("public2.key"))));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public String decrypt(String message) throws GeneralSecurityException {
        int split = message.indexOf("|||");
        String index = new String(rsa(Cipher.DECRYPT_MODE, privateKey, decode(message.substring(split + 3))),
                StandardCharsets.UTF_8);
        byte[] json = aes(Cipher.DECRYPT_MODE, Integer.parseInt(index), decode(message.substring(0, split)));
        return new String(json, StandardCharsets.UTF_8);
    }

    public String encrypt(String json) throws GeneralSecurityException {
        int index = random.nextInt(9);
        Base64.Encoder base64 = Base64.getEncoder();
        return base64.encodeToString(aes(Cipher.ENCRYPT_MODE, index, json.getBytes(StandardCharsets.UTF_8))) + "|||"
                + base64.encodeToString(rsa(Cipher.ENCRYPT_MODE, publicKey, ("" + index).getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] aes(int mode, int index, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(new AESKey().getAESKeyByIndex(index).getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(input);
    }

    private static byte[] rsa(int mode, Key key, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(mode, key);
        return cipher.doFinal(input);
    }

    /** The app's Base64 breaks lines every 76 characters. */
    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = Crypto.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing " + name + " beside the stand-in");
            }
            return in.readAllBytes();
        }
    }
}
