/*
 * Encrypts and decrypts short strings with RSA, using key files read from the app's assets.
 * encrypt loads the X.509 public key from public.key, encrypts the UTF-8 bytes and returns the
 * result as Base64 text. decrypt loads the PKCS#8 private key from private2.key and reverses those
 * steps. Keys are read again on every call, and every failure is logged and returned as null, so
 * callers must check for null.
 */
package com.mibenia.ehanex.functional;

import android.content.Context;
import android.util.Base64;

import com.mibenia.ehanex.base.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncrypt {

    /**
     * Needed only to open the asset files when a key is loaded.
     */
    private Context context = null;

    private static final String TAG = "RSAEncrypt";

    public RSAEncrypt(Context ctx) {
        this.context = ctx;
    }

    private PublicKey readPublicKey(InputStream in) {
        // If readStream returns null, the spec constructor throws; the exception escapes this try
        // block and is caught in loadPublicKey.
        byte[] publicKeyBytes = readStream(in);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        PublicKey retValue = null;
        KeyFactory keyFactory;

        try {
            keyFactory = KeyFactory.getInstance("RSA");
            retValue = keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            retValue = null;
        }

        return retValue;
    }

    public String decrypt(String msg) {
        // A key that fails to load is null here, so cipher.init throws and the method returns
        // null.
        PrivateKey key = loadPrivateKey(context);
        String encrypted = msg;
        String decrypted = null;

        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Expects the Base64 form that encrypt produces; Base64.DEFAULT decoding skips the
            // line breaks that the encoder adds.
            byte[] byteData = Base64.decode(encrypted, Base64.DEFAULT);
            // Input that was not made with the matching public key, or that has the wrong length,
            // makes doFinal throw, so null is returned.
            byte[] decryptedBytes = cipher.doFinal(byteData);
            decrypted = new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            decrypted = null;
        }

        return decrypted;
    }

    /**
     * msg must be short enough to fit in one RSA block for this key; longer text makes doFinal
     * throw, and null is returned.
     */
    public String encrypt(String msg) {
        PublicKey key = loadPublicKey(context);
        String unencrypted = msg;
        String encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] byteData = unencrypted.getBytes("UTF-8");
            // Base64.DEFAULT wraps long output and ends it with a newline, so the returned string
            // includes line breaks.
            byte[] encryptedBytes = Base64.encode(cipher.doFinal(byteData), Base64.DEFAULT);
            encrypted = new String(encryptedBytes, "UTF-8");
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            encrypted = null;
        }
        return encrypted;
    }

    private PrivateKey loadPrivateKey(Context context) {
        InputStream prvKey = null;
        PrivateKey retVal = null;

        try {
            // The asset name differs from the public key file; the two must be a matching pair for
            // decrypt to undo encrypt.
            prvKey = context.getResources().getAssets().open("private2.key");
            retVal = readPrivateKey(prvKey);
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            retVal = null;
        }

        return retVal;
    }

    private PublicKey loadPublicKey(Context context) {
        PublicKey retVal = null;
        InputStream pubKey = null;

        try {
            pubKey = context.getResources().getAssets().open("public.key");
            retVal = readPublicKey(pubKey);
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            retVal = null;
        }
        return retVal;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; on an IOException it returns
     * null, not a partial array.
     */
    private byte[] readStream(InputStream in) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mBuffer = new byte[1024];
        int bytesRead;
        byte[] retVal = null;

        try {
            while ((bytesRead = in.read(mBuffer)) != -1) {
                bos.write(mBuffer, 0, bytesRead);
            }
            retVal = bos.toByteArray();
            bos.close();
        } catch (IOException e) {
            LogUtil.error(TAG, e.getMessage());
        }

        return retVal;
    }

    private PrivateKey readPrivateKey(InputStream in) {
        byte[] privateKeyBytes = readStream(in);
        // The asset must hold the raw DER bytes of a PKCS#8 key; PEM text would make
        // generatePrivate throw and give null.
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory;
        PrivateKey retValue = null;

        try {
            keyFactory = KeyFactory.getInstance("RSA");
            retValue = keyFactory.generatePrivate(privateKeySpec);
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            retValue = null;
        }

        return retValue;
    }
}
