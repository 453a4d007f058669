/*
 * Tests the return of order items across the usage list, the order detail, the return request
 * screen and the return detail. The detail helper is the shared entry point: it selects a row and
 * presses a button. It then builds whatever activity the list started for result, waits until that
 * screen shows the chosen number, and keeps the started intent in opened. The tests later hand
 * results back to the list through opened to make it reload. findReturn and indexOf read the
 * orders array in standIn's store to check what the app sent. Native graphics mode makes
 * BitmapFactory decode the attached photo into a real bitmap.
 */
package com.mibenia.ehanex;

import static com.mibenia.ehanex.AppTestSupport.screenText;
import static com.mibenia.ehanex.AppTestSupport.usageList;
import static com.mibenia.ehanex.AppTestSupport.usageNumbers;
import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibenia.ehanex.payment.PaymentReturnActivity;
import com.mibenia.ehanex.returning.CompletionReturning;
import com.mibenia.ehanex.returning.ReturningRequest;
import com.mibenia.ehanex.returning.SampleLabel;
import com.mibenia.ehanex.usage.UsageActivity;
import com.mibenia.ehanex.usage.UsageDetailActivity;
import com.mibenia.ehanex.usage.UsageDetailReturnActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.AppApi;

/** Jobs 29 and 30: a return of an order's items is requested, shown, changed and withdrawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReturnsTest extends StandInTest {
    /**
     * Holds the intent of the screen most recently opened from the usage list; each detail call
     * overwrites it, and receiveResult on the list uses it to say which screen returned.
     */
    private Intent opened;

    /** Selects the row and opens its detail, once the detail has come. */
    private Activity detail(UsageActivity usage, String number, int button) throws Exception {
        AppTestSupport.select(usage, number);
        usage.findViewById(button).performClick();
        // The list starts its detail for result, and the class is taken from the intent's
        // component, so one helper can open either UsageDetailActivity or
        // UsageDetailReturnActivity.
        Intent next = opened = shadowOf(usage).getNextStartedActivityForResult().intent;
        Activity detail = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        // Numbers starting with RT are read from the return-number field and all others from the
        // order-number field; for example, EX26120202 is checked in tvOrdNum.
        TextView shown = detail.findViewById(number.startsWith("RT") ? R.id.tvRetOrdNum : R.id.tvOrdNum);
        // The detail loads after setup, so this waits until it shows the requested number.
        waitUntil(() -> number.equals(shown.getText().toString()));
        return detail;
    }

    /**
     * Linear search of the stored orders by group number; throwing AssertionError with the number
     * makes a missing order fail the test instead of yielding -1.
     */
    private int indexOf(String ediGrpSno) throws Exception {
        JSONArray orders = standIn.store().data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("edi_grp_sno").equals(ediGrpSno)) {
                return i;
            }
        }
        throw new AssertionError(ediGrpSno);
    }

    /**
     * Returns the first of the user's orders whose return number is non-empty, or null when there
     * is none, which the withdrawal check relies on.
     */
    private JSONObject findReturn(String userId) throws Exception {
        JSONArray orders = standIn.store().data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("memId").equals(userId) && !order.getString("ret_grp_sno").isEmpty()) {
                return order;
            }
        }
        return null;
    }

    @Test
    public void aReturnIsRequestedShownChangedAndWithdrawn() throws Exception {
        UsageActivity usage = usageList(AppTestSupport.myPage("kim", "kim5678"));
        UsageDetailActivity detail = (UsageDetailActivity) detail(usage, "EX26120202", R.id.btnHistory);
        ((CheckBox) detail.findViewById(R.id.llProducts).findViewWithTag("E2022")).setChecked(true);
        detail.findViewById(R.id.btnReturn).performClick();
        // Answers the confirmation dialog with its left button, which goes on to open the return
        // request.
        AppTestSupport.answerDialog(R.id.left);
        Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
        ReturningRequest request = Robolectric.buildActivity(ReturningRequest.class, next).setup().get();
        Spinner way = request.findViewById(R.id.spinnerWay);
        // The spinner's adapter is set only after its choices load, so selecting before this would
        // be lost.
        waitUntil(() -> way.getAdapter() != null);
        way.setSelection(1);
        ((Spinner) request.findViewById(R.id.spinnerProdWay)).setSelection(1);
        // Idling lets the selection listeners run before the next clicks read the choices.
        shadowOf(Looper.getMainLooper()).idle();
        request.findViewById(R.id.btnRetLabel).performClick();
        // The label button opens SampleLabel.
        assertEquals(SampleLabel.class.getName(), shadowOf(request).getNextStartedActivity().getComponent().getClassName());

        request.findViewById(R.id.btnFind).performClick();
        AppTestSupport.takePhoto(request, Color.RED);
        String fileName = ((TextView) request.findViewById(R.id.etIv)).getText().toString();
        // The taken photo is given a file name ending in .jpg, shown in the file field.
        assertTrue(fileName, fileName.endsWith(".jpg"));

        ((CheckBox) request.findViewById(R.id.chkAgree)).setChecked(true);
        request.findViewById(R.id.btnReturn).performClick();
        AppTestSupport.answerDialog(R.id.left);
        // The request is sent after the confirmation, and the screen finishes once the reply is
        // in.
        waitUntil(request::isFinishing);
        JSONObject ret = findReturn("kim");
        assertEquals("EX26120202", ret.getString("edi_grp_sno"));
        // Only the ticked item E2022 is in the stored return, not the whole order.
        assertEquals(1, ret.getJSONArray("list").length());
        assertEquals("E2022", ret.getJSONArray("list").getJSONObject(0).getString("edi_sno"));
        assertEquals("00001", ret.getString("ret_way_cd"));
        assertEquals("20000", ret.getString("sett_amt"));
        // The label is stored under the new return number with its file name and Base64 image.
        JSONObject stored = standIn.store().data.getJSONObject("return_labels").getJSONObject(ret.getString("ret_grp_sno"));
        assertEquals(fileName, stored.getString("file_name"));
        byte[] image = Base64.getDecoder().decode(stored.getString("image"));
        // Decoding the stored image must give a bitmap 40 pixels wide.
        assertEquals(40, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        Intent done = shadowOf(request).getNextStartedActivity();
        assertEquals(CompletionReturning.class.getName(), done.getComponent().getClassName());
        String number = ret.getString("ret_grp_sno");
        // The completion screen receives the return number as an extra and must show it.
        assertEquals(number, done.getStringExtra("ret_grp_sno"));
        assertTrue(screenText(Robolectric.buildActivity(CompletionReturning.class, done).setup().get()).contains(number));

        // The detail closes, the list reloads and shows the return; its detail shows the fee and the way.
        shadowOf(detail).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
        // Feeding OK back through opened makes the list reload.
        shadowOf(usage).receiveResult(opened, Activity.RESULT_OK, null);
        waitUntil(() -> usageNumbers(usage).contains(number));
        UsageDetailReturnActivity shown = (UsageDetailReturnActivity) detail(usage, number, R.id.btnHistory);
        Spinner ways = shown.findViewById(R.id.spinnerWay);
        waitUntil(() -> ways.getAdapter() != null);
        assertEquals("Return label attached", ways.getSelectedItem());
        assertEquals(fileName, ((TextView) shown.findViewById(R.id.tvImgNm)).getText().toString());
        // The fee shown carries the stored 20000 won amount.
        assertEquals("$14.29(20000won)", ((TextView) shown.findViewById(R.id.tvRetPrice)).getText().toString());
        shown.findViewById(R.id.retPay).performClick();
        Intent pay = shadowOf(shown).getNextStartedActivity();
        assertEquals(PaymentReturnActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("EX26120202", pay.getStringExtra("edi_grp_sno"));
        // The payment screen gets both the order group number and the return number.
        assertEquals(number, pay.getStringExtra("ret_grp_sno"));

        // A change of the way is saved.
        ways.setSelection(1);
        // Idling lets the selection reach the screen before the change button reads it.
        shadowOf(Looper.getMainLooper()).idle();
        shown.findViewById(R.id.btnChange).performClick();
        waitUntil(shown::isFinishing);
        // After choosing spinner position 1 on the return detail and saving, the stored way code
        // becomes 00002.
        assertEquals("00002", findReturn("kim").getString("ret_way_cd"));

        // Withdrawn from the list's cancel button, the return is gone.
        shadowOf(usage).receiveResult(opened, Activity.RESULT_OK, null);
        waitUntil(() -> usageNumbers(usage).contains(number));
        // The cancel button opens the same detail lookup, waiting for the return number to show.
        Activity withdrawn = detail(usage, number, R.id.btnCancel);
        AppTestSupport.answerDialog(R.id.left);
        // The first answer confirms the withdrawal; this waits for the result dialog carrying the
        // withdrawal message.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && screenText(withdrawn).contains("Return " + number + " has been withdrawn."));
        AppTestSupport.answerDialog(R.id.left);
        assertTrue(withdrawn.isFinishing());
        // No return remains for kim in the store.
        assertNull(findReturn("kim"));
        shadowOf(usage).receiveResult(opened, Activity.RESULT_OK, null);
        // After another result through opened, the reloaded list no longer holds the number.
        waitUntil(() -> !usageNumbers(usage).contains(number));
    }

    @Test
    public void aReturnWithNoItemSelectedIsNotAsked() throws Exception {
        UsageActivity usage = usageList(AppTestSupport.myPage("kim", "kim5678"));
        Activity detail = detail(usage, "EX26120202", R.id.btnHistory);
        List<String> sent = new ArrayList<>();
        // Any request of this type is recorded and failed, so an empty list at the end shows none
        // was sent.
        standIn.app().on("U070104", request -> {
            sent.add(request.data.toString());
            return AppApi.Answer.fail(-9, "not expected");
        });
        ShadowToast.reset();
        // Clearing earlier starts means a null next activity below reflects this click only.
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.btnReturn).performClick();
        // Pressing return with nothing ticked raises the select-a-product toast and starts
        // nothing.
        assertEquals(detail.getString(R.string.select_returning_prod), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Waits on a condition that never holds, giving any late request a chance to arrive before
        // the check.
        AppTestSupport.settle(() -> false, 500);
        assertEquals(List.of(), sent);
    }

    @Test
    public void anItemDroppedFromTheRequestIsTheOneTicked() throws Exception {
        JSONArray items = standIn.store().data.getJSONArray("orders").getJSONObject(indexOf("EX26120202")).getJSONArray("list");
        // A copy of the item at index 1 is made by a toString round trip, so renaming it to E2023
        // leaves the original item untouched.
        items.put(new JSONObject(items.getJSONObject(1).toString()).put("edi_sno", "E2023")
                .put("jehu_prod_nm_eng", "Leather gloves").put("jehu_site_url", "https://www.shop.example/item/E2023"));
        UsageActivity usage = usageList(AppTestSupport.myPage("kim", "kim5678"));
        Activity detail = detail(usage, "EX26120202", R.id.btnHistory);
        for (String item : new String[]{"E2022", "E2023"}) {
            ((CheckBox) detail.findViewById(R.id.llProducts).findViewWithTag(item)).setChecked(true);
        }
        detail.findViewById(R.id.btnReturn).performClick();
        AppTestSupport.answerDialog(R.id.left);
        ReturningRequest request = Robolectric.buildActivity(ReturningRequest.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup rows = request.findViewById(R.id.llProducts);
        assertTrue(screenText(request).contains("Leather gloves"));
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.chk)).setChecked(true);
        request.findViewById(R.id.btnDel).performClick();
        // Deleting removes only the ticked row, leaving one row with the Wool scarf item.
        assertEquals(1, rows.getChildCount());
        assertTrue(screenText(request).contains("Wool scarf"));
        assertFalse(screenText(request).contains("Leather gloves"));
    }
}
