package com.mibenia.ehanex;

import static com.mibenia.ehanex.AppTestSupport.select;
import static com.mibenia.ehanex.AppTestSupport.usageList;
import static com.mibenia.ehanex.AppTestSupport.usageNumbers;
import static com.mibenia.ehanex.AppTestSupport.usageRows;
import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.usage.BulkListActivity;
import com.mibenia.ehanex.usage.CancelBuyActivity;
import com.mibenia.ehanex.usage.TrackingActivity;
import com.mibenia.ehanex.usage.UsageActivity;
import com.mibenia.ehanex.usage.UsagePermissions;
import com.mibenia.ehanex.vo.Usage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 18 to 21: the usage list, its filters and pages, cancel, hold, bulk shipping and tracking. */
@RunWith(RobolectricTestRunner.class)
public class UsageTest extends StandInTest {
    /**
     * The screen under test; some tests replace it with a freshly built activity, and every helper
     * reads this field, so they follow the replacement.
     */
    private UsageActivity usage;

    @Before
    public void setUp() throws Exception {
        usage = usageList(AppTestSupport.myPage("hong", "pass1234"));
        assertTrue(usageNumbers(usage).size() > 1);
    }

    /** Runs an action whose answer reloads the list, and waits until the list has come. */
    private void reload(Runnable action) throws InterruptedException {
        action.run();
        // Waiting only for rows could pass on the rows shown before the action, so the progress
        // dialog must also be gone.
        waitUntil(() -> !isLoading() && !usageNumbers(usage).isEmpty());
    }

    private boolean isLoading() {
        // Reads the activity's private progressDialog field by reflection, since the screen
        // exposes no loading flag; a null dialog counts as not loading.
        android.app.ProgressDialog dialog = org.robolectric.util.ReflectionHelpers.getField(usage, "progressDialog");
        return dialog != null && dialog.isShowing();
    }

    private Usage row(String number) {
        // Finds the row by its number's position in the list on screen; a number that is not shown
        // gives index -1, and get then throws.
        return usageRows(usage).get(usageNumbers(usage).indexOf(number));
    }

