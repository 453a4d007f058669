/*
 * Sends SDK API calls as POST requests through the shared VolleyQueue and reports each result to
 * an ApiCallback as a code plus a JSON object. request runs its checks first: the license lock,
 * app deny, license state, network and arguments. For most URLs it then makes sure a device
 * certificate exists, running DeviceCertRequest and calling itself again on success. It encrypts
 * the JSON parameters into a single form field and enqueues the request. Both Volley listeners go
 * through handleResponse, which decrypts the body, applies a 30-minute session window, and either
 * delivers code 000 or starts re-certification on 105.
 */
package com.valtarel.sdk.api;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valtarel.sdk.api.request.DeviceCertRequest;
import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtils;
import com.valtarel.sdk.common.util.DeviceUtils;
import com.valtarel.sdk.common.util.PrefsStore;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.PmsDatabase;
import com.valtarel.sdk.log.LogRecord;
import com.valtarel.sdk.security.crypto.DecryptionUtil;
import com.valtarel.sdk.security.crypto.EncryptionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton, so request and handleResponse share its fields: request fills the log entry and
 * handleResponse completes it.
 */
public class ApiClient {

    private static ApiClient instance = null;
    private final Context context;
    private final VolleyQueue requestQueue;
    private final PrefsStore prefStore;
    private final PmsDatabase logStore;
    /**
     * A single reused log record: request sets date, time, type, API name and params, and
     * handleResponse adds the decrypted result.
     */
    private final LogRecord apiLogEntry;
    /**
     * Last device-cert state read in request; this class writes devicecert_progress, _complete,
     * _fail and _pending.
     */
    private String deviceCertStatus;
    /**
     * True for every URL except collectLog.m, so log-collection calls are not themselves logged.
     */
    private Boolean logEnabled = false;
    
    private ApiClient(Context context) {
        this.context  = context;
        this.prefStore = new PrefsStore(context);
        this.apiLogEntry = new LogRecord();
        this.logStore = PmsDatabase.getInstance(context);
        this.requestQueue = VolleyQueue.getInstance();
    }
    
    public PrefsStore getPrefStore() {
        return prefStore;
    }

    public PmsDatabase getLogStore() {
        return logStore;
    }
    
