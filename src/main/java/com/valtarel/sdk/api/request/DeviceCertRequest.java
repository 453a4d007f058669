/*
 * Runs the device certification ("deviceCert.m") on a dedicated HandlerThread and stores what the
 * server returns. requestCert empties "pref_enc_key", starts a DeviceCertThread and queues message
 * 3 on it. That message runs doDeviceCert. It clears the message tables if the customer changed,
 * refreshes the UUID and then sends the request, either straight away or once FCMRequestToken
 * reports back when no usable push token is stored. On code "000" the status is marked complete
 * and saveCertResult persists the returned flags. It then flushes queued read and click lists, may
 * restart MQTT and may trigger the daily log upload. The caller's callback receives the raw error
 * code and body in every case.
 */
package com.valtarel.sdk.api.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.valtarel.sdk.ApmsSdk;
import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtils;
import com.valtarel.sdk.common.util.DeviceUtils;
import com.valtarel.sdk.common.util.PrefsStore;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.data.CustomerRecord;
import com.valtarel.sdk.db.PmsDatabase;
import com.valtarel.sdk.push.FCMRequestToken;
import com.valtarel.sdk.push.mqtt.MQTTService;
import com.valtarel.sdk.push.mqtt.RestartReceiver;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APMS 장치인증 API 요청 클래스.
 *
 * <p>장치인증(deviceCert.m)을 수행하며, FCM 토큰 확보 후 API 호출, 응답 처리까지 담당합니다.</p>
 */
public class DeviceCertRequest {

    /**
     * Shared client; messageDb and prefStore below are both taken from it in the constructor.
     */
    private ApiClient apiClient;
    private PmsDatabase messageDb;
    /**
     * Despite its name this field holds the Context passed to the constructor, and every settings
     * and service call in this class goes through it.
     */
    private Context appKey;
    private PrefsStore prefStore;

    public DeviceCertRequest(Context context) {
        this.appKey = context;
        this.apiClient = ApiClient.getInstance(context);
        this.messageDb = this.apiClient.getLogStore();
        this.prefStore = this.apiClient.getPrefStore();
    }

