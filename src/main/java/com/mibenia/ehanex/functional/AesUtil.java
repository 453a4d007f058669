package com.mibenia.ehanex.functional;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 알고리즘으로 암호화/복호화를 해주는 유틸
 */
public class AesUtil {
	/**
	 * AES 알고리즘으로 복호화를 해주는 함수
	 * 
	 * @param data 복호화 할 문자열
	 * @param key 복호화에 필요한 비밀키
	 * @return 복호화 된 결과
	 *
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String decrypt(String data, String key) 
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	    // The Base64 text must decode to whole cipher blocks, or doFinal throws
	    // IllegalBlockSizeException. Flag 0 is Base64.DEFAULT.
	    byte[] textBytes = Base64.decode(data, 0);

	    // The key's UTF-8 bytes are used directly as the AES key. They must be 16, 24 or 32 bytes
	    // long, or init throws InvalidKeyException.
	    SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
	    
	    // Only the algorithm is named, so the provider's default mode and padding apply. Both ends
	    // must agree on them.
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.DECRYPT_MODE, newKey);

	    return new String(cipher.doFinal(textBytes), "UTF-8");
    }

	/**
	 * AES 알고리즘으로 암호화를 해주는 함수
	 * 
	 * @param data 암호화 할 문자열
	 * @param key 암호화에 필요한 비밀키
	 * @return 암호화 된 결과
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String encrypt(String data, String key) 
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	    byte[] textBytes = data.getBytes("UTF-8");
	    
	    SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
	    
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.ENCRYPT_MODE, newKey);
	    
	    // Flag 0 (DEFAULT) wraps the output with line breaks and ends it with a newline. decrypt
	    // accepts this text back.
	    return Base64.encodeToString(cipher.doFinal(textBytes), 0);
    }
}