    /**
     * Builds the client on the first call with that context; later calls return the same instance
     * and ignore their argument.
     */
    public static ApiClient getInstance(Context context) {
        if(instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }
    
    /**
     * Receives a result code (000 on success) and a JSON object; failures built in this class
     * carry code and msg keys.
     */
    public interface ApiCallback {
        void onResult(String resultCode, JSONObject resultObject);
    };
    
    /**
     * Any exception raised during the checks becomes a callback result; after enqueueing, the
     * method returns and the outcome arrives later through handleResponse.
     */
    public synchronized void request(final String url, final JSONObject params, final ApiCallback callback) throws JSONException {
        ApmsLogger.info("API:request=" + url);
        try {
        	// SDK License Lock
        	if ("Y".equals(PushSettings.getSdkLockFlag(this.context))) {
        		throw new APIException("907", "SDK License Expired");
        	}
        	
        	// APP Deny
        	if ("Y".equals(PushSettings.getAppDenyFlag(this.context))) {
        		// While the app is denied, only setConfig.m passes when noti_flag or mkt_flag is
        		// N; if neither is N, the deny flag has no effect.
        		if (!url.equals("setConfig.m")
    				&& ("N".equals(DataKeyUtil.getValue(context, "noti_flag"))
	    				|| "N".equals(DataKeyUtil.getValue(context, "mkt_flag")))
	    		) {
        			throw new APIException("908", "APP Deny");
        		}
        	}
        	
        	// SDK License Check
    		if ("E".equals(PushSettings.getLicenseFlag(context))) {
                throw new APIException("907", "SDK License Expired");
            }
			// While the license is pending, only deviceCert.m may pass, and only if
			// isDateAfter(license_yesterday, today) returns true; any exception counts as false. A
			// call that passes stores today as the new license_yesterday.
			if ("P".equals(PushSettings.getLicenseFlag(context))) {
	        	String licenseYesterday = DataKeyUtil.getValue(context, "license_yesterday");
	        	String currentDate = DateUtils.getCurrentDate();
	        	boolean dateFlag = false;
	        	
	        	try {
	        		dateFlag = DateUtils.isDateAfter(licenseYesterday, currentDate);
	        	} catch (Exception ex) {
	        		dateFlag = false;
	        	}
        		if (!url.equals("deviceCert.m") || !dateFlag) {
					throw new APIException("906", "SDK License Pending");
        		} else {
        			DataKeyUtil.setValue(context, "license_yesterday", currentDate);
        		}
    		}
    		
            // API Log Enable
            if (url.equals("collectLog.m")) {
                logEnabled = false;
            } else {
                logEnabled = true;
            }
            
            // Log Entry
            if (logEnabled) {
                apiLogEntry.date = DateUtils.getCurrentDate();
                apiLogEntry.time = DateUtils.getCurrentTime();
                apiLogEntry.logTypeFlag = "A";
                // Drops the last two characters, so "setConfig.m" becomes "setConfig".
                apiLogEntry.api = url.substring(0, url.length() - 2);
                apiLogEntry.param = params.toString();
            }
            
            // Network Check
            if (!DeviceUtils.isWifiConnected(context) && !DeviceUtils.isMobileConnected(context)) {
                // Runs before the url and params checks, so an offline device reports 902 even
                // when the arguments are empty.
                throw new APIException("902", "network not available");
            }
            
            // Url && Parameters Check
            if (url == null || "".equals(url)) {
                throw new APIException("904", "url is null");
            }
            
            if (params == null || "".equals(params.toString())) {
                throw new APIException("905", "params are null");
            }
            
            ApmsLogger.debug(" params(json) = " + params.toString());
            
            // DeviceCert - Do not request device cert api
            deviceCertStatus = PushSettings.getDeviceCertStatus(context);
            ApmsLogger.debug(" DeviceCert Status -> " + deviceCertStatus);
            // Any URL other than deviceCert.m and collectLog.m waits for certification. The status
            // is set to in progress and DeviceCertRequest runs. On 000, the same url, params and
            // callback are sent again; otherwise the status becomes devicecert_fail and the cert
            // result goes to the caller.
            if (!"deviceCert.m".equals(url)
                    && !"collectLog.m".equals(url)
                    && !"devicecert_complete".equals(deviceCertStatus)) {
                ApmsLogger.debug(" DeviceCert Status -> " + deviceCertStatus);
                
                PushSettings.setDeviceCertStatus(context, "devicecert_progress");
                DeviceCertRequest deviceCertRequest = new DeviceCertRequest(context);

                deviceCertRequest.requestCert(null, new ApiCallback() {
                    public void onResult(String code, JSONObject object) {
                        try {
                            if ("000".equals(code)) {
                                PushSettings.setDeviceCertStatus(context, "devicecert_complete");
                                request(url, params, callback);
                            } else {
                                PushSettings.setDeviceCertStatus(context, "devicecert_fail");
                                if (callback != null) {
                                    callback.onResult(code, object);
                                }
                            }
                        } catch (Exception ex) {
                            ApmsLogger.error(ex.getMessage());
                        }
                        return;
                    }
                });
                // Nothing is sent on this pass; the retried call or the callback above completes
                // the work.
                return;
            }
            
            // Param Encrypt
            String encryptedParam = buildEncryptedParam(url, params.toString());
            ApmsLogger.debug(" encryptedParam:" + encryptedParam);
            
            // Request
            String requestUrl = "";
            String serverUrl = PushSettings.getServerUrl(context);

            // Absolute URLs are used as given; relative names are appended to the configured
            // server URL, for example serverUrl + "setConfig.m".
            if (url.startsWith("http")) {
                requestUrl += url;
                // absolute URLs are posted without the encrypted parameter
                encryptedParam = "";
            } else {
                requestUrl += (serverUrl + url);
            }
            
            ApmsLogger.debug(" SERVER_URL + url = " + requestUrl);
            
            // Final copy so the anonymous request below can read it.
            final String postParam = encryptedParam;

            // Request - Initialize
            StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(url, params, response, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures become a 902 JSON body and go through handleResponse,
                        // so they pass the same decrypt, logging and session steps as real
                        // responses.
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", "902");

                            if (error.networkResponse != null) {
                                result.put("msg", "[http] status code(" + error.networkResponse.statusCode + ")");
                            } else if (error.getCause() != null) {
                                result.put("msg", "[volley] " + error.getCause().toString());
                            } else {
                                result.put("msg", "[volley] undefined error");
                            }
                            handleResponse(url, params, result.toString(), callback);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }) {
    
               @Override
               protected Map<String, String> getParams() throws AuthFailureError {
                   // An empty value, as for absolute URLs, falls back to Volley's default
                   // parameters; otherwise the whole encrypted payload is sent as the form field
                   // d.
                   if (TextUtils.isEmpty(postParam)) {
                       return super.getParams();
                   }
                   Map<String, String> params = new HashMap<String, String>();
                   params.put("d", postParam);
                   ApmsLogger.debug(" params(map):" + params.toString());
                   return params;
               }
            };

            // Request - Post
            request.setRetryPolicy(new DefaultRetryPolicy(
                    PushSettings.getNetworkTimeout(context),
                    PushSettings.getNetworkRetryCount(context),
                    PushSettings.getNetworkBackoffMultiplier(context))
            );
            request.setShouldCache(false);
            requestQueue.enqueue(request);
        } catch (Exception ex) {
            // An APIException keeps its own code and text; any other exception, such as a
            // JSONException, is reported as 902 with the exception message.
            String resultCode = ex instanceof APIException ?
                    ((APIException) ex).getCode() : "902";
            String resultMsg = ex instanceof APIException ?
                    ((APIException) ex).getMsg() : ex.getMessage();
            
            JSONObject result = new JSONObject();
            result.put("code", resultCode);
            result.put("msg", resultMsg);

            ApmsLogger.error(resultMsg);

            if (callback != null) {
                callback.onResult(resultCode, result);
            }
        }
    }