    /**
     * 장치인증 요청 파라미터 JSON을 생성합니다.
     *
     * @param userData 사용자 추가 데이터
     * @return 요청 파라미터 JSONObject
     */
    public JSONObject buildCertBody(JSONObject userData) {
        // Stays null only if JSONException is thrown, in which case the method returns null and
        // the request body is null.
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            jsonData.put("appKey", PushSettings.getAppKey(appKey));                  // AppKey
            jsonData.put("uuid", PushSettings.getUniqueId(appKey));                   // UUID
            jsonData.put("pushToken", PushSettings.getRegistrationId(appKey));             // FCM Registration ID
            jsonData.put("custId", PushSettings.getCustId(appKey));                 // 고객ID
            jsonData.put("appVer", DeviceUtils.getAppVersionName(appKey));             // App Version
            jsonData.put("sdkVer", "2.6.1");                   // SDK Version
            jsonData.put("os", "A");                      // OS Type
            jsonData.put("osVer", DeviceUtils.getOsVersion());                        // OS Version
            jsonData.put("device", DeviceUtils.getDeviceModel());                    // Device Model
            jsonData.put("sessCnt", "1");          // 세션 횟수
            // 회원 로그인 유무 체크
            if (!StringUtil.isEmpty(PushSettings.getCustId(appKey))) {
                if (messageDb.isCustomerAbsent(PushSettings.getCustId(appKey))) {
                    jsonData.put("loginCheck", "Y");
                    CustomerRecord cust = new CustomerRecord();
                    cust.custId = PushSettings.getCustId(appKey);
                    cust.date = DateUtils.getCurrentDateTime();
                    messageDb.insertCustomer(cust);
                } else {
                    jsonData.put("loginCheck", "N");
                }
            } else {
                jsonData.put("loginCheck", "N");
            }
            // userData is nested as a JSON object under "userData" and left out entirely when
            // null.
            if (userData != null) {
                jsonData.put("userData", userData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonData;
    }

    /**
     * 장치인증을 요청합니다.
     * @param userData 사용자 추가 데이터
     */
    public void requestCert(JSONObject userData, ApiClient.ApiCallback callback) {
        ApmsLogger.info("lat DeviceCert:request");
        // Any stored "pref_enc_key" is emptied before the new certification is queued.
        if (!TextUtils.isEmpty(prefStore.getString("pref_enc_key"))) {
            prefStore.putString("pref_enc_key", "");
        }
        // The constructor already starts the thread, so initHandler can obtain its looper;
        // sendCertMessage must follow initHandler because it posts through the handler created
        // there.
        DeviceCertThread loopThread = new DeviceCertThread("DeviceCert:request", callback);
        loopThread.initHandler();
        loopThread.sendCertMessage(userData);
        // The badge update runs on the calling thread right after queueing and does not wait for
        // the certification result.
        if (PushSettings.isLauncherBadgeEnabled(appKey) && PushSettings.isLauncherBadgeAutoClearEnabled(appKey)) {
            ApmsSdk.getInstance(appKey).sendBadgeUpdate(false);
        }
    }
    /**
     * 장치인증 응답 결과를 파싱하여 데이터를 저장합니다.
     *
     * @param dataObj 응답 JSONObject
     */
    @SuppressLint("DefaultLocale")
    private boolean saveCertResult(JSONObject dataObj) {

        // appUserId and encKey are mandatory: JSONObject.getString throws when a key is missing,
        // which jumps to the catch and returns false with nothing after that point saved.
        try {
            PushSettings.setAppUserId(appKey, dataObj.getString("appUserId"));  //Appuser ID
            PushSettings.setEncKey(appKey, dataObj.getString("encKey"));        //encKey
            // When present, the appDeny flag is stored; "Y" also stops MQTTService.
            if (dataObj.has("appDeny")) {
                PushSettings.setAppDenyFlag(appKey, dataObj.getString("appDeny"));
                if ("Y".equals(dataObj.getString("appDeny"))) {
                    appKey.stopService(new android.content.Intent(appKey, MQTTService.class));
                }
            }
            // License "E" or "P" stops MQTTService, while "A" resets the stored
            // "license_yesterday" value to empty.
            if (dataObj.has("license")) {
                PushSettings.setLicenseFlag(appKey, dataObj.getString("license"));            //라이선스 여부
                if ("E".equals(PushSettings.getLicenseFlag(appKey))) {
                    appKey.stopService(new android.content.Intent(appKey, MQTTService.class));
                } else if ("P".equals(PushSettings.getLicenseFlag(appKey))) {
                    appKey.stopService(new android.content.Intent(appKey, MQTTService.class));
                } else if ("A".equals(PushSettings.getLicenseFlag(appKey))) {
                    DataKeyUtil.setValue(appKey, "license_yesterday", "");
                }
            }
            // The flag is stored first and then read back through PushSettings, so the stop
            // decision uses the persisted value.
            if (dataObj.has("sdkHalt")) {
                PushSettings.setSdkLockFlag(appKey, dataObj.getString("sdkHalt"));
                if ("Y".equals(PushSettings.getSdkLockFlag(appKey))) {
                    appKey.stopService(new android.content.Intent(appKey, MQTTService.class));
                }
            }
            if (dataObj.has("trackable")) {
                PushSettings.setAppTrackFlag(appKey, dataObj.getString("trackable"));        //이력 추적가능 여부.
            }
            // Unlike the optional keys above, etqStart, etqEnd and both log flags are read
            // unconditionally; a missing one aborts the rest of the method, leaving earlier
            // settings already written.
            String etqStart = dataObj.getString("etqStart");
            String etqEnd = dataObj.getString("etqEnd");
            DataKeyUtil.setValue(appKey, "etq_start", etqStart);      // ETQ 운영시작시간
            DataKeyUtil.setValue(appKey, "etq_end", etqEnd);        // ETQ 운영종료시간
            DataKeyUtil.setValue(appKey, "api_log_flag", dataObj.getString("collectApiLogFlag"));
            DataKeyUtil.setValue(appKey, "private_log_flag", dataObj.getString("collectPrivateLogFlag"));

            // Records the current customer as the logged-in one, which doDeviceCert and
            // LoginPmsRequest compare against to detect a user change.
            if (!StringUtil.isEmpty(PushSettings.getCustId(appKey))) {
                DataKeyUtil.setValue(appKey, "logined_cust_id", PushSettings.getCustId(appKey));
            }

            // msgFlag, notiFlag and mktFlag are also mandatory keys and are stored as-is.
            String msgFlag = dataObj.getString("msgFlag");
            String notiFlag = dataObj.getString("notiFlag");
            String mktFlag = dataObj.getString("mktFlag");
            DataKeyUtil.setValue(appKey, "msg_flag", msgFlag);
            DataKeyUtil.setValue(appKey, "noti_flag", notiFlag);
            DataKeyUtil.setValue(appKey, "mkt_flag", mktFlag);

            // 읽음상태 전송
            final JSONArray readArray = PushSettings.getJsonArray(appKey, "read_list");
            if (readArray.length() > 0) {
                ReadMsgRequest readRequest = new ReadMsgRequest(appKey);
                readRequest.sendReadMessages(readArray, new ApiClient.ApiCallback() {
                    @Override
                    public void onResult(String errorCode, JSONObject resultBody) {
                        if ("000".equals(errorCode)) {
                            PrefsStore store = new PrefsStore(appKey);
                            store.putString("read_list", "");

                        }
                        // On code 104 every entry that is not already a JSONObject is rebuilt with
                        // PushSettings.buildMessageJson and the array is sent once more; only a
                        // "000" on that second send clears the list.
                        if ("104".equals(errorCode)) {
                            for (int i = 0; i < readArray.length(); i++) {
                                try {
                                    if (!(readArray.get(i) instanceof JSONObject)) {
                                        readArray.put(i, PushSettings.buildMessageJson(readArray.getString(i)));
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            ReadMsgRequest readRequest = new ReadMsgRequest(appKey);
                            readRequest.sendReadMessages(readArray, new ApiClient.ApiCallback() {
                                @Override
                                public void onResult(String errorCode, JSONObject resultBody) {
                                    if ("000".equals(errorCode)) {
                                        PrefsStore store = new PrefsStore(appKey);
                                        store.putString("read_list", "");
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                ApmsLogger.info("readArray is null");
            }

            // 클릭상태 전송
            final JSONArray clickArray = PushSettings.getJsonArray(appKey, "click_list");
            if (clickArray.length() > 0) {
                ClickRequest clickRequest = new ClickRequest(appKey);
                clickRequest.sendClicks(clickArray, new ApiClient.ApiCallback() {
                    @Override
                    public void onResult(String errorCode, JSONObject resultBody) {
                        if ("000".equals(errorCode)) {
                            PrefsStore store = new PrefsStore(appKey);
                            store.putString("click_list", "");
                        }
                    }
                });
            } else {
                ApmsLogger.info("clickArray is null");
            }

            // MQTT 사설 서버 설정
            if ("Y".equals(PushSettings.getMqttFlag(appKey))) {

                String privateFlag = dataObj.getString("privateFlag");
                DataKeyUtil.setValue(appKey, "private_flag", privateFlag);
                if ("Y".equals(privateFlag)) {
                    String privateProtocol = dataObj.getString("privateProtocol");

                    try {
                        URI uri = new URI(PushSettings.getMqttServerUrl(appKey));
                        String protocol = "";

                        // The expected URI scheme is built from the protocol letter: "T" gives "t"
                        // + "cp" = "tcp" and "S" gives "s" + "sl" = "ssl"; any other letter leaves
                        // it empty.
                        if (privateProtocol.equals("T")) { //TCP일 때
                            protocol = privateProtocol.toLowerCase() + "cp";
                        } else if (privateProtocol.equals("S")) { //SSL일 때
                            protocol = privateProtocol.toLowerCase() + "sl";
                        }
                        // The protocol is stored either way; only when the configured server URL's
                        // scheme differs from it is MQTTService stopped as well.
                        if (uri.getScheme().equals(protocol)) {
                            DataKeyUtil.setValue(appKey, "private_protocol", privateProtocol);
                        } else {
                            DataKeyUtil.setValue(appKey, "private_protocol", privateProtocol);
                            appKey.stopService(new android.content.Intent(appKey, MQTTService.class));
                        }
                    } catch (NullPointerException e) {
                        DataKeyUtil.setValue(appKey, "private_protocol", privateProtocol);
                    }

                    // Whenever privateFlag is "Y", an MQTT.START broadcast goes to
                    // RestartReceiver, including right after the service was stopped above.
                    Intent intent = new Intent(appKey, RestartReceiver.class);
                    intent.setAction("MQTT.START");
                    appKey.sendBroadcast(intent);
                }
            }
            // The two log flags just written are read back; the daily log is skipped only when
            // both are "N".
            boolean noLog = ("N".equals(DataKeyUtil.getValue(appKey, "api_log_flag"))
                    && "N".equals(DataKeyUtil.getValue(appKey, "private_log_flag")));

            if (!noLog) {
                sendDailyLog();
            }
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * APMS 장치인증 스레드 클래스입니다.
     *
     * <p>장치인증 API 호출 및 FCM 토큰 확보 등 핵심 처리를 담당하며, 루퍼 기반으로 동작합니다.</p>
     */
    private class DeviceCertThread extends HandlerThread implements Handler.Callback {
        private Handler handler;
        private final ApiClient.ApiCallback callback;

        /**
         * 생성자: 스레드 이름, 콜백을 받아 스레드를 시작합니다.
         * @param name 스레드 이름
         * @param callback 결과 콜백
         */
        public DeviceCertThread(String name, ApiClient.ApiCallback callback) {
            super(name);
            this.callback = callback;
            start();
        }

        /**
         * 장치 인증 요청 MESSAGE 호출 시 처리 메소드
         * @param userData 사용자 추가 데이터
         * @return Message
         */
        private Message doDeviceCert(final JSONObject userData) {

            // what is 5 from the start, so handleMessage quits the looper as soon as this method
            // returns, without waiting for the network or token callbacks.
            Message message = new Message();
            message.what = 5; // 루퍼 종료

            // A customer id different from the one saved after the last successful certification
            // wipes the local message tables.
            if (!PushSettings.getCustId(appKey).equals(DataKeyUtil.getValue(appKey, "logined_cust_id"))) {
                ApmsLogger.info("DeviceCert:new user");
                messageDb.clearTables();
            }
            boolean isNewUuid = DeviceUtils.refreshUuid(appKey);

            ApmsLogger.info("Device Cert request get UUID : " + (isNewUuid ? "Created" : "Exists"));
            // A token counts as usable only when it is non-empty and not the "noToken" marker.
            if (!StringUtil.isEmpty(PushSettings.getRegistrationId(appKey)) && !PushSettings.getRegistrationId(appKey).equals("noToken")) {
                try {
                    apiClient.request("deviceCert.m", buildCertBody(userData), new ApiClient.ApiCallback() {

                        @Override
                        public void onResult(String errorCode, JSONObject resultBody) {
                            if ("000".equals(errorCode)) {
                                PushSettings.setDeviceCertStatus(appKey, "devicecert_complete");
                                saveCertResult(resultBody);
                            }
                            if (callback != null) {
                                callback.onResult(errorCode, resultBody);
                            }
                        }
                    });
                } catch (Exception e) {
                    message.obj = e.toString();
                }
            } else {
                ApmsLogger.info("DeviceCert:no push token");
                // The "noToken" marker is saved before the token fetch.
                DataKeyUtil.setValue(appKey, "registration_id", "noToken");

                FCMRequestToken tokenService = new FCMRequestToken(appKey, PushSettings.getGcmProjectId(appKey), new FCMRequestToken.TokenCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String resultMessage) {
                        ApmsLogger.debug("FCMRequestToken isSuccess? " + isSuccess + " message : " + resultMessage);
                        try {
                            apiClient.request("deviceCert.m", buildCertBody(userData), new ApiClient.ApiCallback() {
                                @Override
                                public void onResult(String errorCode, JSONObject resultBody) {
                                    if ("000".equals(errorCode)) {
                                        PushSettings.setDeviceCertStatus(appKey, "devicecert_complete");
                                        saveCertResult(resultBody);
                                    }
                                    if (callback != null) {
                                        callback.onResult(errorCode, resultBody);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            message.obj = e.toString();
                        }
                    }
                });
                tokenService.execute();

            }
            return message;
        }

        /**
         * 토큰 획득 대기 후 재시도 처리 메소드
         * @param userData 사용자 추가 데이터
         * @param retryCount 호출한 메시지 코드 (사용하지 않음)
         * @return 처리결과 Message
         */
        private Message waitForToken(final JSONObject userData, final int retryCount) {

            // Checks for a usable token up to two times with a 2000 ms sleep between checks, so it
            // waits about 4 seconds at most; it returns as soon as a token appears.
            Message msg = new Message();
            for (int i = 0; i < 2; i++) {
                if (!StringUtil.isEmpty(PushSettings.getRegistrationId(appKey)) && !"noToken".equals(PushSettings.getRegistrationId(appKey))) {
                    break;
                }
                msg = pauseRetry(msg);
            }
            return msg;
        }

        /**
         * 토큰 획득 재시도 대기 메소드
         * @param msg 처리결과 Message
         * @return Message
         */
        private Message pauseRetry(Message msg) {

            // An interrupt stops this single wait and sets what to 5, but the loop in waitForToken
            // still goes on to its next check.
            try {
                ApmsLogger.debug("Token null");
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                msg.obj = e.getMessage();
                msg.what = 5;
            }
            return msg;
        }

        /**
         * Handler 초기화 메소드
         */
        public void initHandler() {
            // getLooper blocks until the started thread has prepared its looper, so the handler is
            // bound to this thread's queue.
            handler = new Handler(this.getLooper(), this);
        }

        /**
         * Handler 메시지 큐 처리 기능
         */
        @Override
        public boolean handleMessage(Message msg) {

            // A fresh Message has what 0 and a null obj, so the error log in the default branch
            // never fires and only what = 5 takes effect there.
            Message resultMessage = new Message();

            // 1: 토큰 대기, 3: 장치인증 요청, 5: 루퍼 종료
            switch (msg.what) {
                case 1:
                    resultMessage = waitForToken((JSONObject) msg.obj, msg.what);
                    break;
                case 3:
                    resultMessage = doDeviceCert((JSONObject) msg.obj);
                    break;
                default:
                    if (resultMessage.obj != null) {
                        ApmsLogger.error(resultMessage.obj.toString());
                    }
                    resultMessage.what = 5;
                    break;
            }

            if (resultMessage.what == 5 || resultMessage == null) {
                quitLooper();
            } else {
                handler.sendMessage(resultMessage);
            }
            // Returning false tells Handler the message was not consumed by this callback.
            return false;
        }

        /**
         * Handler 메시지 전송 (장치 인증 요청)
         * @param userData 사용자 추가 데이터
         */
        public void sendCertMessage (final JSONObject userData){

            // Message code 3 routes to doDeviceCert on the handler thread, with userData carried
            // in obj.
            Message msg = handler.obtainMessage(3);
            msg.obj = userData;
            msg.sendToTarget();
        }

        /**
         * Handler 메시지 루퍼 종료
         */
        private void quitLooper () {

            handler.removeCallbacks(this);
            // Quitting the looper drops any messages still queued, and the thread ends once the
            // loop returns.
            handler.getLooper().quit();

        }   // >>>>> quitLooper()
    }   //>>>>> DeviceCertThread


    /**
     * 일일 로그 전송을 처리합니다.
     *
     * <p>옵션에 따라 당일 로그 전송 여부를 결정합니다.</p>
     */
    private void sendDailyLog() {
        // Runs only when saveCertResult did not find both log flags set to "N".
        String yesterday = DataKeyUtil.getValue(appKey, "yesterday");
        String today = DateUtils.getCurrentDate();

        boolean isDiff = false;
        // Any exception from the date comparison, such as an unparsable stored date, leaves isDiff
        // false.
        try {
            isDiff = DateUtils.isDateAfter(yesterday, today);
        } catch(Exception ignored) {}

        if (isDiff) {
            DataKeyUtil.setValue(appKey, "oneday_log", "Y");
        }

        // Logs are sent whenever "oneday_log" is anything other than "N"; an empty "yesterday" is
        // replaced by today's date and saved before being used as the start date for LogRequest.
        if (!"N".equals(DataKeyUtil.getValue(appKey, "oneday_log"))) {
            if (yesterday.equals("")) {
                yesterday = DateUtils.getCurrentDate();
                DataKeyUtil.setValue(appKey, "yesterday", yesterday);
            }
            LogRequest logRequest = new LogRequest(appKey);
            logRequest.sendLogs(yesterday, null);
        }
    }

}
