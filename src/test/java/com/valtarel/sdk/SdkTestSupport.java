package com.valtarel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.db.PmsDatabase;
import com.valtarel.sdk.push.FCMPushService;

import java.lang.reflect.Field;

/**
 * Shared by the SDK's tests: a clean database and FCM messages as the host hands them over.
 */
public final class SdkTestSupport {

    /**
     * Robolectric gives each test a fresh application but keeps static fields, so the SDK's
     * singletons would carry one test's database and defaults into the next.
     */
    public static void resetSdk() throws ReflectiveOperationException {
        // These names must match the SDK's own static fields; a rename fails here with
        // NoSuchFieldException.
        clear(PmsDatabase.class, "inst");
        clear(ApmsSdk.class, "instance");
        clear(ApiClient.class, "instance");
    }

    private static void clear(Class<?> owner, String staticField) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(staticField);
        // Access is opened first because the field need not be public.
        field.setAccessible(true);
        // The null target is for a static field, and the null value leaves it empty for the next
        // test.
        field.set(null, null);
    }

    /**
     * A text push from the given sender, as the SDK's server sends it through FCM.
     */
    public static RemoteMessage push(String from, String msgId, String popupFlag) {
        return new RemoteMessage(pushData(from, msgId, popupFlag));
    }

    public static Bundle pushData(String from, String msgId, String popupFlag) {
        Bundle data = new Bundle();
        data.putString("from", from);
        data.putString("i", msgId);
        data.putString("t", "T");
        data.putString("notiTitle", "Parcel shipped");
        data.putString("notiMsg", "Your parcel " + msgId + " has left the warehouse.");
        // The same text goes in both notiMsg and message, with the message id filled in.
        data.putString("message", "Your parcel " + msgId + " has left the warehouse.");
        data.putString("popupFlag", popupFlag);
        data.putString("d", "{\"l\":\"1|" + msgId + "\"}");
        return data;
    }

    /**
     * Hands the message to the service and lets the broadcasts it starts run.
     */
    public static void receive(FCMPushService service, RemoteMessage message) {
        service.onMessageReceived(message);
        // Idling the main looper runs what onMessageReceived posted, so callers can check started
        // activities right after.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
