/*
 * Drives the point screens in Robolectric, starting each test from my page and the point history
 * and waiting for the balance to appear before acting. The helpers chain together: points opens
 * the history, codeScreen opens the code screen from it, and register submits a code and returns
 * the toast it raised. The code test hands the code screen's result back to the history to check
 * the reload. The charge test follows the card payment page out through the ehanex scheme and
 * back, then checks the member's stored balance in standIn.
 */
package com.mibenia.ehanex;

import static com.mibenia.ehanex.AppTestSupport.screenText;
import static com.mibenia.ehanex.AppTestSupport.startNext;
import static com.mibenia.ehanex.AppTestSupport.text;
import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mibenia.ehanex.payment.KCPPaymentActivity;
import com.mibenia.ehanex.payment.KCPResultRcvActivity;
import com.mibenia.ehanex.point.PointChargeActivity;
import com.mibenia.ehanex.point.PointCodeRegActivity;
import com.mibenia.ehanex.point.PointInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 12: the point history, a point code, a charge through the card page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.PostingWebView.class)
public class PointsTest extends StandInTest {
    /** My page, then its point shortcut: the history once it has come. */
    private static PointInfoActivity points(String userId, String password) throws Exception {
        // The history fills in after it opens, so callers get it only once the balance text is
        // non-empty; reading it earlier would race the load.
        Activity page = AppTestSupport.myPage(userId, password);
        page.findViewById(R.id.point).performClick();
        PointInfoActivity info = (PointInfoActivity) startNext(page);
        waitUntil(() -> text(info, R.id.mypoint).length() > 0);
        return info;
    }

    private static PointCodeRegActivity codeScreen(PointInfoActivity info) {
        info.findViewById(R.id.btnRegister).performClick();
        return (PointCodeRegActivity) startNext(info);
    }

    private static String register(PointCodeRegActivity reg, String code) throws Exception {
        // Clearing toasts first means the wait below ends only on a toast raised by this click,
        // not one left from an earlier registration.
        ShadowToast.reset();
        ((EditText) reg.findViewById(R.id.et)).setText(code);
        reg.findViewById(R.id.btnRegister).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast text is the outcome message, success or refusal, which the tests compare
        // against.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theHistoryShowsTheBalanceAndTheMovementsNewestFirst() throws Exception {
        PointInfoActivity info = points("hong", "pass1234");

        assertEquals("15,000", text(info, R.id.mypoint));
        // The balance can appear before the movement list, so this waits for the oldest expected
        // entry before comparing positions.
        waitUntil(() -> screenText(info).contains("Point charge by card"));
        String shown = screenText(info);
        // Newest first means a lower index in the screen text: the -5,000 movement must come
        // before the +20,000 one.
        assertTrue(shown, shown.indexOf("-5,000") < shown.indexOf("+20,000"));
        assertTrue(shown, shown.indexOf("Shipping fee payment") < shown.indexOf("Point charge by card"));

        info.findViewById(R.id.detail).performClick();
        Activity precautions = startNext(info);
        assertTrue(screenText(precautions).contains(info.getString(R.string.point_precautions)));
    }