    /**
     * deviceCert payloads are encrypted with the fixed key only. Other calls are nested: params
     * are encrypted with the stored encKey and wrapped as {"id": appUserId, "data": ...}, and that
     * JSON is encrypted again with the fixed key. Fails with 901 when either stored value is
     * empty.
     */
    private String buildEncryptedParam(String url, String params) throws APIException, JSONException {
        String requestParams = "";
        
        if (isDeviceCertUrl(url)) {
            requestParams = EncryptionUtil.encrypt(params, "YOUR_ENC_KEY");
        } else {
            JSONObject param = new JSONObject();
            String appUserId = PushSettings.getAppUserId(context);
            String encKey = PushSettings.getEncKey(context);

            if (StringUtil.hasEmpty(new String[] {appUserId, encKey})) {
                throw new APIException("901", "appUserId or encKey is null, have to call deviceCert before");
            }

            param.put("id", appUserId);
            param.put("data", EncryptionUtil.encrypt(params, encKey));
            requestParams = EncryptionUtil.encrypt(param.toString(), "YOUR_ENC_KEY");
        }
        
        return requestParams;
    }
    
    /**
     * Substring match, so any URL containing deviceCert.m, absolute ones included, counts as a
     * cert call.
     */
    private boolean isDeviceCertUrl(String url) {
        return (url.indexOf("deviceCert.m") > -1);
    }
    
