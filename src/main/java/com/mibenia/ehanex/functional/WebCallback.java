package com.mibenia.ehanex.functional;

/**
 * Callbacks from web content; names are kept as the calling code uses them.
 */
public interface WebCallback {

    void onFinish();

    void onStart2();

    void onMessage(String argument);

}
