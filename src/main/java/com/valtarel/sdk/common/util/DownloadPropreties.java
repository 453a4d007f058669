/*
 * An AsyncTask whose background step does nothing and returns null.
 */
package com.valtarel.sdk.common.util;

import android.os.AsyncTask;

public class DownloadPropreties extends AsyncTask<String, Object, Void>{


	@Override
	protected Void doInBackground(String... arg0) {
		return null;
	}
	@Override
	protected void onCancelled() {
	}
}
