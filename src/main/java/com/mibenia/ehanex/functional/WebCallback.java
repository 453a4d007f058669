package com.mibenia.ehanex.functional;

/**
 * Callbacks of a server request: onRequestStart when it is sent, onMessage with the decrypted
 * answer, onRequestFail when it cannot be sent or its answer cannot be read.
 */
public interface WebCallback {

    void onRequestStart();

    void onRequestFail();

    void onMessage(String argument);

}
