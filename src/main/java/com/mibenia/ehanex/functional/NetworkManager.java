package com.mibenia.ehanex.functional;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mibenia.ehanex.base.LogUtil;

/**
 * 네트워크 연결 상태를 확인하는 클래스
 *
 */
public class NetworkManager {
    private static final String TAG = "NetworkManager";

    /**
     * Lazily created on first call with no locking, so two threads racing here can each build a
     * separate instance.
     */
    private static NetworkManager instance;

    public static NetworkManager getInstance() {
        if (instance == null)
            instance = new NetworkManager();
        return instance;
    }

    /**
     *
     * @param context :
     * @return :true - 연결, false - 미연결
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // On a device without a mobile or Wi-Fi radio getNetworkInfo returns null,
        // so a missing network counts as not connected.
        if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {
            LogUtil.verbose(TAG, "Network Connect");
            return true;
        } else {
            LogUtil.verbose(TAG, "Network Disconnect");
            return false;
        }
    }
}