    /**
     * Returns true only when the decrypted body parses and its code is 000; every other path ends
     * in the catch block and returns false.
     */
    private boolean handleResponse(final String url, final JSONObject params, final String resultString, ApiCallback callback) {
        JSONObject object = null;
        String code = null;
        String msg = null;

        try {
            if (resultString == null || "".equals(resultString)) {
                throw new APIException("903", "not response");
            } else {
                ApmsLogger.debug(" result:" + resultString);

                // Decrypt Check
                String decString = decryptResponse(url, resultString);

                ApmsLogger.debug(" result decrypted String:" + decString);
                
                // API Log Result
                if (logEnabled) {
                    apiLogEntry.result = decString;
                    // The record is written to the database only when api_log_flag is Y.
                    if ("Y".equals(DataKeyUtil.getValue(context, "api_log_flag"))) {
                        logStore.insertLog(apiLogEntry);
                    }
                }
                
                // Session Check
                long newTime = SystemClock.currentThreadTimeMillis();

                // deviceCert responses skip the expiry test but still store the time below, so the
                // session starts from the certificate call. Example: last 1,000,000 and now
                // 2,900,000 gives 2,800,000 < 2,900,000, so the call fails with 105; the window is
                // 1,800,000 ms, or 30 minutes.
                if (url.indexOf("deviceCert.m") < 0) {
                    long lastTime = Long.parseLong(prefStore.getString("pref_last_api_time"));
                    ApmsLogger.info(" diffTime:" + (newTime - lastTime));

                    // Session Expire
                    if (lastTime + 1800000L < newTime) {
                        throw new APIException("105", "expired session");
                    }
                }

                // Session New
                prefStore.putString("pref_last_api_time", String.valueOf(newTime));

                // getString throws if code or msg is missing; the catch then finds code still null
                // and reports 902 with the JSON error text.
                object = new JSONObject(decString);

                code = object.getString("code");
                msg = object.getString("msg");

                if ("000".equals(code)) {
                    ApmsLogger.info("API:success");

                    if (callback != null) {
                        callback.onResult(code, object);
                    }
                    return true;
                } else {
                    // A server code other than 000 becomes an exception with code and msg already
                    // set, so the catch forwards the parsed server object unchanged.
                    throw new APIException(code, msg);
                }
            }
        } catch (Exception ex) {
            ApmsLogger.error(ex.getMessage());

            // Code 105, whether raised by the expiry check or returned by the server, marks the
            // cert pending and runs DeviceCertRequest again. On 000 the original request is
            // re-sent; otherwise the cert result goes to the caller.
            if (ex instanceof APIException
                    &&  "105".equals(((APIException) ex).getCode())
            ) {
                PushSettings.setDeviceCertStatus(context, "devicecert_pending");
                
                DeviceCertRequest deviceCertRequest = new DeviceCertRequest(context);
                deviceCertRequest.requestCert(null, new ApiCallback() {
                    public void onResult(String code, JSONObject object) {
                        try {
                            if ("000".equals(code)) {
                                PushSettings.setDeviceCertStatus(context, "devicecert_complete");
                                ApiClient.this.request(url, params, callback);
                            } else if (callback != null) {
                                callback.onResult(code, object);
                            }
                        } catch (Exception ex) {
                            ApmsLogger.error(ex.getMessage());
                        }
                        return;
                    }
                });
            } else {
                if (callback != null) {
                    // Only exceptions raised before the body was parsed leave code null; they are
                    // converted the same way as in request.
                    if (code == null) {
                        code = ex instanceof APIException ? ((APIException) ex).getCode() : "902";
                        msg = ex instanceof APIException ? ((APIException) ex).getMsg() : ex.getMessage();
                    }
                    if (object == null) {
                        object = new JSONObject();
                        try {
                            object.put("code", code);
                            object.put("msg", msg);
                        } catch (JSONException jex) {
                            ApmsLogger.error(jex.getMessage());
                        }
                    }
                    callback.onResult(code, object);
                }
            }

        }

        return false;
    }
    
    /**
     * Empty bodies and bodies starting with GIF in any letter case are returned unchanged.
     * Otherwise the body is decrypted with the key chosen by URL; if decryption throws or returns
     * null, the raw string is kept and handed to the JSON parser.
     */
    private String decryptResponse(String url, String resultString) {
        String decString = null;

        try {
            if (StringUtil.isEmpty(resultString)) {
                decString = resultString;
            } else if (resultString.toUpperCase().startsWith("GIF")) {
                // image responses are passed through without decryption
                decString = resultString;
            } else {
                String decryptedString = DecryptionUtil.decrypt(resultString, getDecryptKey(url));
                decString = (decryptedString != null) ? decryptedString : resultString;
            }
        } catch (Exception ex) {
            decString = resultString;
        }
        return decString;
    }
    
    /**
     * Must match buildEncryptedParam: the fixed key for deviceCert URLs and the stored encKey for
     * all others.
     */
    private String getDecryptKey(String url) {
        if (isDeviceCertUrl(url)) {
            return "YOUR_ENC_KEY";
        } else {
            return PushSettings.getEncKey(context);
        }
    }
    
}
