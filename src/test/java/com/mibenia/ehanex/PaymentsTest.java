/*
 * Drives the app's payment screens end to end under Robolectric against the standIn store, whose
 * JSON the tests read and edit directly. A member's points and coupons, or an order's fields, are
 * set before a screen opens, and the same store is checked after paying. Each test logs in, opens
 * the usage list, selects an order row and taps a button, then follows each started activity with
 * startNext. waitUntil polls for values the screens load asynchronously. Card and web payments are
 * checked through the URL and JSON that the PostingWebView shadow recorded, and card results are
 * fed back through the page's JavaScript bridge.
 */
package com.mibenia.ehanex;

import static com.mibenia.ehanex.AppTestSupport.screenText;
import static com.mibenia.ehanex.AppTestSupport.startNext;
import static com.mibenia.ehanex.AppTestSupport.text;
import static com.mibenia.ehanex.AppTestSupport.usageList;
import static com.mibenia.ehanex.AppTestSupport.usageNumbers;
import static com.mibenia.ehanex.AppTestSupport.usageRows;
import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.payment.KCPPaymentActivity;
import com.mibenia.ehanex.payment.PaymentBuyActivity;
import com.mibenia.ehanex.payment.PaymentCardAuthActivity;
import com.mibenia.ehanex.payment.PaymentReturnActivity;
import com.mibenia.ehanex.payment.PaymentShippingActivity;
import com.mibenia.ehanex.payment.PaymentShippingFeeActivity;
import com.mibenia.ehanex.payment.PaymentValidator;
import com.mibenia.ehanex.payment.WebPaymentActivity;
import com.mibenia.ehanex.point.PointChargeActivity;
import com.mibenia.ehanex.usage.UsageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 31 to 38: paying fees, purchases and returns with points, coupons, discount cards and the card page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.PostingWebView.class)
public class PaymentsTest extends StandInTest {
    /**
     * Finds an order by the number the list shows. A return is matched on its ret_grp_sno, and any
     * other order on edi_grp_sno, used when ret_grp_sno is empty. The live JSONObject is returned,
     * so a put on it changes what the app loads later. An unknown number fails the test with that
     * number as the message.
     */
    private JSONObject order(String number) throws Exception {
        JSONArray orders = standIn.store().data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (number.equals(order.getString("ret_grp_sno").isEmpty() ? order.getString("edi_grp_sno")
                    : order.getString("ret_grp_sno"))) {
                return order;
            }
        }
        throw new AssertionError(number);
    }

    /** Selects the row of that number and taps the button, opening the screen it starts. */
    private static Activity tap(UsageActivity usage, String number, int button) {
        AppTestSupport.select(usage, number);
        usage.findViewById(button).performClick();
        return startNext(usage);
    }

    /** Taps the row of the list dialog on top that shows that text. */
    private static void choose(String row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = AppTestSupport.listIn(dialog.getWindow().getDecorView());
        // Rows are built through the adapter rather than found on screen, so rows outside the
        // visible area can match too. The tvName text must equal the row exactly, and a missing
        // row fails the test with that text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View item = list.getAdapter().getView(i, null, list);
            if (((TextView) item.findViewById(R.id.tvName)).getText().toString().equals(row)) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError(row);
    }

    /**
     * Returns the "data" object inside the recorded post, where the payment fields sit; the outer
     * object also carries "type", which the card test reads directly.
     */
    private static JSONObject posted(android.webkit.WebView page) throws Exception {
        return AppTestSupport.PostingWebView.posted(page).getJSONObject("data");
    }

    @Test
    public void aShippingFeeIsPaidWithPointsAndACoupon() throws Exception {
        // Raising hong's points to 40,000 lets them cover the whole fee once the coupon is
        // applied; the other tests start from hong's stored 15,000.
        AppTestSupport.member(standIn, "hong").put("my_point", "40000");
        UsageActivity usage = usageList(AppTestSupport.myPage("hong", "pass1234"));
        PaymentShippingActivity pay = (PaymentShippingActivity) tap(usage, "EX26120103", R.id.btnPayDeli);
        // The balance arrives after the screen opens, so the test waits for it before reading the
        // total, which is still the unformatted 32000 won fee.
        waitUntil(() -> text(pay, R.id.tvMyPoint).equals("40,000"));
        assertEquals("32000 won", text(pay, R.id.tvTotal));

        pay.findViewById(R.id.rlSelCoupon).performClick();
        choose("5% off shipping");
        // The coupon takes 5% of the 30,000 won shipping part only, not of the 2,000 won combined
        // packing: 30,000 x 5% = 1,500, and 32,000 - 1,500 = 30,500.
        waitUntil(() -> text(pay, R.id.tvTotal).equals("30,500 won"));
        assertEquals("1,500 won", text(pay, R.id.tvCouponPrice));
        ((CheckBox) pay.findViewById(R.id.chkUseAll)).setChecked(true);
        // Using all points spends only what is due, 30,500 of the 40,000. That leaves 0 to pay, so
        // no card page opens and the screen just finishes.
        assertEquals("30,500 won", text(pay, R.id.tvPointUse));
        assertEquals("0 won", text(pay, R.id.tvTotal));
        pay.findViewById(R.id.btnPayment).performClick();
        waitUntil(pay::isFinishing);

        JSONObject hong = AppTestSupport.member(standIn, "hong");
        // 40,000 - 30,500 leaves 9,500 points, and hong's one coupon is used up.
        assertEquals("9500", hong.getString("my_point"));
        assertEquals(0, hong.getJSONArray("coupons").length());
        assertEquals("00020", order("EX26120103").getString("req_status_cd"));
        // The list reloads asynchronously after the payment screen finishes, hence the wait for
        // more than one row.
        UsageActivity back = (UsageActivity) startNext(pay);
        waitUntil(() -> usageRows(back).size() > 1);
        assertEquals("Paid", usageRows(back).get(usageNumbers(back).indexOf("EX26120103")).getReqStatusNm());
        // The order's history now shows the delivery payment as complete. Its delivery payment row
        // opens a receipt listing the method, the fee and the points used.
        Activity detail = tap(back, "EX26120103", R.id.btnHistory);
        waitUntil(() -> screenText(detail).contains(detail.getString(R.string.delivery_payment_complete)));
        detail.findViewById(R.id.rlDeliveryPayment).performClick();
        String done = screenText(startNext(detail));
        assertTrue(done, done.contains("Points and coupons | Bank | Payment date"));
        assertTrue(done, done.contains("P26120103 | Shipping fee | 32000 won | Points used | 30,500 won | Status | Paid"));
    }

    /** hong's order EX26120103 as an additional fee, on its payment screen with the 5% shipping coupon chosen. */
    private PaymentShippingFeeActivity additionalFeeWithTheShippingCoupon() throws Exception {
        order("EX26120103").put("edi_work_gbn", "F");
        UsageActivity usage = usageList(AppTestSupport.myPage("hong", "pass1234"));
        PaymentShippingFeeActivity pay = (PaymentShippingFeeActivity) tap(usage, "EX26120103", R.id.btnPayDeli);
        waitUntil(() -> text(pay, R.id.tvTotal).equals("32000 won"));

        pay.findViewById(R.id.rlSelCoupon).performClick();
        choose("5% off shipping");
        waitUntil(() -> text(pay, R.id.tvTotal).equals("30,500 won"));
        return pay;
    }

    @Test
    public void anAdditionalFeeGoesToTheCardPageAndBackToTheList() throws Exception {
        PaymentShippingFeeActivity pay = additionalFeeWithTheShippingCoupon();
        assertTrue(screenText(pay).contains(" Shipping fees | Shipping | 30,000원 (22.50USD) | Combined packing | 2,000원 (1.50USD) |"
                + " Purchase fees | General coupon | 5% off shipping | Coupon discount | 1,500 won |"));
        // Picks the first name in OrderUtil's payment type table; the post below records it as
        // CARD.
        pay.findViewById(R.id.rlPaymentMethod).performClick();
        choose(OrderUtil.paymentTypeNames[0][1]);
        pay.findViewById(R.id.btnPayment).performClick();
        KCPPaymentActivity page = (KCPPaymentActivity) startNext(pay);

        assertEquals("https://www.service.example/mobile/API.jsp", AppTestSupport.PostingWebView.url(page.webView));
        assertEquals("U030101", AppTestSupport.PostingWebView.posted(page.webView).getString("type"));
        JSONObject data = posted(page.webView);
        // The fields are joined with | so that one assertion covers them all: pay kind D, the
        // order, CARD, the 30,500 price after the coupon, the SHIP5 coupon id and 0 points.
        assertEquals("D|EX26120103|CARD|30500|SHIP5|0", data.getString("pay_gubun") + "|" + data.getString("edi_grp_sno")
                + "|" + data.getString("pay_type") + "|" + data.getString("price") + "|"
                + data.getString("use_promotionId1") + "|" + data.getString("point_use_amt"));

        // the page calls the bridge on the WebView's own thread, not the main one
        Thread bridge = new Thread(() -> ((KCPPaymentActivity.PaymentJsInterface) shadowOf(page.webView)
                .getJavascriptInterface("android")).success("EX26120103", "20261214", "B", ""));
        bridge.start();
        // join waits until the bridge call has returned. Idling the main looper then runs whatever
        // that call handed to the main thread, such as the dialog confirmed next.
        bridge.join();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle after the positive button lets the page start the usage list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        UsageActivity back = (UsageActivity) startNext(page);
        waitUntil(() -> usageRows(back).size() > 1);
        // The card success sets the order's status and leaves hong's 15,000 points untouched,
        // since none were used.
        assertEquals("00004", order("EX26120103").getString("req_status_cd"));
        assertEquals("15000", AppTestSupport.member(standIn, "hong").getString("my_point"));
    }

    @Test
    public void anAdditionalFeeKeepsTheCouponDiscountWhenPointsPayTheRest() throws Exception {
        AppTestSupport.member(standIn, "hong").put("my_point", "40000");
        PaymentShippingFeeActivity pay = additionalFeeWithTheShippingCoupon();
        ((EditText) pay.findViewById(R.id.etPoint)).setText("10000");
        // Applying 10,000 points by hand leaves 30,500 - 10,000 = 20,500 due.
        pay.findViewById(R.id.btnUse).performClick();
        assertEquals("20,500 won", text(pay, R.id.tvTotal));
        ((CheckBox) pay.findViewById(R.id.chkUseAll)).setChecked(true);
        // Ticking all points replaces the typed 10,000 rather than adding to it. The full 30,500
        // is spent and the coupon discount still counts, so 9,500 points remain, as in the
        // shipping-fee test.
        assertEquals("30,500 won", text(pay, R.id.tvPointUse));
        assertEquals("0 won", text(pay, R.id.tvTotal));
        pay.findViewById(R.id.btnPayment).performClick();
        waitUntil(pay::isFinishing);

        assertEquals("9500", AppTestSupport.member(standIn, "hong").getString("my_point"));
        assertEquals("00020", order("EX26120103").getString("req_status_cd"));
    }

    @Test
    public void aCardAppLinkWithoutDataOpensThatApp() throws Exception {
        // The page is built on its own with an empty JSON post, because this test only exercises
        // its WebViewClient.
        KCPPaymentActivity page = Robolectric.buildActivity(KCPPaymentActivity.class, new Intent()
                .putExtra("url", "https://www.service.example/mobile/API.jsp").putExtra("postData", "{}")).setup().get();
        ComponentName card = new ComponentName("com.example.cardapp", "com.example.cardapp.PayActivity");
        // An activity registered with a VIEW filter in the DEFAULT and BROWSABLE categories makes
        // the intent URI resolvable to an installed app in the shadow package manager.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(card);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(card, filter);

        // The intent: URI names a package and an S. string extra. The started intent must keep
        // that package and carry approval as the string extra A123.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView,
                "intent:#Intent;action=android.intent.action.VIEW;package=com.example.cardapp;S.approval=A123;end");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals("com.example.cardapp", opened.getPackage());
        assertEquals("A123", opened.getStringExtra("approval"));
    }

    @Test
    public void tooFewPointsOfferTheChargeScreen() throws Exception {
        UsageActivity usage = usageList(AppTestSupport.myPage("hong", "pass1234"));
        PaymentShippingActivity pay = (PaymentShippingActivity) tap(usage, "EX26120103", R.id.btnPayDeli);
        // hong's 15,000 points fall short of the 32,000 fee, so using all of them leaves 17,000 to
        // pay some other way.
        waitUntil(() -> text(pay, R.id.tvMyPoint).equals("15,000"));
        CheckBox all = pay.findViewById(R.id.chkUseAll);
        all.setChecked(true);
        assertEquals("15,000 won", text(pay, R.id.tvPointUse));
        assertEquals("17,000 won", text(pay, R.id.tvTotal));
        all.setChecked(false);

        ((EditText) pay.findViewById(R.id.etPoint)).setText("20000");
        // Asking for 20,000 points, more than the 15,000 held, is refused with the over_mypoint
        // toast, and the point use is reset to 0 won.
        pay.findViewById(R.id.btnUse).performClick();
        assertEquals(pay.getString(R.string.over_mypoint), ShadowToast.getTextOfLatestToast());
        assertEquals("0 won", text(pay, R.id.tvPointUse));
        pay.findViewById(R.id.btnCharge).performClick();
        // The charge button starts PointChargeActivity for a result, with type set to pay.
        Intent charge = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(PointChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals("pay", charge.getStringExtra("type"));
    }

    @Test
    public void theDeliveryPaymentRowOpensTheShippingPaymentWhileThePurchaseIsAlsoDue() throws Exception {
        // With order_data_pay2 set to Y, the delivery payment row must still lead to the shipping
        // payment screen rather than the purchase payment.
        order("EX26120103").put("order_data_pay2", "Y");
        UsageActivity usage = usageList(AppTestSupport.myPage("hong", "pass1234"));
        Activity detail = tap(usage, "EX26120103", R.id.btnHistory);
        waitUntil(() -> screenText(detail).contains(detail.getString(R.string.delivery_payment_request)));
        detail.findViewById(R.id.rlDeliveryPayment).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaymentShippingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aPurchaseTakesThePointsAndPostsTheRestToThePage() throws Exception {
        Activity page = AppTestSupport.myPage("hong", "pass1234");
        // A list built with ord_type_cd C shows a single row, the order EX26120110, whose Pay Buy
        // button opens the purchase payment.
        UsageActivity usage = Robolectric.buildActivity(UsageActivity.class,
                new Intent(page, UsageActivity.class).putExtra("ord_type_cd", "C")).setup().get();
        waitUntil(() -> usageRows(usage).size() == 1);
        PaymentBuyActivity pay = (PaymentBuyActivity) tap(usage, "EX26120110", R.id.btnPayBuy);
        waitUntil(() -> text(pay, R.id.tvMyPoint).equals("15,000"));
        assertEquals("61000 won", text(pay, R.id.tvBTotal));

        ((CheckBox) pay.findViewById(R.id.chkUseAll)).setChecked(true);
        // 61,000 - 15,000 points = 46,000.
        assertEquals("46,000 won", text(pay, R.id.tvBTotal));
        pay.findViewById(R.id.rlPaymentMethod).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        pay.findViewById(R.id.btnPayment).performClick();
        WebPaymentActivity web = (WebPaymentActivity) startNext(pay);
        assertEquals("https://www.shop-portal.example/mobile/API.jsp", AppTestSupport.PostingWebView.url(web.webView));
        JSONObject data = posted(web.webView);
        // The post carries pay kind B, the remaining 46,000 and the 15,000 points used, for the
        // web page to charge.
        assertEquals("B|EX26120110|PAYPAL|46000|15000", data.getString("pay_gubun") + "|" + data.getString("edi_grp_sno")
                + "|" + data.getString("pay_type") + "|" + data.getString("price") + "|" + data.getString("point_use_amt"));
    }

    @Test
    public void aDiscountCardIsCheckedByItsNumber() throws Exception {
        UsageActivity usage = usageList(AppTestSupport.myPage("hong", "pass1234"));
        PaymentShippingActivity pay = (PaymentShippingActivity) tap(usage, "EX26120103", R.id.btnPayDeli);
        waitUntil(() -> text(pay, R.id.tvMyPoint).equals("15,000"));
        pay.findViewById(R.id.rlDicountCard).performClick();
        // Until the third-party information consent box is ticked, the discount card row only
        // shows a toast and opens nothing.
        assertEquals(pay.getString(R.string.select_agree_thirdparty_info), ShadowToast.getTextOfLatestToast());

        ((CheckBox) pay.findViewById(R.id.chkPersonalInfo)).setChecked(true);
        pay.findViewById(R.id.rlDicountCard).performClick();
        // The request is peeked rather than taken, so startNext can still build the auth screen
        // from it, and it is kept to hand the result back later.
        Intent asked = shadowOf(pay).peekNextStartedActivityForResult().intent;
        PaymentCardAuthActivity auth = (PaymentCardAuthActivity) startNext(pay);
        ((RadioButton) auth.findViewById(R.id.rbIBK)).setChecked(true);
        ((EditText) auth.findViewById(R.id.etCard)).setText("4579720000001234");
        ShadowToast.reset();
        auth.findViewById(R.id.btnAuth).performClick();
        // The card number is checked asynchronously. This first number is refused with fail_auth,
        // and the screen stays open.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(auth.getString(R.string.fail_auth), ShadowToast.getTextOfLatestToast());
        assertTrue(!auth.isFinishing());

        ((EditText) auth.findViewById(R.id.etCard)).setText("9431160000001234");
        auth.findViewById(R.id.btnAuth).performClick();
        waitUntil(auth::isFinishing);
        // Robolectric does not deliver the result by itself, so the auth screen's result code and
        // intent are passed to the payment screen as the answer to the kept request.
        shadowOf(pay).receiveResult(asked, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals(pay.getString(R.string.ibk_card), text(pay, R.id.tvDicountCard));
        assertEquals("3,000 won", text(pay, R.id.tvJehuCard));
        // The accepted card gives 3,000 won off: 32,000 - 3,000 = 29,000.
        assertEquals("29,000 won", text(pay, R.id.tvTotal));
    }

    @Test
    public void aReturnRequestedInTheAppIsPaidWithACouponAndPoints() throws Exception {
        // kim gets 30,000 points and the WELCOME10 promotion as a coupon. The promotion is copied
        // through toString, so putting id on the copy leaves the promotions table unchanged.
        JSONObject kim = AppTestSupport.member(standIn, "kim").put("my_point", "30000");
        kim.getJSONArray("coupons").put(new JSONObject(standIn.store().data.getJSONObject("promotions")
                .getJSONObject("WELCOME10").toString()).put("id", "WELCOME10"));
        UsageActivity usage = usageList(AppTestSupport.myPage("kim", "kim5678"));
        // kim's list starts with three rows; the return requested below adds a fourth.
        assertEquals(3, usageRows(usage).size());

        // Both items of the received application go back, collected by the seller: 10,000 won and 3 x 5,000.
        Activity detail = tap(usage, "EX26120202", R.id.btnHistory);
        // Product rows load after the screen opens; waiting for the second tag makes sure both
        // checkboxes exist before they are ticked.
        waitUntil(() -> detail.findViewById(R.id.llProducts).findViewWithTag("E2022") != null);
        for (String item : new String[]{"E2021", "E2022"}) {
            ((CheckBox) detail.findViewById(R.id.llProducts).findViewWithTag(item)).setChecked(true);
        }
        detail.findViewById(R.id.btnReturn).performClick();
        Activity request = startNext(detail);
        Spinner way = request.findViewById(R.id.spinnerWay);
        waitUntil(() -> way.getAdapter() != null);
        way.setSelection(2, false);
        ((Spinner) request.findViewById(R.id.spinnerProdWay)).setSelection(1, false);
        // setSelection with animation off only posts the spinners' selection callbacks, and idling
        // the main looper runs them before agreeing and submitting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((CheckBox) request.findViewById(R.id.chkAgree)).setChecked(true);
        request.findViewById(R.id.btnReturn).performClick();
        // The confirm dialog is answered with its left button. The request screen then finishes,
        // and the screen it starts carries the new return number in ret_grp_sno.
        AppTestSupport.answerDialog(R.id.left);
        waitUntil(request::isFinishing);
        String number = shadowOf(request).getNextStartedActivity().getStringExtra("ret_grp_sno");
        // Reporting OK for the detail's request makes the list reload, now with four rows.
        shadowOf(usage).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        waitUntil(() -> usageRows(usage).size() == 4);

        // The list's Pay button shows the return's own fee, though the application's detail was the one seen.
        Activity fromList = tap(usage, number, R.id.btnPayRet);
        // 10,000 + 15,000 = 25,000 won, the return's own fees.
        waitUntil(() -> text(fromList, R.id.tvTotal).equals("25000won"));
        assertEquals("( 10000won)( 15000won)", text(fromList, R.id.tvRetEdiDeliFee) + text(fromList, R.id.tvRetFee));

        Activity shown = tap(usage, number, R.id.btnHistory);
        waitUntil(() -> shown.findViewById(R.id.retPay).getVisibility() == android.view.View.VISIBLE);
        shown.findViewById(R.id.retPay).performClick();
        PaymentReturnActivity pay = (PaymentReturnActivity) startNext(shown);
        // kim's 30,000 points exceed the 25,000 fee, so using them all leaves 0 won.
        assertEquals("30,000", text(pay, R.id.tvMyPoint));
        CheckBox all = pay.findViewById(R.id.chkUseAll);
        all.setChecked(true);
        assertEquals("0 won", text(pay, R.id.tvTotal));
        pay.findViewById(R.id.rlSelCoupon).performClick();
        choose("10% off your first shipment");
        // The 10% coupon takes 2,500 off 25,000, and 22,500 then shows as due with no points
        // applied. Ticking all points again spends exactly 22,500.
        waitUntil(() -> text(pay, R.id.tvTotal).equals("22,500 won"));
        all.setChecked(true);
        assertEquals("22,500 won", text(pay, R.id.tvPointUse));
        assertEquals("0 won", text(pay, R.id.tvTotal));
        pay.findViewById(R.id.btnPayment).performClick();
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);

        assertEquals(pay.getString(R.string.complete_payment), ShadowToast.getTextOfLatestToast());
        // 30,000 - 22,500 = 7,500 points remain, and the coupon is used up.
        assertEquals("7500", kim.getString("my_point"));
        assertEquals(0, kim.getJSONArray("coupons").length());
        assertEquals("00033", order(number).getString("req_status_cd"));
        UsageActivity back = (UsageActivity) startNext(pay);
        waitUntil(() -> usageRows(back).size() == 4);
        assertEquals("Return fee paid", usageRows(back).get(usageNumbers(back).indexOf(number)).getReqStatusNm());

        // Its detail's Pay row now opens the paid return, with the fees in dollars at 1,400 won and in won.
        Activity paid = tap(back, number, R.id.btnHistory);
        waitUntil(() -> paid.findViewById(R.id.retPay).getVisibility() == android.view.View.VISIBLE);
        paid.findViewById(R.id.retPay).performClick();
        Activity complete = startNext(paid);
        // 10,000 / 1,400 = 7.142..., shown as $7.14; 15,000 / 1,400 = 10.714..., shown as $10.71.
        assertEquals("$7.14(10000won)$10.71(15000won)", text(complete, R.id.tvRetDeliFeeUsd)
                + text(complete, R.id.tvRetDeliFee) + text(complete, R.id.tvRetFeeUsd) + text(complete, R.id.tvRetFee));
    }

    @Test
    public void aReturnFeeTheServerRefusesIsNotReportedPaid() throws Exception {
        UsageActivity usage = usageList(AppTestSupport.myPage("hong", "pass1234"));
        PaymentReturnActivity pay = (PaymentReturnActivity) tap(usage, "RT26120001", R.id.btnPayRet);
        waitUntil(() -> text(pay, R.id.tvMyPoint).equals("15,000"));
        ((CheckBox) pay.findViewById(R.id.chkUseAll)).setChecked(true);
        assertEquals("0 won", text(pay, R.id.tvTotal));

        // The points were spent elsewhere meanwhile, so the server refuses the payment.
        AppTestSupport.member(standIn, "hong").put("my_point", "5000");
        // Toasts are reset so that the wait below sees only the one this payment raises.
        ShadowToast.reset();
        pay.findViewById(R.id.btnPayment).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);

        // The refusal shows input_error followed by a period, starts no screen, and leaves the
        // return's status where it was.
        assertEquals(pay.getString(R.string.input_error) + ".", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(pay).peekNextStartedActivity());
        assertEquals("00032", order("RT26120001").getString("req_status_cd"));
    }

    @Test
    public void theValidatorComparesPointsAndSeesACoveredAmount() {
        // isGreaterThan is true when the second amount exceeds the first, as with 15,001 over
        // 15,000. It is false for equal amounts. Spaces around the numbers are ignored, so 900
        // does not exceed 15,000.
        assertTrue(PaymentValidator.isGreaterThan("15000", "15001"));
        assertFalse(PaymentValidator.isGreaterThan("15000", "15000"));
        assertFalse(PaymentValidator.isGreaterThan(" 15000", "900 "));
        // isNothingToPay is true for zero and for negative amounts, and false for 1.
        assertTrue(PaymentValidator.isNothingToPay("0"));
        assertTrue(PaymentValidator.isNothingToPay("-500"));
        assertFalse(PaymentValidator.isNothingToPay("1"));
    }
}
