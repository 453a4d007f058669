/*
 * Robolectric tests for LoginActivity against the member and event records held in standIn's
 * store. Most tests type an ID and password into a freshly built login screen and press login.
 * They then check, in order, the activities it started, the values saved through the PrefManager
 * singleton, and whether the member record gained a secure_code. Several tests build a second
 * LoginActivity in the same test to see what the first one saved, such as a saved ID or the
 * auto-login setting. The event's date window is widened first wherever the event popup is
 * expected.
 */
package com.mibenia.ehanex;

import static com.mibenia.ehanex.AppTestSupport.screenText;
import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.member.MainMemberActivity;
import com.mibenia.ehanex.mypage.MyPageRainbowActivity;
import com.valtarel.sdk.common.util.DataKeyUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 4: log in, the member pages, the event popup. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTest {
    /**
     * The same application context for every screen built in a test, so preferences saved by one
     * login screen are read by the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A singleton, so values set here before a screen is built are what that screen reads at
     * start.
     */
    private final PrefManager prefs = PrefManager.getInstance();
    /**
     * Clicks login and returns at once. Callers wait for the outcome themselves, because the login
     * request completes later.
     */
    private LoginActivity logIn(String userId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserId)).setText(userId);
        ((EditText) login.findViewById(R.id.etUserPw)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /**
     * The tests treat a secure_code on this record as the sign that a login request succeeded for
     * the member.
     */
    private JSONObject member(String userId) throws Exception {
        return AppTestSupport.member(standIn, userId);
    }

    /**
     * Opens the first event from 2000-01-01 00:00:00 to 2999-12-31 23:59:59, so it counts as open
     * on any run date.
     */
    private void openEventNow() throws Exception {
        standIn.store().data.getJSONArray("events").getJSONObject(0)
                .put("start_ymdh", "20000101000000").put("end_ymdh", "29991231235959");
    }

    @Test
    public void aMemberLogsInAndReachesMyPageWithTheOpenEvent() throws Exception {
        openEventNow();
        LoginActivity login = logIn("hong", "pass1234");

        // The login screen finishes once the login has succeeded.
        waitUntil(login::isFinishing);
        // The first started activity is the event screen. Its web view is expected to load the
        // event's win_url.
        EventActivity event = Robolectric.buildActivity(EventActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(standIn.store().data.getJSONArray("events").getJSONObject(0).getString("win_url"),
                shadowOf((android.webkit.WebView) event.findViewById(R.id.webView)).getLastLoadedUrl());
        // Each getNextStartedActivity call takes the next intent in order, so my page was started
        // after the event screen.
        assertEquals(MyPageRainbowActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("hong", prefs.getUserId(context));
        // The secure code the login returned is both saved locally and the same as the one in the
        // member's record.
        assertEquals(member("hong").getString("secure_code"), prefs.getSecureCode(context));
        assertEquals("Hong Gildong", prefs.getMemNm(context));
        assertEquals("Y", prefs.getAmazonYn(context));
        assertEquals("Y", prefs.getSlimUseYn(context));
        // registered with the push SDK as this member
        assertEquals("hong", DataKeyUtil.getValue(context, "cust_id"));
    }

    @Test
    public void anEventMutedForTodayStaysClosed() throws Exception {
        openEventNow();
        // The stop date is today's date in yyyyMMdd. With it, the event is skipped and my page is
        // the only screen started, which is why the next lookup is null.
        prefs.setStopEventDate(context, Utils.formatDate("yyyyMMdd"));
        LoginActivity login = logIn("hong", "pass1234");

        waitUntil(login::isFinishing);
        assertEquals(MyPageRainbowActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheLoginScreenStays() throws Exception {
        LoginActivity login = logIn("hong", "wrong");

        // The refusal arrives later as a toast, so the test waits for one.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The ID or password is not correct.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No secure_code was written, so the member's record was not logged in.
        assertFalse(member("hong").has("secure_code"));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = logIn("hong", "");

        // The message is checked without any wait, so the empty field is caught at once on the
        // screen.
        assertTrue(screenText(login).contains(login.getString(R.string.input_id_pw)));
        // The condition never holds, so settle runs to its 500 limit. This gives any request that
        // was wrongly started time to reach the store.
        AppTestSupport.settle(() -> false, 500);
        assertFalse(member("hong").has("secure_code"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void autoLoginLogsInByItselfAtTheNextStart() throws Exception {
        // Auto-login is ticked on the first screen and the login runs normally.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) first.findViewById(R.id.chkAutoLogin)).setChecked(true);
        ((EditText) first.findViewById(R.id.etUserId)).setText("hong");
        ((EditText) first.findViewById(R.id.etUserPw)).setText("pass1234");
        first.findViewById(R.id.btnLogin).performClick();
        waitUntil(first::isFinishing);
        // The preference is stored as lower-case "y".
        assertEquals("y", prefs.getAutoLoginYn(context));
        // The secure code is removed, so its return proves that the second screen logged in again
        // by itself.
        member("hong").remove("secure_code");

        // Nothing is typed or clicked on this screen; the saved login alone finishes it.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(next::isFinishing);
        assertTrue(member("hong").has("secure_code"));
        assertTrue(((CheckBox) next.findViewById(R.id.chkAutoLogin)).isChecked());
    }

    @Test
    public void savedIdIsFilledInAtTheNextStart() throws Exception {
        // Only save-ID is ticked, not auto-login.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) first.findViewById(R.id.chkSaveId)).setChecked(true);
        ((EditText) first.findViewById(R.id.etUserId)).setText("kim");
        ((EditText) first.findViewById(R.id.etUserPw)).setText("kim5678");
        first.findViewById(R.id.btnLogin).performClick();
        waitUntil(first::isFinishing);

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The next start fills in the ID but leaves the password empty, and it stays open instead
        // of logging in.
        assertEquals("kim", ((EditText) next.findViewById(R.id.etUserId)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.etUserPw)).getText().toString());
        assertFalse(next.isFinishing());
    }

    @Test
    public void joinAndFindButtonsOpenTheirMemberPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Parallel arrays: button i is expected to open the member page whose URL ends with
        // pages[i].
        int[] buttons = {R.id.btnRegMember, R.id.btnFindId, R.id.btnFindPw};
        String[] pages = {"member/MO_MbrJoinRM.jsp", "login/MO_SrchID.jsp", "login/MO_SrchPwd.jsp"};
        for (int i = 0; i < buttons.length; i++) {
            login.findViewById(buttons[i]).performClick();
            Intent page = shadowOf(login).getNextStartedActivity();
            // Each button starts a MainMemberActivity, built here from its intent to read the URL
            // it loads.
            MainMemberActivity member = Robolectric.buildActivity(MainMemberActivity.class, page).setup().get();
            String loaded = shadowOf((android.webkit.WebView) member.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(loaded, loaded.endsWith(pages[i]));
        }
    }

    @Test
    public void savingOnlyTheIdKeepsNoPasswordAndEndsAutoLogin() throws Exception {
        // These values make the screen try auto-login at start. The stored password is not kim's,
        // so the attempt ends in a toast and the screen stays open.
        prefs.setAutoLoginYn(context, true);
        prefs.setUserId(context, "kim");
        prefs.setUserPw(context, "an old password");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());
        ((CheckBox) login.findViewById(R.id.chkAutoLogin)).setChecked(false);
        ((EditText) login.findViewById(R.id.etUserPw)).setText("kim5678");
        // Logging in again with auto-login unticked and the right password.
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        assertEquals("n", prefs.getAutoLoginYn(context));
        // Without auto-login, the stored password is cleared to an empty string.
        assertEquals("", prefs.getUserPw(context));

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The next start keeps the ID but shows auto-login off and an empty password.
        assertFalse(((CheckBox) next.findViewById(R.id.chkAutoLogin)).isChecked());
        assertEquals("kim", ((EditText) next.findViewById(R.id.etUserId)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.etUserPw)).getText().toString());
    }
}
