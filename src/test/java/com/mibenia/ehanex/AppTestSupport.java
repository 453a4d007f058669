package com.mibenia.ehanex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.provider.FirebaseInitProvider;
import com.mibenia.ehanex.mypage.MyPageRainbowActivity;
import com.mibenia.ehanex.push.PushManager;
import com.mibenia.ehanex.usage.UsageManager;
import com.valtarel.sdk.SdkTestSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Crypto;
import standin.StandIn;

/**
 * Shared by the app's tests and the start command: the stand-in server, the permissions the start
 * asks for, waiting for the server's answers, and what a screen shows.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Does what the phone does as the app's process starts (its content providers run, the device
     * has an id), starts the stand-in on a free port and points the app at it.
     */
    public static StandIn startStandIn() throws Exception {
        // A new process: no singleton still holds an earlier test's application.
        SdkTestSupport.resetSdk();
        Field pushManager = PushManager.class.getDeclaredField("instance");
        pushManager.setAccessible(true);
        pushManager.set(null, null);
        Field usageManager = UsageManager.class.getDeclaredField("instance");
        usageManager.setAccessible(true);
        usageManager.set(null, null);
        // The FileProvider keeps the folders of the first app it served, each test's own.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mibenia.ehanex.firebaseinitprovider");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5f3c0a9d2b7e4c18");
        StandIn standIn = StandIn.start(0);
        System.setProperty("ehanex.server", standIn.appUrl());
        System.setProperty("apms.server", standIn.pushUrl());
        return standIn;
    }

    /** Robolectric's WebView drops a post: this one keeps what a payment page was posted (tests name it in @Config). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        private String postedUrl;
        private byte[] posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            posted = postData;
        }

        public static String url(WebView webView) {
            return ((PostingWebView) Shadow.extract(webView)).postedUrl;
        }

        /** The request posted as data=URLEnc(AES)|||URLEnc(RSA(key)), decrypted as the server would. */
        public static JSONObject posted(WebView webView) throws Exception {
            byte[] bytes = ((PostingWebView) Shadow.extract(webView)).posted;
            String[] parts = new String(bytes, StandardCharsets.UTF_8).substring("data=".length()).split("\\|\\|\\|");
            return new JSONObject(Crypto.load().decrypt(URLDecoder.decode(parts[0], "UTF-8") + "|||"
                    + URLDecoder.decode(parts[1], "UTF-8")));
        }
    }

    /** A member as the stand-in holds it now. */
    public static JSONObject member(StandIn standIn, String userId) throws JSONException {
        JSONArray members = standIn.store().data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("userId").equals(userId)) {
                return members.getJSONObject(i);
            }
        }
        throw new AssertionError(userId);
    }

    /** Logs in through the login screen and opens my page once its member info has come. */
    public static MyPageRainbowActivity myPage(String userId, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserId)).setText(userId);
        ((EditText) login.findViewById(R.id.etUserPw)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        Intent next;
        do {
            next = shadowOf(login).getNextStartedActivity();
        } while (!MyPageRainbowActivity.class.getName().equals(next.getComponent().getClassName()));
        MyPageRainbowActivity page = Robolectric.buildActivity(MyPageRainbowActivity.class, next).setup().get();
        waitUntil(() -> page.findViewById(R.id.llInfo).getVisibility() == View.VISIBLE);
        return page;
    }

    public static void stopStandIn(StandIn standIn) {
        System.clearProperty("ehanex.server");
        System.clearProperty("apms.server");
        standIn.stop();
    }

    public static void grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper, and the clock, until the condition holds (the server answers on its own thread). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out waiting", settle(condition, 20000));
    }

    /** Runs the main looper, and the clock, until the condition holds or the time is up; says which. */
    public static boolean settle(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The screen the activity started last, created and shown, or null. */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types into the field as a user can: only where it shows and is enabled. */
    public static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        assertTrue(screen.getResources().getResourceEntryName(id) + " open to typing", field.isShown() && field.isEnabled());
        field.setText(text);
    }

    /** Taps a button of the dialog on top that has it (a progress dialog may show over it). */
    public static void answerDialog(int button) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(button) != null) {
                dialogs.get(i).findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog with that button");
    }

    /** The first list in a view's tree (a list dialog's list), or null. */
    public static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts a screen shows, top to bottom, with the dialog over it if one is showing. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("[dialog]");
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(' ').append(((TextView) view).getText()).append(" |");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
