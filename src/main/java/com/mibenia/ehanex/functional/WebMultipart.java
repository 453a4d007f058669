package com.mibenia.ehanex.functional;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sends one request to the server with one file (part file0), as WebMultipartMultiFiles does, and
 * answers through the WebCallback. The request starts when the object is made.
 */
public class WebMultipart extends WebMultipartMultiFiles {

	public WebMultipart(Context context, String queryStr, String fileName, byte[] fileData, WebCallback listener) {
		// Both lists are ArrayLists built around singletonList, because a singletonList itself
		// cannot be changed.
		super(context, queryStr, new ArrayList<>(Collections.singletonList(fileName)),
				new ArrayList<>(Collections.singletonList(fileData)), listener);
	}

	public void cancel() {
		cancelRequest();
	}
}