    private JSONObject order(String number) throws Exception {
        JSONArray orders = standIn.store().data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("edi_grp_sno").equals(number)
                    && orders.getJSONObject(i).getString("ret_grp_sno").isEmpty()) {
                return orders.getJSONObject(i);
            }
        }
        throw new AssertionError(number);
    }

    @Test
    public void theListShowsTheMembersOrdersPageByPage() throws Exception {
        // The first page holds five rows while the total reads 9, so the footer that loads more is
        // visible.
        assertEquals(List.of("RT26120001", "EX26120101", "EX26120102", "EX26120103", "EX26120104"), usageNumbers(usage));
        View more = usage.findViewById(R.id.llFooter);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("9", ((TextView) usage.findViewById(R.id.tvAll)).getText().toString());

        more.performClick();
        // The second page brings the remaining four rows; after that the footer hides, and
        // EX26120201 is not among the nine.
        waitUntil(() -> usageNumbers(usage).size() == 9);
        assertEquals(List.of("EX26120105", "EX26120106", "EX26120107", "EX26111508"), usageNumbers(usage).subList(5, 9));
        assertEquals(View.GONE, more.getVisibility());
        assertFalse(usageNumbers(usage).contains("EX26120201"));
    }

    @Test
    public void aStatusAndARegionEachNarrowTheList() throws Exception {
        Spinner status = usage.findViewById(R.id.spinner);
        // Spinner index 4 picks a status; the selection change is what triggers the reload, which
        // leaves two rows.
        reload(() -> status.setSelection(4, false));
        waitUntil(() -> usageNumbers(usage).equals(List.of("EX26120104", "EX26120105")));

        // The region filter applies on top of the status: choosing the US region narrows the two
        // status matches to one.
        reload(() -> usage.findViewById(R.id.rlUS).performClick());
        waitUntil(() -> usageNumbers(usage).equals(List.of("EX26120105")));
    }

    @Test
    public void anApplicationIsCancelledAndAShippedOneIsRefused() throws Exception {
        select(usage, "EX26120101");
        usage.findViewById(R.id.btnCancel).performClick();
        reload(() -> AppTestSupport.answerDialog(R.id.btnCancelOk));
        assertEquals("00009", order("EX26120101").getString("req_status_cd"));
        assertEquals("Cancelled", row("EX26120101").getReqStatusNm());

        select(usage, "EX26120102");
        // The stored status changes after the row was selected, so the screen still offers cancel
        // and the refusal comes from the server as a toast naming the status.
        order("EX26120102").put("req_status_cd", "00007");
        usage.findViewById(R.id.btnCancel).performClick();
        // Clears the toast record so that the wait below sees only the refusal's toast.
        ShadowToast.reset();
        AppTestSupport.answerDialog(R.id.btnCancelOk);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Application EX26120102 can no longer be cancelled: Shipped.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedCancelQuestionSendsNoCancelForTheNextRow() throws Exception {
        standIn.store().data.getJSONObject("statuses").put("00003", usage.getString(R.string.postpone_stock));
        reload(() -> usage.findViewById(R.id.rlAll).performClick());
        select(usage, "EX26120101");
        usage.findViewById(R.id.btnCancel).performClick();
        // Closes the cancel question without confirming it.
        AppTestSupport.answerDialog(R.id.btnCancelClose);

        select(usage, "EX26120102");
        AppTestSupport.answerDialog(R.id.left);
        // The check passes only if EX26120102's stored status stays 00003 for the 2000 ms given; a
        // change would mean a cancel went out for the newly selected row.
        assertFalse(AppTestSupport.settle(() -> {
            try {
                return !"00003".equals(order("EX26120102").getString("req_status_cd"));
            } catch (Exception e) {
                // The lambda cannot throw the checked JSON exception, so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }, 2000));
    }

    @Test
    public void aShipmentIsHeldAndReleased() throws Exception {
        // EX26120106 is on the second page, so the footer is clicked first.
        usage.findViewById(R.id.llFooter).performClick();
        waitUntil(() -> usageNumbers(usage).size() == 9);
        select(usage, "EX26120106");
        // For this row the screen offers hold and not cancel.
        assertEquals(View.VISIBLE, usage.findViewById(R.id.btnHold).getVisibility());
        assertEquals(View.GONE, usage.findViewById(R.id.btnCancel).getVisibility());
        usage.findViewById(R.id.btnHold).performClick();
        reload(() -> AppTestSupport.answerDialog(R.id.left));
        assertEquals("Y", order("EX26120106").getString("hold_yn"));
        // Dismisses the follow-up dialog; after the reload only the first page is shown, so the
        // footer is clicked again below.
        AppTestSupport.answerDialog(R.id.left);

        usage.findViewById(R.id.llFooter).performClick();
        waitUntil(() -> usageNumbers(usage).size() == 9);
        select(usage, "EX26120106");
        usage.findViewById(R.id.btnHold).performClick();
        // For a held row the hold button asks to release instead, and confirming sets hold_yn back
        // to N.
        assertTrue(AppTestSupport.screenText(usage).contains(usage.getString(R.string.msg_req_release)));
        reload(() -> AppTestSupport.answerDialog(R.id.left));
        assertEquals("N", order("EX26120106").getString("hold_yn"));
    }

    @Test
    public void aBulkGroupOpensItsListOrIsCancelled() throws Exception {
        select(usage, "EX26120104");
        usage.findViewById(R.id.btnBulk).performClick();
        AppTestSupport.answerDialog(R.id.left);
        // The left answer opens the bulk list for a result, with the group number at the end of
        // the URL that its WebView loads.
        Intent bulk = shadowOf(usage).getNextStartedActivityForResult().intent;
        assertEquals(BulkListActivity.class.getName(), bulk.getComponent().getClassName());
        BulkListActivity page = Robolectric.buildActivity(BulkListActivity.class, bulk).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
                .endsWith("edi_grp_sno=EX26120104"));

        // A new screen built from the same intent starts the second half from a fresh first page
        // of five rows.
        usage = Robolectric.buildActivity(UsageActivity.class, usage.getIntent()).setup().get();
        waitUntil(() -> usageNumbers(usage).size() == 5);
        select(usage, "EX26120104");
        usage.findViewById(R.id.btnBulk).performClick();
        // The right answer chooses cancel and the left answer to the next question confirms it,
        // which clears bulk_gb on both EX26120104 and EX26120105.
        AppTestSupport.answerDialog(R.id.right);
        reload(() -> AppTestSupport.answerDialog(R.id.left));
        assertEquals("", order("EX26120104").getString("bulk_gb"));
        assertEquals("", order("EX26120105").getString("bulk_gb"));
    }

    @Test
    public void aPaidPurchaseOpensItsCancelPage() throws Exception {
        order("EX26120110").put("req_status_cd", "00020");
        usage = Robolectric.buildActivity(UsageActivity.class,
                new Intent(usage, UsageActivity.class).putExtra("ord_type_cd", "C")).setup().get();
        waitUntil(() -> usageNumbers(usage).equals(List.of("EX26120110")));
        select(usage, "EX26120110");
        usage.findViewById(R.id.btnPayBuy).performClick();
        Intent cancel = shadowOf(usage).getNextStartedActivityForResult().intent;
        CancelBuyActivity page = Robolectric.buildActivity(CancelBuyActivity.class, cancel).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
                .endsWith("edi_grp_sno=EX26120110"));
    }

    @Test
    public void theTrackingPageGetsTheOrdersInvoice() throws Exception {
        // EX26120107 is on the second page, so the footer is clicked first.
        usage.findViewById(R.id.llFooter).performClick();
        waitUntil(() -> usageNumbers(usage).size() == 9);
        select(usage, "EX26120107");
        usage.findViewById(R.id.btnTrack).performClick();
        Intent tracking = shadowOf(usage).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), tracking.getComponent().getClassName());
        TrackingActivity page = Robolectric.buildActivity(TrackingActivity.class, tracking).setup().get();
        // The tracking page carries the order's invoice number in its URL as the wblnumText2
        // parameter.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
                .contains("wblnumText2=6012345673&"));
    }

    @Test
    public void permissionsFollowTheRowsFlagsAndStatus() {
        // Gson's lenient parsing accepts the single-quoted JSON, which sets only the fields each
        // rule reads; the second argument some rules take is the type code that the list also
        // receives as ord_type_cd.
        Gson gson = new Gson();
        Usage applied = gson.fromJson("{req_status_cd:'00001',req_ipgo_cancel_yn:'Y',req_cancel_yn:'N'}", Usage.class);
        assertTrue(UsagePermissions.isCancelAvailable(applied, "B"));
        assertFalse(UsagePermissions.isCancelAvailable(applied, "C"));
        Usage grouped = gson.fromJson("{req_status_cd:'00005',bulk_yn:'N',bulk_cancel_yn:'Y'}", Usage.class);
        assertTrue(UsagePermissions.isBulkShipAvailable(grouped, "B"));
        assertFalse(UsagePermissions.isBulkShipAvailable(grouped, "C"));
        // A row with status 00002 allows pay-buy only under type C, and allows no delivery
        // payment.
        Usage purchase = gson.fromJson("{req_status_cd:'00002'}", Usage.class);
        assertTrue(UsagePermissions.isPayBuyAvailable(purchase, "C"));
        assertFalse(UsagePermissions.isPayBuyAvailable(purchase, "B"));
        assertFalse(UsagePermissions.isPayDeliveryAvailable(purchase));
        // Status 00032 allows both cancelling and paying the return but no global tracking; 00033
        // allows neither return action.
        Usage returnDue = gson.fromJson("{req_status_cd:'00032'}", Usage.class);
        assertTrue(UsagePermissions.isCancelReturnAvailable(returnDue));
        assertTrue(UsagePermissions.isPayReturnAvailable(returnDue));
        assertFalse(UsagePermissions.isTrackGlobalAvailable(returnDue));
        Usage returnPaid = gson.fromJson("{req_status_cd:'00033'}", Usage.class);
        assertFalse(UsagePermissions.isCancelReturnAvailable(returnPaid));
        assertFalse(UsagePermissions.isPayReturnAvailable(returnPaid));
    }
}
