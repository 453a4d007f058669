/*
 * Drives the my page screen under Robolectric and checks what it shows, which screens its
 * shortcuts and footer tabs start, and what it writes back into the data standIn serves. Each test
 * first reaches the page through AppTestSupport.myPage with a member's credentials. It then clicks
 * views and checks the next started intent, the latest toast, or the member record that member()
 * returns. Parts that fill from the server after a click are polled with waitUntil, or the main
 * looper is idled, before they are read. member() returns the record standIn keeps, so a test can
 * read what the app saved and can also change that data before the app next asks for it.
 */
package com.mibenia.ehanex;

import static com.mibenia.ehanex.AppTestSupport.text;
import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Html;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mibenia.ehanex.customer.CustomerCenterActivity;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.mainnews.MainNewsActivity;
import com.mibenia.ehanex.mypage.MyAddressDetailActivity;
import com.mibenia.ehanex.mypage.MyPageRainbowActivity;
import com.mibenia.ehanex.point.PointInfoActivity;
import com.mibenia.ehanex.service.MainServiceActivity;
import com.mibenia.ehanex.shopping.MainShopping;
import com.mibenia.ehanex.usage.UsageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 9: my page, its shortcuts and footer, coupons, warehouse addresses, settings. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends StandInTest {
    /**
     * Application context, used after logout to read the values PrefManager keeps.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private JSONObject member(String userId) throws Exception {
        return AppTestSupport.member(standIn, userId);
    }

    /**
     * Returns the my page screen that these credentials reach through AppTestSupport.
     */
    private MyPageRainbowActivity myPage(String userId, String password) throws Exception {
        return AppTestSupport.myPage(userId, password);
    }

    @Test
    public void myPageShowsTheMembersGradeAndCounts() throws Exception {
        MyPageRainbowActivity page = myPage("hong", "pass1234");

        // The grade resource holds markup, and the TextView shows its rendered text, so the
        // expected value goes through Html.fromHtml before comparing.
        assertEquals(Html.fromHtml(page.getString(R.string.grade_yellow)).toString(), text(page, R.id.tvGrade));
        // Every count uses the same template and differs only in its number: 2 in the cart, 5
        // bought, 1 cancelled for this member.
        assertEquals(String.format(page.getString(R.string.cnt_usage_record), "2"), text(page, R.id.cnt_cart));
        assertEquals(String.format(page.getString(R.string.cnt_usage_record), "5"), text(page, R.id.cnt_buy));
        assertEquals(String.format(page.getString(R.string.cnt_usage_record), "1"), text(page, R.id.cnt_cancel));
        // Points are shown with a thousands separator and a " P" suffix, so 15000 becomes "15,000
        // P".
        assertEquals("15,000 P", text(page, R.id.tvMyPoint));
    }

    @Test
    public void aMemberWithoutAGradeShowsAsAGeneralMember() throws Exception {
        MyPageRainbowActivity page = myPage("kim", "kim5678");

        // A member with no grade gets the grade_red_sunset text, and zero points still carry the
        // suffix as "0 P".
        assertEquals(Html.fromHtml(page.getString(R.string.grade_red_sunset)).toString(), text(page, R.id.tvGrade));
        assertEquals("0 P", text(page, R.id.tvMyPoint));
    }

    @Test
    public void shortcutsOpenPointsAndTheShoppingPages() throws Exception {
        MyPageRainbowActivity page = myPage("hong", "pass1234");

        page.findViewById(R.id.point).performClick();
        // The point shortcut starts its screen for a result, so it is read with
        // getNextStartedActivityForResult, while the shopping shortcuts below use a plain start.
        Intent points = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PointInfoActivity.class.getName(), points.getComponent().getClassName());
        int[] shortcuts = {R.id.llCart, R.id.llBuy, R.id.llCancel};
        for (int i = 0; i < shortcuts.length; i++) {
            page.findViewById(shortcuts[i]).performClick();
            Intent shop = shadowOf(page).getNextStartedActivity();
            assertEquals(MainShopping.class.getName(), shop.getComponent().getClassName());
            // URL_TYPE follows the shortcut order offset by two: the cart gives 2, buy gives 3 and
            // cancel gives 4.
            assertEquals(i + 2, shop.getIntExtra("URL_TYPE", 0));
        }
    }

    @Test
    public void withoutANetworkAShoppingPageShowsTheErrorAndCloses() throws Exception {
        MyPageRainbowActivity page = myPage("hong", "pass1234");
        page.findViewById(R.id.llCart).performClick();
        Intent shop = shadowOf(page).getNextStartedActivity();
        // Both network types are cleared only after the shopping intent is captured, so the my
        // page was built online and only the shopping screen sees no connection.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        // setup() runs create through resume, and during that the screen must find no network,
        // toast error_network and start finishing.
        MainShopping offline = Robolectric.buildActivity(MainShopping.class, shop).setup().get();
        assertEquals(page.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void theFootersSixTabsOpenTheirScreens() throws Exception {
        MyPageRainbowActivity page = myPage("hong", "pass1234");
        // tabs and screens pair by index, and the my page tab also starts a fresh my page instead
        // of staying put.
        int[] tabs = {R.id.rlMyPage, R.id.relativeLayoutMainNews, R.id.rlServiceApplication, R.id.rlUsage,
                R.id.rlShopping, R.id.rlCustomerCenter};
        Class<?>[] screens = {MyPageRainbowActivity.class, MainNewsActivity.class, MainServiceActivity.class,
                UsageActivity.class, MainShopping.class, CustomerCenterActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            page.findViewById(tabs[i]).performClick();
            Intent opened = shadowOf(page).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
    }

    /**
     * Resetting the toasts first makes the wait end on the reply to this code and not on a toast
     * left by an earlier step.
     */
    private void registerCoupon(MyPageRainbowActivity page, String code) throws Exception {
        ShadowToast.reset();
        ((EditText) page.findViewById(R.id.et_promotion)).setText(code);
        page.findViewById(R.id.bt_promotion).performClick();
        // The reply comes back asynchronously, and its toast text is the outcome the caller
        // checks.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void aKnownCouponCodeIsRegisteredAndListed() throws Exception {
        MyPageRainbowActivity page = myPage("hong", "pass1234");
        LinearLayout coupons = page.findViewById(R.id.ll_coupon_list);
        // Waiting for the first load of the coupon list means the text check below sees the list
        // after it is refreshed with the new coupon.
        waitUntil(() -> coupons.getChildCount() > 0);

        registerCoupon(page, "WELCOME10");
        assertEquals("The coupon has been registered.", ShadowToast.getTextOfLatestToast());
        // The member already holds one coupon at index 0, so the newly registered one lands at
        // index 1.
        assertEquals("WELCOME10", member("hong").getJSONArray("coupons").getJSONObject(1).getString("id"));
        waitUntil(() -> AppTestSupport.screenText(page).contains("10% off your first shipment"));
    }

    @Test
    public void anUnknownOrUsedCouponCodeIsRefused() throws Exception {
        MyPageRainbowActivity page = myPage("hong", "pass1234");

        registerCoupon(page, "NOSUCHCODE");
        assertEquals("This coupon code does not exist.", ShadowToast.getTextOfLatestToast());
        // SHIP5 is the coupon the member already holds, so it is refused as a duplicate, and after
        // both refusals the list still has length 1.
        registerCoupon(page, "SHIP5");
        assertEquals("This coupon code has already been registered.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, member("hong").getJSONArray("coupons").length());
    }

    @Test
    public void theWarehouseAddressCarriesTheMembersSuite() throws Exception {
        MyPageRainbowActivity page = myPage("hong", "pass1234");
        // Idling lets the address tab build its rows before rlLa is clicked; without it the click
        // can reach a view that is not yet shown.
        page.findViewById(R.id.my_addr_tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.findViewById(R.id.rlLa).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        // The chosen warehouse travels to the detail screen as the center extra.
        assertEquals("00001", opened.getStringExtra("center"));

        MyAddressDetailActivity detail = Robolectric.buildActivity(MyAddressDetailActivity.class, opened).setup().get();
        LinearLayout rows = detail.findViewById(R.id.llCenterDetailInfo);
        // The detail rows arrive from the server after setup, so the screen text is read only once
        // a row exists.
        waitUntil(() -> rows.getChildCount() > 0);
        String shown = AppTestSupport.screenText(detail);
        // Passing the screen text as the message prints it when the check fails.
        assertTrue(shown, shown.contains("GILDONG HONG") && shown.contains("Suite EX1001") && shown.contains("Carson"));
    }

    @Test
    public void aHongKongAddressWhoseDescriptionComesFirstIsShown() throws Exception {
        // Swaps the first and last entries of this center's array in the store, so the description
        // comes first and the name last; the detail screen must still find the name.
        JSONArray hk = standIn.store().data.getJSONObject("centers").getJSONArray("00006");
        Object name = hk.get(0);
        // name is saved before index 0 is overwritten, so [A, B, Z] becomes [Z, B, A] without
        // losing A.
        hk.put(0, hk.get(hk.length() - 1)).put(hk.length() - 1, name);
        MyPageRainbowActivity page = myPage("hong", "pass1234");
        page.findViewById(R.id.my_addr_tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.findViewById(R.id.rlHk).performClick();

        MyAddressDetailActivity detail = Robolectric.buildActivity(MyAddressDetailActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        LinearLayout rows = detail.findViewById(R.id.llCenterDetailInfo);
        waitUntil(() -> rows.getChildCount() > 0);
        assertEquals("GILDONG HONG", text(detail, R.id.tvNameValue));
    }

    @Test
    public void alarmSwitchesLoadAndAChangeIsSavedForTheNextVisit() throws Exception {
        MyPageRainbowActivity page = myPage("hong", "pass1234");
        page.findViewById(R.id.setting_tab).performClick();
        // ivAlarmInquiry is looked up again on every poll because it may not exist until the
        // settings tab has been built.
        waitUntil(() -> page.findViewById(R.id.ivAlarmInquiry) != null && page.findViewById(R.id.ivAlarmInquiry).isSelected());
        assertFalse(page.findViewById(R.id.ivAlarmShopping).isSelected());
        assertEquals("1.0", text(page, R.id.tvVersion));

        // Toggles the shopping switch and moves to the benefit tab, after which the saved record
        // must show flag3 as "Y".
        page.findViewById(R.id.ivAlarmShopping).performClick();
        page.findViewById(R.id.benefit_tab).performClick();
        JSONObject hong = member("hong");
        waitUntil(() -> "Y".equals(hong.optJSONObject("alarm").optString("flag3")));

        page.findViewById(R.id.setting_tab).performClick();
        // Opening settings again reloads the switches, and shopping must now come back selected.
        waitUntil(() -> page.findViewById(R.id.ivAlarmShopping) != null && page.findViewById(R.id.ivAlarmShopping).isSelected());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToTheLoginScreen() throws Exception {
        MyPageRainbowActivity page = myPage("hong", "pass1234");
        page.findViewById(R.id.setting_tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After this tap a confirm dialog opens, and its left button confirms the logout.
        page.findViewById(R.id.rlLogout).performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.left)).performClick();

        // Logout leaves the saved user id as "" and auto login as "n".
        assertEquals("", PrefManager.getInstance().getUserId(context));
        assertEquals("n", PrefManager.getInstance().getAutoLoginYn(context));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEndedSessionReturnsToTheLoginScreen() throws Exception {
        MyPageRainbowActivity page = myPage("hong", "pass1234");
        // Changing the stored secure_code makes the app's next request see an ended session.
        member("hong").put("secure_code", "ended");

        page.findViewById(R.id.setting_tab).performClick();
        // peek leaves the intent in place, so the next line can still take it.
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masking with both flags ignores any other flags but requires NEW_TASK and CLEAR_TASK to
        // both be set, so the login screen starts with the task cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
