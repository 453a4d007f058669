/*
 * Holds one Volley RequestQueue for the SDK, created by the holder class on the first getInstance
 * call. The queue uses the platform's default trust managers inside SslSocketFactory, an
 * HttpURLConnection stack, no cache and six network threads. If setup throws, the error is logged
 * and the queue stays null.
 */
package com.valtarel.sdk.api;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.security.crypto.SslSocketFactory;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class VolleyQueue {

    /**
     * Null when construction failed; getQueue then returns null.
     */
    private RequestQueue requestQueue = null;
    
    private static class InstanceHolder {
        private static final VolleyQueue instance = new VolleyQueue();
    }
    
    public static VolleyQueue getInstance() {
        return InstanceHolder.instance;
    }

    private VolleyQueue() {
        if (null == requestQueue) {
            try {
                // platform default trust managers
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        
                SslSocketFactory sslSocketFactory = new SslSocketFactory(trustManagers, new SecureRandom());
                
                HurlStack hurlStack = new HurlStack(null, sslSocketFactory);
                BasicNetwork basicNetwork = new BasicNetwork(hurlStack);
                
                requestQueue = new RequestQueue(new NoCache(), basicNetwork, 6);
                requestQueue.start();            
            } catch (Exception ex) {
                ApmsLogger.error(ex.toString());
            }
        }
    }

    public RequestQueue getQueue() {
        return requestQueue;
    }
    
    /**
     * When the queue could not be built, requests are dropped silently and none of their listeners
     * run.
     */
    public void enqueue(StringRequest request) {
        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }

}
