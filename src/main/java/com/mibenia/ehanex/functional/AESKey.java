package com.mibenia.ehanex.functional;

/**
 * The app's AES keys: the table of nine that requests and answers are encrypted with (the index
 * travels RSA-encrypted beside the data), and the key for the locally stored preferences. Each key
 * is 16 characters, so AesUtil uses AES-128.
 */
public class AESKey {
	/**
	 * The index sent with a request picks its key here, so the order of this table must not
	 * change.
	 */
	private static final String[] KEYS = {
		"8M7vxAWimFtmYMIk",
		"6wJqQQ1UmHKAxqQK",
		"MREzu4lWqL9XbQzY",
		"ErvuQISqzCnU0a04",
		"FgjZoq2hCYiuzPai",
		"mrjL095EtB6qtOCv",
		"qFZxQBzWO0GknvQY",
		"WailaGonOSxDkB9o",
		"6C37juzJ5tmFQPMu"
	};

	private static final String PREFS_KEY = "ykYVORXiKdVLaWQ4";

	/**
	 * @param index 0 to 8, as Utils.randomInt(9) gives it
	 */
	public String getAESKeyByIndex(int index) {
		// An index outside 0 to 8 throws ArrayIndexOutOfBoundsException.
		return KEYS[index];
	}

	public String getAESKey() {
		return PREFS_KEY;
	}
}
