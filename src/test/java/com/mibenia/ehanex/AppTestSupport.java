package com.mibenia.ehanex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.provider.FirebaseInitProvider;
import com.mibenia.ehanex.mypage.MyPageRainbowActivity;
import com.mibenia.ehanex.push.PushManager;
import com.mibenia.ehanex.usage.UsageActivity;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.Usage;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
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
        // Clears the singleton by reflection so the next use builds a new one against this test's
        // application. Renaming the field breaks this only at run time.
        Field pushManager = PushManager.class.getDeclaredField("instance");
        pushManager.setAccessible(true);
        pushManager.set(null, null);
        // Same reason as PushManager.
        Field usageManager = UsageManager.class.getDeclaredField("instance");
        usageManager.setAccessible(true);
        usageManager.set(null, null);
        // The FileProvider keeps the folders of the first app it served, each test's own.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        // Runs the Firebase init provider as the platform does at process start, before any screen
        // asks Firebase for its app.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mibenia.ehanex.firebaseinitprovider");
        // A fixed device id, so every run sees the same id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5f3c0a9d2b7e4c18");
        // Port 0 takes a free port.
        StandIn standIn = StandIn.start(0);
        // Set only once the server is running; stopStandIn clears both.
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
            // Keeps only the latest post; a second post replaces the first.
            postedUrl = url;
            posted = postData;
        }

        public static String url(WebView webView) {
            // Throws ClassCastException unless the test names PostingWebView in @Config. Returns
            // null before any post.
            return ((PostingWebView) Shadow.extract(webView)).postedUrl;
        }

        /** The request posted as data=URLEnc(AES)|||URLEnc(RSA(key)), decrypted as the server would. */
        public static JSONObject posted(WebView webView) throws Exception {
            byte[] bytes = ((PostingWebView) Shadow.extract(webView)).posted;
            // Drops the "data=" prefix, then splits at the literal "|||", escaped because | is a
            // regex operator.
            String[] parts = new String(bytes, StandardCharsets.UTF_8).substring("data=".length()).split("\\|\\|\\|");
            // Each part is URL-decoded on its own and rejoined with "|||", the form Crypto's
            // decrypt takes.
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
        // An unknown id fails the test with that id as the message.
        throw new AssertionError(userId);
    }

    /** Logs in through the login screen and opens my page once its member info has come. */
    public static MyPageRainbowActivity myPage(String userId, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserId)).setText(userId);
        ((EditText) login.findViewById(R.id.etUserPw)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The login answer comes on another thread, so the looper runs until the screen finishes,
        // for up to 20 seconds.
        waitUntil(login::isFinishing);
        Intent next;
        // Skips any screens login started before my page. If my page never starts, next becomes
        // null and this throws.
        do {
            next = shadowOf(login).getNextStartedActivity();
        } while (!MyPageRainbowActivity.class.getName().equals(next.getComponent().getClassName()));
        MyPageRainbowActivity page = Robolectric.buildActivity(MyPageRainbowActivity.class, next).setup().get();
        // Returns the page only once llInfo shows, since the member info comes later.
        waitUntil(() -> page.findViewById(R.id.llInfo).getVisibility() == View.VISIBLE);
        return page;
    }

    public static void stopStandIn(StandIn standIn) {
        // Cleared first so a later test cannot read this server's URLs.
        System.clearProperty("ehanex.server");
        System.clearProperty("apms.server");
        standIn.stop();
    }

    public static void grantStartPermissions() {
        // Granted before MainActivity is built, so its checks find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper, and the clock, until the condition holds (the server answers on its own thread). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out waiting", settle(condition, 20000));
    }

    /** Runs the main looper, and the clock, until the condition holds or the time is up; says which. */
    public static boolean settle(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is wall time, not the looper's clock, which moves 100 ms each turn.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advances the looper's clock 100 ms so posted and delayed work runs, then sleeps 10
            // ms of real time so the server's thread can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checked once more, so a condition met right at the deadline still counts.
        return condition.getAsBoolean();
    }

    /** The screen the activity started last, created and shown, or null. */
    public static Activity startNext(Activity from) {
        // Takes the intent off the queue, so each started screen is returned only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            // An intent without a component throws here.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text the screen's view of that id shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types into the field as a user can: only where it shows and is enabled. */
    public static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // Fails the test, naming the field's resource entry, when the field is hidden or disabled.
        assertTrue(screen.getResources().getResourceEntryName(id) + " open to typing", field.isShown() && field.isEnabled());
        field.setText(text);
    }

    /** Hands the closed screen's result back to the screen that opened it. */
    public static void handBack(Activity to, Activity from) {
        // The intent only names the closed screen's class; the result code and data are the ones
        // that screen set.
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** What a test does on an editor that a form opened. */
    public interface EditorStep {
        void fill(Activity editor) throws Exception;
    }

    /** Taps a row of the product's form, lets fill do the editor's part, taps its check and hands back its result. */
    public static void edit(Activity form, int product, int row, EditorStep fill) throws Exception {
        ViewGroup products = form.findViewById(R.id.inputLayout);
        // product is the child index in inputLayout, and row is the id of a view inside that
        // child.
        products.getChildAt(product).findViewById(row).performClick();
        // Peeked, not taken, so startNext below still finds the editor's intent.
        Intent next = shadowOf(form).peekNextStartedActivity();
        // Fails when no manifest activity resolves the intent, which building the activity
        // directly would not catch.
        assertNotNull(next.getComponent() + " in the manifest", form.getPackageManager().resolveActivity(next, 0));
        Activity editor = startNext(form);
        fill.fill(editor);
        editor.findViewById(R.id.btnRight).performClick();
        // Tapping check must finish the editor, otherwise the test fails here.
        assertTrue(editor.getClass().getSimpleName() + " finished", editor.isFinishing());
        handBack(form, editor);
    }

    /** Waits for the spinner's list, and lets the screen lay it out as it shows it (its first selection). */
    public static void waitForList(Activity screen, int id) throws InterruptedException {
        Spinner spinner = screen.findViewById(id);
        // Waits for more than one entry, not just an adapter, so a list with a single entry does
        // not count as loaded.
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        // One more looper turn lets the spinner lay out and report its first selection before a
        // test picks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits for the spinner's list and picks the entry of that text, which tells the screen once, as
     * it lays the spinner out (Robolectric's setSelection(int) would tell it a second time at once).
     */
    public static void pick(Activity screen, int id, String text) throws InterruptedException {
        waitForList(screen, id);
        Spinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Matches on each entry's toString, so entries must print as the text they show.
            if (text.equals(spinner.getAdapter().getItem(i).toString())) {
                // With animate false, the selection is reported on the next layout, which the idle
                // below runs.
                spinner.setSelection(i, false);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** Taps a button of the dialog on top that has it (a progress dialog may show over it). */
    public static void answerDialog(int button) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog down, skipping dismissed dialogs and those without the
        // button, such as a progress dialog.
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
        // Depth first. For a view that is not a ViewGroup, the loop condition stops at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Takes a 40 by 30 photo of one colour with the camera, from the picker the screen shows: the
     * camera writes it to the file behind the address the screen handed it (FileProvider can't read
     * it back on Java 17 otherwise), and the screen gets the camera's result.
     */
    public static void takePhoto(Activity screen, int color) throws IOException {
        // Taps the picker's first entry, which has to be the camera, since its intent is read for
        // EXTRA_OUTPUT.
        listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        // Takes the intent the screen started for a result; it is passed back so the reply matches
        // its request code.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri address = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // The file is named by the address's last path segment, in the pictures folder the
        // screen's FileProvider address points into.
        File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), address.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data; the screen reads the photo from the file it named.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The usage list from the screen's footer (my page's), once its rows have come. */
    public static UsageActivity usageList(Activity from) throws InterruptedException {
        from.findViewById(R.id.rlUsage).performClick();
        UsageActivity usage = (UsageActivity) startNext(from);
        // Rows come from the server later; this waits until at least one has arrived, for up to 20
        // seconds.
        waitUntil(() -> !usageRows(usage).isEmpty());
        return usage;
    }

    /** The usage list's rows, top to bottom. */
    public static List<Usage> usageRows(UsageActivity usage) {
        return rows(usage.findViewById(R.id.usageList), Usage.class);
    }

    /** What a list's adapter holds, its rows only (none before it has an adapter). */
    public static <T> List<T> rows(ListView list, Class<T> type) {
        List<T> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Keeps only items of the given type, so other kinds of item in the adapter are
            // skipped.
            if (type.isInstance(list.getAdapter().getItem(i))) {
                rows.add(type.cast(list.getAdapter().getItem(i)));
            }
        }
        return rows;
    }

    /** The numbers of the usage list's rows (a return's own number), top to bottom. */
    public static List<String> usageNumbers(UsageActivity usage) {
        List<String> numbers = new ArrayList<>();
        for (Usage row : usageRows(usage)) {
            // A row is listed by its return number when it has one, otherwise by its application
            // number. A null return number throws here.
            numbers.add(row.getRetGrpSno().isEmpty() ? row.getEdiGrpSno() : row.getRetGrpSno());
        }
        return numbers;
    }

    /** Taps the usage list's row of that number (an application's or a return's), opening its action panel. */
    public static void select(UsageActivity usage, String number) {
        int position = usageNumbers(usage).indexOf(number);
        // When the number is absent, fails the test and lists the numbers that are shown.
        assertTrue(number + " in " + usageNumbers(usage), position >= 0);
        ((ListView) usage.findViewById(R.id.usageList)).performItemClick(null, position, position);
    }

    /** The texts a screen shows, top to bottom, with the dialog over it if one is showing. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        // Only the latest dialog is read, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("[dialog]");
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden view skips its whole subtree, as a user would not see any of it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each text is written as " text |".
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