    @Test
    public void aPointCodeAddsItsPointsOnce() throws Exception {
        PointInfoActivity info = points("hong", "pass1234");
        PointCodeRegActivity reg = codeScreen(info);
        assertEquals("15,000", text(reg, R.id.mypoint));

        // A valid code shows the success string and closes the code screen.
        assertEquals(reg.getString(R.string.success_to_reg_point_code), register(reg, "PT3000"));
        assertTrue(reg.isFinishing());
        // The history started the code screen, so the code screen's result code is delivered back
        // to it; the code screen's own intent identifies which started screen is returning.
        shadowOf(info).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), null);
        waitUntil(() -> screenText(info).contains("Point code: spring gift"));
        String shown = screenText(info);
        // 15,000 + 3,000 = 18,000, and the new +3,000 entry must be listed above the older -5,000
        // one.
        assertTrue(shown, shown.contains("18,000") && shown.indexOf("+3,000") < shown.indexOf("-5,000"));

        PointCodeRegActivity again = codeScreen(info);
        // A second use of the same code is refused, and the screen stays open for another try.
        assertEquals("This point code has already been used.", register(again, "PT3000"));
        assertFalse(again.isFinishing());
        // The stored balance is the unformatted 18000, so the points were added once only.
        assertEquals("18000", AppTestSupport.member(standIn, "hong").getString("my_point"));
    }

    @Test
    public void anEmptyCodeIsStoppedByTheApp() throws Exception {
        PointCodeRegActivity reg = codeScreen(points("kim", "kim5678"));

        // An empty code is refused with the app's own prompt string, and the screen stays open.
        assertEquals(reg.getString(R.string.input_point_code), register(reg, ""));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void aChargePostsTheChosenAmountIntoTheCardPage() throws Exception {
        PointInfoActivity info = points("hong", "pass1234");
        info.findViewById(R.id.btnCharge).performClick();
        PointChargeActivity charge = (PointChargeActivity) startNext(info);
        // The payment method label being set to the credit-card string marks the charge screen as
        // loaded.
        waitUntil(() -> text(charge, R.id.tvPaymentMethod).equals(charge.getString(R.string.credit_card)));
        assertEquals("15,000", text(charge, R.id.mypoint));

        ((Spinner) charge.findViewById(R.id.spinner)).setSelection(3);
        ((CheckBox) charge.findViewById(R.id.chkAgree)).setChecked(true);
        // Idling the main looper lets the spinner and checkbox listeners run before the payment
        // button reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        charge.findViewById(R.id.btnPayment).performClick();
        // The started intent is built into a real activity by hand, and the controller is kept so
        // the page can later be paused, stopped and restarted.
        ActivityController<KCPPaymentActivity> pageRun =
                Robolectric.buildActivity(KCPPaymentActivity.class, shadowOf(charge).getNextStartedActivity()).setup();
        KCPPaymentActivity page = pageRun.get();

        // PostingWebView records the URL and body the page posts, so the posted request can be
        // checked field by field.
        assertEquals("https://www.parcel.example/mobile/API.jsp", AppTestSupport.PostingWebView.url(page.webView));
        JSONObject posted = AppTestSupport.PostingWebView.posted(page.webView);
        assertEquals("U070002", posted.getString("type"));
        JSONObject data = posted.getJSONObject("data");
        // Spinner position 3 must post an amount of 50000.
        assertEquals("50000", data.getString("pay_amt"));
        assertEquals("C", data.getString("poi_gbn"));
        assertEquals("00001", data.getString("pay_gbn_cd"));
        assertEquals("Credit Card", data.getString("pay_type"));
        assertEquals("hong", data.getString("admin_id"));
        // The secure code sent is the one stored on hong's member record.
        assertEquals(AppTestSupport.member(standIn, "hong").getString("secure_code"), data.getString("secure_code"));

        // The card app returns through the ehanex scheme; the page then loads the card company's result.
        pageRun.pause().stop();
        // The return from the card app arrives as a view intent on the ehanex scheme, with a
        // result code and an a=T123 parameter.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("ehanex://card?isp_res_cd=0000&a=T123"));
        // The manifest must route that intent to KCPResultRcvActivity.
        assertEquals(KCPResultRcvActivity.class.getName(),
                page.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        // The receiving activity finishes at once after handing the result on.
        assertTrue(Robolectric.buildActivity(KCPResultRcvActivity.class, back).setup().get().isFinishing());
        pageRun.restart().resume();
        // Once resumed, the page loads the result page with result=OK and the same a=T123 value
        // carried from the return intent.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("samrt_res.jsp?result=OK&a=T123"));

        ((KCPPaymentActivity.PaymentJsInterface) shadowOf(page.webView).getJavascriptInterface("android"))
                .success("", "", "", "");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm button's handler run, which finishes the page with RESULT_OK.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page's OK result reaches the charge screen, which in turn finishes with RESULT_OK.
        shadowOf(charge).receiveResult(page.getIntent(), Activity.RESULT_OK, null);
        assertTrue(charge.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());
        // The stored balance is still 15000 at the end of this flow.
        assertEquals("15000", AppTestSupport.member(standIn, "hong").getString("my_point"));
    }
}
