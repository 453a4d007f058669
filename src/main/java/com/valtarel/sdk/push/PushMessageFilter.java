package com.valtarel.sdk.push;

import com.valtarel.sdk.data.PushMsg;
import com.google.firebase.messaging.RemoteMessage;

/**
 * 수신한 FCM 푸시 메시지와 APMS 메시지 데이터를 전달받는 필터 콜백 인터페이스.
 */
public interface PushMessageFilter {

    /**
     * @param remoteMessage 수신한 RemoteMessage
     * @param data          APMS 메시지 데이터
     */
    boolean shouldShowPopup(RemoteMessage remoteMessage, PushMsg data);
}
