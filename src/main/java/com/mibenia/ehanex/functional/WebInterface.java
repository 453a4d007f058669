package com.mibenia.ehanex.functional;

import android.content.Context;

/**
 * Sends one request to the server as WebMultipartMultiFiles does, without files, and answers
 * through the WebCallback. The request starts when the object is made.
 */
public class WebInterface extends WebMultipartMultiFiles {

	public WebInterface(Context context, String queryStr, WebCallback listener) {
		// Passing null for both file lists makes this the no-file form of the request.
		super(context, queryStr, null, null, listener);
	}

	public void cancel() {
		cancelRequest();
	}
}
