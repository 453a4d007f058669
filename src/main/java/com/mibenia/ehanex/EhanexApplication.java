/*
 * Installs ForegroundMonitor at startup only when OrderUtil.allowCardPayment is set; ready and uri
 * are public fields not used here.
 */
package com.mibenia.ehanex;

import android.app.Application;
import android.net.Uri;

import com.mibenia.ehanex.functional.OrderUtil;

public class EhanexApplication extends Application {
    public boolean ready;
    public Uri uri;

    @Override
    public void onCreate() {
        super.onCreate();
        if(OrderUtil.allowCardPayment) {
            ForegroundMonitor.install(this);
        }
    }
}
