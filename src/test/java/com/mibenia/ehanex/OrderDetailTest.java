/*
 * Robolectric tests for the order detail screen and the screens it starts to edit an order. They
 * cover price and quantity, receiver and address, added and deleted products, requests, tracking,
 * category, photo, auto-pay and the card promotion. detail logs in, opens the usage list and opens
 * one order. From there each edit screen is started by an intent, built through next, filled in
 * and confirmed, and its result is passed back with giveBack. Because next overwrites the shared
 * started[0], a test keeps an outer screen's intent in its own variable before starting an inner
 * screen. Saved edits are checked in standIn's order records through order. The spinner shadows
 * make setSelection notify its listener once, through layout, as on a device.
 */
package com.mibenia.ehanex;

import static com.mibenia.ehanex.AppTestSupport.screenText;
import static com.mibenia.ehanex.AppTestSupport.type;
import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibenia.ehanex.usage.UsageActivity;
import com.mibenia.ehanex.usage.UsageDetailActivity;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Base64;
import java.util.Locale;

/** Jobs 22 to 28: an order's detail, its edits, its products, auto-pay and the card promotion. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OrderDetailTest.LayoutSpinner.class, OrderDetailTest.LayoutSpinner.OfSpinner.class})
public class OrderDetailTest extends StandInTest {
    /**
     * On Android a spinner's setSelection(int) asks for a layout, whose pass tells the listener of a
     * changed selection; Robolectric's shadow also tells the listener at once, a second time.
     */
    @Implements(AbsSpinner.class)
    public static class LayoutSpinner extends ShadowAbsSpinner {
        /**
         * The real AbsSpinner or Spinner instance this shadow belongs to.
         */
        @RealObject
        private AbsSpinner spinner;

        /**
         * Replaces ShadowAbsSpinner's setSelection so the extra immediate listener call does not
         * happen. The listener then hears of the change only from the layout pass.
         */
        @Implementation
        @Override
        protected void setSelection(int position) {
            // The reflector calls AbsSpinner's own setSelection directly, bypassing the shadow, so
            // this override does not call itself.
            reflector(Platform.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface Platform {
            @Direct
            void setSelection(int position);
        }

        /** Spinner has no shadow of its own; named, its objects take this one, also after other tests' spinners. */
        @Implements(Spinner.class)
        public static class OfSpinner extends LayoutSpinner {
        }
    }

    /** The member's order as the stand-in holds it now. */
    private JSONObject order(String ediGrpSno) throws Exception {
        // Orders are scanned in stored order, and the first match is returned.
        JSONArray orders = standIn.store().data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            // A row with a non-empty ret_grp_sno is skipped even when its number matches, so only
            // the row with an empty ret_grp_sno is returned.
            if (order.getString("edi_grp_sno").equals(ediGrpSno) && order.getString("ret_grp_sno").isEmpty()) {
                return order;
            }
        }
        // Failing with the number makes a missing order show up as a test failure naming it.
        throw new AssertionError(ediGrpSno);
    }

    /** Logs in, opens the usage list from my page's footer, selects the order and opens its detail once it has come. */
    private static UsageDetailActivity detail(String userId, String password, String ediGrpSno) throws Exception {
        // Steps must run in this order: my page, then the usage list from its footer, then the
        // order's row, then the history button.
        Activity page = AppTestSupport.myPage(userId, password);
        UsageActivity usage = AppTestSupport.usageList(page);
        // The order's row has to be listed before it can be selected.
        waitUntil(() -> AppTestSupport.usageNumbers(usage).contains(ediGrpSno));
        AppTestSupport.select(usage, ediGrpSno);
        usage.findViewById(R.id.btnHistory).performClick();
        UsageDetailActivity detail = (UsageDetailActivity) AppTestSupport.startNext(usage);
        TextView number = detail.findViewById(R.id.tvOrdNum);
        // The order number is filled in only once the detail has loaded, so this wait marks the
        // screen as ready.
        waitUntil(() -> ediGrpSno.equals(number.getText().toString()));
        return detail;
    }

    /** The screen the activity started (the manifest declares it), created and shown, and the intent that started it. */
    private static Activity next(Activity from, Intent[] started) {
        // Peeking leaves the intent queued, so startNext below still takes the same one.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // resolveActivity returns null for an activity the manifest does not declare, so the
        // assertion fails with the component's name.
        assertNotNull(intent.getComponent() + " declared", from.getPackageManager().resolveActivity(intent, 0));
        // started works as a one-slot out-parameter, because the method already returns the
        // screen.
        started[0] = intent;
        return AppTestSupport.startNext(from);
    }

    /** Hands the screen's result back to the one that started it. */
    private static void giveBack(Activity from, Intent started, Activity screen) {
        // The started intent tells the receiving screen which request this result answers.
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Whether the alert on top shows the message. */
    private static boolean alertShows(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message is a CharSequence, so it is turned into a String before comparing; a missing
        // or hidden alert gives false.
        return alert != null && alert.isShowing() && message.equals(String.valueOf(shadowOf(alert).getMessage()));
    }

    @Test
    public void theDetailShowsTheOrderAPriceChangeAndAutoPay() throws Exception {
        // hong's order EX26120101.
        UsageDetailActivity detail = detail("hong", "pass1234", "EX26120101");
        String shown = screenText(detail);
        // "$ 148.9" is the order total before the price change.
        for (String text : new String[]{"Running shoes", "Rain jacket", "Hong Gildong", "010-1234-5678",
                "12 Sejong-daero, Jung-gu, Seoul 101-1001", "$ 148.9"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }

        ViewGroup products = detail.findViewById(R.id.llProducts);
        Intent[] started = new Intent[1];
        ((View) products.findViewWithTag("Rain jacket")).findViewById(R.id.ivDetail).performClick();
        // productStarted keeps the product screen's intent, because the next call to next
        // overwrites started[0].
        Activity product = next(detail, started);
        Intent productStarted = started[0];
        TextView priceQuantity = product.findViewById(R.id.tvPriceQuantity);
        // Waiting for both the loaded price and the end of any progress dialog means later clicks
        // do not land on a screen that is still loading.
        waitUntil(() -> priceQuantity.getText().toString().startsWith("$ 89")
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        product.findViewById(R.id.llPriceQuantity).performClick();
        Activity editor = next(product, started);
        ((EditText) editor.findViewById(R.id.etMoney)).setText("150");
        // 150 is refused with the over_200_when_modify alert, and the stored price stays 89.00, so
        // nothing was saved.
        editor.findViewById(R.id.btnRight).performClick();
        waitUntil(() -> alertShows(editor.getString(R.string.over_200_when_modify)));
        assertEquals("89.00", order("EX26120101").getJSONArray("list").getJSONObject(1).getString("jehu_price"));

        // The alert is dismissed so the second try starts from an open editor.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) editor.findViewById(R.id.etMoney)).setText("95.5");
        type(editor, R.id.etQuantity, "1");
        editor.findViewById(R.id.btnRight).performClick();
        waitUntil(editor::isFinishing);
        // Price 95.50 times quantity 1 gives a tot_jehu_price of 95.50. Prices are stored with two
        // decimals.
        JSONObject saved = order("EX26120101").getJSONArray("list").getJSONObject(1);
        assertEquals("95.50", saved.getString("jehu_price"));
        assertEquals("1", saved.getString("ord_qty"));
        assertEquals("95.50", saved.getString("tot_jehu_price"));
        // The product screen shows the new values only after the editor's result reaches it.
        giveBack(product, started[0], editor);
        assertEquals("$ 95.5 / 1 pcs", priceQuantity.getText().toString());

        // Going back makes the product screen return its result to the detail. The total moves
        // from 148.9 to 148.9 - 89 + 95.5 = 155.4.
        product.onBackPressed();
        giveBack(detail, productStarted, product);
        waitUntil(() -> screenText(detail).contains("$ 155.4"));
        assertTrue(screenText(detail), screenText(detail).contains("Rain jacket $ 95.5 |"));

        // Auto-pay on, from the member's points, with the member's coupon.
        detail.findViewById(R.id.llAutoPay).performClick();
        // The auto-pay screen: the agreement is ticked and a coupon is picked.
        Activity autoPay = next(detail, started);
        ((CheckBox) autoPay.findViewById(R.id.chkAgree)).setChecked(true);
        autoPay.findViewById(R.id.rlSelCoupon).performClick();
        // The coupon dialog's list is the first child of its content frame.
        ListView coupons = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getChildAt(0);
        // The row view at position 1 is built from the adapter and clicked directly. This picks
        // the coupon saved as use_promotionId1 "SHIP5".
        coupons.getAdapter().getView(1, null, coupons).performClick();
        autoPay.findViewById(R.id.btnRight).performClick();
        waitUntil(autoPay::isFinishing);
        assertEquals("Auto-pay is on.", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", order("EX26120101").getString("auto_pay_req_yn"));
        assertEquals("SHIP5", order("EX26120101").getString("use_promotionId1"));
        // The detail shows auto-pay as "Y" only after the auto-pay screen's result reaches it.
        giveBack(detail, started[0], autoPay);
        TextView autoPayShown = detail.findViewById(R.id.tvAutoPayYn);
        waitUntil(() -> "Y".equals(autoPayShown.getText().toString()));
    }

    @Test
    public void aPriceThatIsNoNumberIsRefusedAndACommaLocaleSavesTheDotPrice() throws Exception {
        UsageDetailActivity detail = detail("hong", "pass1234", "EX26120101");
        Intent[] started = new Intent[1];
        ((View) ((ViewGroup) detail.findViewById(R.id.llProducts)).findViewWithTag("Rain jacket"))
                .findViewById(R.id.ivDetail).performClick();
        // The same route to the rain jacket's price editor as the first test.
        Activity product = next(detail, started);
        TextView priceQuantity = product.findViewById(R.id.tvPriceQuantity);
        waitUntil(() -> priceQuantity.getText().toString().startsWith("$ 89")
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        product.findViewById(R.id.llPriceQuantity).performClick();
        Activity editor = next(product, started);

        // A lone dot passes the field's filter but is no price: refused like an empty one.
        type(editor, R.id.etMoney, ".");
        type(editor, R.id.etQuantity, "1");
        // Earlier toasts are cleared, so the check below sees only this click's toast.
        ShadowToast.reset();
        editor.findViewById(R.id.btnRight).performClick();
        assertEquals(editor.getString(R.string.input_money), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // On a phone set to German the price still goes out with a dot.
        type(editor, R.id.etMoney, "95.5");
        // The German locale writes decimals with a comma. It is set only around the click and
        // restored in finally, so later tests keep their locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            editor.findViewById(R.id.btnRight).performClick();
        } finally {
            Locale.setDefault(before);
        }
        waitUntil(editor::isFinishing);
        // Even under that locale the price is stored as "95.50", with a dot.
        assertEquals("95.50", order("EX26120101").getJSONArray("list").getJSONObject(1).getString("jehu_price"));
    }

    @Test
    public void autoPayIsTurnedOffWhenNoPointsAreLeft() throws Exception {
        // The order starts with auto-pay on while the member has 0 points.
        order("EX26120101").put("auto_pay_req_yn", "Y");
        AppTestSupport.member(standIn, "hong").put("my_point", "0");
        UsageDetailActivity detail = detail("hong", "pass1234", "EX26120101");
        Intent[] started = new Intent[1];
        detail.findViewById(R.id.llAutoPay).performClick();
        Activity autoPay = next(detail, started);
        // With no points the agreement opens unticked, so confirming turns auto-pay off.
        assertFalse(((CheckBox) autoPay.findViewById(R.id.chkAgree)).isChecked());
        autoPay.findViewById(R.id.btnRight).performClick();
        waitUntil(autoPay::isFinishing);
        assertEquals("Auto-pay is off.", ShadowToast.getTextOfLatestToast());
        assertEquals("N", order("EX26120101").getString("auto_pay_req_yn"));
    }

    @Test
    public void theReceiverIsChangedWithAnAddressFromTheSearch() throws Exception {
        // kim's order EX26120203, whose receiver starts as MINJI KIM.
        UsageDetailActivity detail = detail("kim", "kim5678", "EX26120203");
        Intent[] started = new Intent[1];
        detail.findViewById(R.id.rlReceiver).performClick();
        Activity receiver = next(detail, started);
        Intent receiverStarted = started[0];
        assertEquals("MINJI KIM", ((EditText) receiver.findViewById(R.id.etReceiverEng)).getText().toString());
        ((EditText) receiver.findViewById(R.id.etReceiverKor)).setText("Lee Sora");
        ((EditText) receiver.findViewById(R.id.etReceiverEng)).setText("SORA LEE");

        receiver.findViewById(R.id.btnZipcode).performClick();
        Activity search = next(receiver, started);
        // The address page's JavaScript object, registered on its web view under the name
        // "android".
        Object page = shadowOf((WebView) search.findViewById(R.id.webView1)).getJavascriptInterface("android");
        // success is called by reflection with ten strings, as the page's script would call it.
        // The second is the zip code, the fourth the first address line and the fifth the second
        // line, as the stored fields below show.
        page.getClass().getMethod("success", String.class, String.class, String.class, String.class, String.class,
                String.class, String.class, String.class, String.class, String.class)
                .invoke(page, "", "06236", "", "152 Teheran-ro, Gangnam-gu, Seoul", "Apt 1203", "", "", "", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The address search asks for confirmation in an alert; its positive button accepts the
        // address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        giveBack(receiver, started[0], search);
        receiver.findViewById(R.id.btnRight).performClick();
        waitUntil(receiver::isFinishing);
        JSONObject saved = order("EX26120203");
        assertEquals("Lee Sora", saved.getString("rcv_nm_kor"));
        assertEquals("SORA LEE", saved.getString("rcv_nm_eng"));
        assertEquals("06236", saved.getString("rcv_zipcode1"));
        assertEquals("152 Teheran-ro, Gangnam-gu, Seoul", saved.getString("rcv_addr1"));
        assertEquals("Apt 1203", saved.getString("rcv_addr2"));
        // jumin_no1 was not edited on this screen and keeps its stored value.
        assertEquals("P987654321098", saved.getString("jumin_no1"));

        giveBack(detail, receiverStarted, receiver);
        waitUntil(() -> screenText(detail).contains("Lee Sora"));
        assertTrue(screenText(detail).contains("152 Teheran-ro, Gangnam-gu, Seoul Apt 1203"));
    }

    @Test
    public void aProductWithAPhotoIsAddedAndAnotherDeleted() throws Exception {
        UsageDetailActivity detail = detail("kim", "kim5678", "EX26120203");
        Intent[] started = new Intent[1];
        // The order's products come from two shops: the new one's shop is chosen first.
        detail.findViewById(R.id.btnAdd).performClick();
        // The mall list is shown first, because this order's products come from two shops.
        Activity malls = next(detail, started);
        Intent mallsStarted = started[0];
        ((RadioGroup) malls.findViewById(R.id.rgMallUrl)).findViewWithTag("https://www.outdoor.example").performClick();
        malls.findViewById(R.id.btnRight).performClick();
        giveBack(detail, mallsStarted, malls);
        // Once the mall result arrives, the detail starts the product form by itself, and next
        // picks it up.
        Activity form = next(detail, started);
        Intent formStarted = started[0];
        // The form's first input row holds the new product.
        ViewGroup row = (ViewGroup) ((ViewGroup) form.findViewById(R.id.inputLayout)).getChildAt(0);

        row.findViewById(R.id.llCategory).performClick();
        Activity category = next(form, started);
        // Choosing Bags and then Belt is saved as prod_category "33", as asserted below.
        choose(category.findViewById(R.id.spnCategory), "Bags");
        choose(category.findViewById(R.id.spnCategoryItems), "Belt");
        category.findViewById(R.id.btnRight).performClick();
        giveBack(form, started[0], category);

        row.findViewById(R.id.llBrandProductName).performClick();
        Activity name = next(form, started);
        ((EditText) name.findViewById(R.id.etBrand)).setText("Ridgeline");
        ((EditText) name.findViewById(R.id.etProductName)).setText("Hiking belt");
        name.findViewById(R.id.btnRight).performClick();
        giveBack(form, started[0], name);

        row.findViewById(R.id.llPriceQuantity).performClick();
        Activity price = next(form, started);
        ((EditText) price.findViewById(R.id.etMoney)).setText("18");
        type(price, R.id.etQuantity, "2");
        price.findViewById(R.id.btnRight).performClick();
        giveBack(form, started[0], price);

        row.findViewById(R.id.llProductURLImage).performClick();
        Activity photo = next(form, started);
        Intent photoStarted = started[0];
        photo.findViewById(R.id.rbAttach).performClick();
        photo.findViewById(R.id.btnAttach).performClick();
        // The attached photo is taken in blue.
        AppTestSupport.takePhoto(photo, Color.BLUE);
        ImageView image = photo.findViewById(R.id.ivImage);
        waitUntil(() -> image.getDrawable() != null);
        photo.findViewById(R.id.btnRight).performClick();
        giveBack(form, photoStarted, photo);

        form.findViewById(R.id.btnRight).performClick();
        waitUntil(form::isFinishing);
        // The new product is added after the order's two existing ones, as index 2.
        JSONArray products = order("EX26120203").getJSONArray("list");
        assertEquals(3, products.length());
        JSONObject added = products.getJSONObject(2);
        assertEquals("Hiking belt", added.getString("jehu_prod_nm_eng"));
        assertEquals("33", added.getString("prod_category"));
        assertEquals("18.00", added.getString("jehu_price"));
        assertEquals("2", added.getString("ord_qty"));
        assertEquals("https://www.outdoor.example", added.getString("jehu_site_url"));
        // The photo is stored under order_edits.product_images, keyed by the new product's
        // edi_sno.
        byte[] kept = Base64.getDecoder().decode(standIn.store().data.getJSONObject("order_edits")
                .getJSONObject("product_images").getJSONObject(added.getString("edi_sno")).getString("image"));
        int pixel = BitmapFactory.decodeByteArray(kept, 0, kept.length).getPixel(1, 1);
        // The check allows a margin, blue above 240 and red below 16, instead of an exact
        // Color.BLUE.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 240 && Color.red(pixel) < 16);
        giveBack(detail, formStarted, form);
        waitUntil(() -> screenText(detail).contains("Hiking belt"));

        // Deleted, the water bottle leaves the order.
        ((CheckBox) detail.findViewById(R.id.llProducts).findViewWithTag("E2032")).setChecked(true);
        // answerDialog(R.id.left) confirms the delete prompt.
        detail.findViewById(R.id.btnDel).performClick();
        AppTestSupport.answerDialog(R.id.left);
        waitUntil(() -> !screenText(detail).contains("Water bottle"));
        products = order("EX26120203").getJSONArray("list");
        // Two products remain, and the backpack is still shown.
        assertEquals(2, products.length());
        assertTrue(screenText(detail).contains("Trail backpack"));
    }

    /** The position of the spinner's item that shows the text, or -1. */
    private static int positionOf(Spinner spinner, String text) {
        // The adapter is checked on every pass because it may still be null before the list
        // arrives; a null adapter gives -1.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so a null item reads as "null" and never
            // equals ordinary text.
            if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the spinner's item that shows the text, once its list has come. */
    private static void choose(Spinner spinner, String text) throws InterruptedException {
        // A category list arrives later, so the item's text is waited for before it is selected.
        waitUntil(() -> positionOf(spinner, text) >= 0);
        spinner.setSelection(positionOf(spinner, text));
        // Idling runs the layout pass, which notifies the listener once through LayoutSpinner.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRequestsAndAProductsDetailsAreChangedOnTheirScreens() throws Exception {
        // A general (inspected) order shows the center's requests.
        JSONObject stored = order("EX26120101").put("inspection_option", "Y");
        // The order carries no super-safe flag, which the packing way's save must take.
        stored.remove("super_safe_yn");
        // The shoes get trans_gb "3" and an in_ymdh of "20261214093000", which leads to the
        // arrival message checked below.
        stored.getJSONArray("list").getJSONObject(0).put("inspection_option", "Y").put("trans_gb", "3")
                .put("in_ymdh", "20261214093000").put("jehu_prod_img_url", "https://www.parcel-service.example/upload/E1011/a.jpg");
        stored.getJSONArray("list").getJSONObject(1).put("inspection_option", "Y");
        UsageDetailActivity detail = detail("hong", "pass1234", "EX26120101");
        Intent[] started = new Intent[1];
        detail.findViewById(R.id.llInspection).performClick();
        // With inspection_option "Y", the inspection screen opens with Yes ticked.
        assertTrue(((RadioButton) next(detail, started).findViewById(R.id.rbYes)).isChecked());

        // The packing way, out of the packing codes in use.
        detail.findViewById(R.id.rlPackingWay).performClick();
        Activity packing = next(detail, started);
        choose(packing.findViewById(R.id.spnRequest), "Bubble wrap");
        packing.findViewById(R.id.btnRight).performClick();
        waitUntil(packing::isFinishing);
        // Bubble wrap is saved as jehu_prod_deli_note "00002" even though the order carries no
        // super_safe_yn.
        assertEquals("00002", order("EX26120101").getString("jehu_prod_deli_note"));
        giveBack(detail, started[0], packing);
        TextView packingShown = detail.findViewById(R.id.tvPackingWay);
        // The packing row shows the complete_select text once the result is back.
        waitUntil(() -> detail.getString(R.string.complete_select).equals(packingShown.getText().toString()));

        // The shoes came in; the jacket gets its carrier and tracking number.
        ViewGroup products = detail.findViewById(R.id.llProducts);
        ((View) products.findViewWithTag("Running shoes")).findViewById(R.id.ivTrans).performClick();
        // For the shoes, the click shows a message instead of a screen. The date comes from the
        // first eight digits of in_ymdh, so "20261214093000" reads "2026-12-14".
        waitUntil(() -> screenText(detail).contains("Running shoes came in on 2026-12-14."));
        // Closes the arrival message before the jacket is clicked.
        AppTestSupport.answerDialog(R.id.left);
        ((View) products.findViewWithTag("Rain jacket")).findViewById(R.id.ivTrans).performClick();
        // The jacket has no arrival data, so its click opens the tracking screen.
        Activity tracking = next(detail, started);
        choose(tracking.findViewById(R.id.spnCompany), "FedEx");
        ((EditText) tracking.findViewById(R.id.etTrackingNum)).setText("771234560001");
        tracking.findViewById(R.id.btnRight).performClick();
        waitUntil(tracking::isFinishing);
        JSONObject jacket = order("EX26120101").getJSONArray("list").getJSONObject(1);
        assertEquals("FedEx", jacket.getString("global_deli_comp_nm"));
        assertEquals("771234560001", jacket.getString("global_invc_sno"));
        // The detail loads the order again; its progress dialog holds the user until it has.
        UsageDetail shown = UsageManager.getInstance().getUsageDetail();
        giveBack(detail, started[0], tracking);
        waitUntil(() -> UsageManager.getInstance().getUsageDetail() != shown);

        // The shoes' category and item, out of the categories and their items; their photo removed.
        ((View) products.findViewWithTag("Running shoes")).findViewById(R.id.ivDetail).performClick();
        // The shoes' product screen.
        Activity product = next(detail, started);
        product.findViewById(R.id.llCategory).performClick();
        Activity category = next(product, started);
        choose(category.findViewById(R.id.spnCategory), "Bags");
        choose(category.findViewById(R.id.spnCategoryItems), "Belt");
        category.findViewById(R.id.btnRight).performClick();
        waitUntil(category::isFinishing);
        giveBack(product, started[0], category);
        // The product screen shows the category name after the category result reaches it.
        assertEquals("Bags", ((TextView) product.findViewById(R.id.tvCategory)).getText().toString());
        product.findViewById(R.id.llProductURLImage).performClick();
        Activity photo = next(product, started);
        photo.findViewById(R.id.btnAttach).performClick();
        // In the attach dialog, item 2 is chosen, and the prompt that follows is confirmed. This
        // clears the photo, so jehu_prod_img_url becomes empty.
        AppTestSupport.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);
        AppTestSupport.answerDialog(R.id.left);
        waitUntil(photo::isFinishing);
        JSONObject shoes = order("EX26120101").getJSONArray("list").getJSONObject(0);
        assertEquals("33", shoes.getString("prod_category"));
        // Bags and Belt are stored as prod_category "33" and prod_item "3302".
        assertEquals("3302", shoes.getString("prod_item"));
        assertEquals("Bags", shoes.getString("prod_category_nm"));
        assertEquals("", shoes.getString("jehu_prod_img_url"));
    }

    @Test
    public void aProductOfAnOrderFromKoreaShowsItsBrandButNoCategory() throws Exception {
        // With bound_gubun "00002", the product screen hides the category row and shows the brand
        // row.
        order("EX26120101").put("bound_gubun", "00002");
        UsageDetailActivity detail = detail("hong", "pass1234", "EX26120101");
        ((View) ((ViewGroup) detail.findViewById(R.id.llProducts)).findViewWithTag("Running shoes"))
                .findViewById(R.id.ivDetail).performClick();
        Activity product = next(detail, new Intent[1]);
        assertEquals(View.GONE, product.findViewById(R.id.llCategory).getVisibility());
        assertEquals(View.VISIBLE, product.findViewById(R.id.llBrand).getVisibility());
    }

    /** Types the card number into the card screen's four fields and asks for the authentication. */
    private static void authenticate(Activity card, String number) {
        // Splits a sixteen-digit number into four fields of four digits. For example, i = 0 takes
        // characters 0 to 3 and i = 3 takes 12 to 15; a shorter string throws in substring.
        int[] fields = {R.id.etCardNum1, R.id.etCardNum2, R.id.etCardNum3, R.id.etCardNum4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) card.findViewById(fields[i])).setText(number.substring(4 * i, 4 * i + 4));
        }
        card.findViewById(R.id.btnAuth).performClick();
    }

    @Test
    public void theCardPromotionIsRefusedForOneCardTakenWithAnotherAndCancelled() throws Exception {
        // kim's order starts with no promotion, shown as not_auth.
        UsageDetailActivity detail = detail("kim", "kim5678", "EX26120203");
        TextView promotion = detail.findViewById(R.id.tvPromotion);
        assertEquals(detail.getString(R.string.not_auth), promotion.getText().toString());
        Intent[] started = new Intent[1];
        detail.findViewById(R.id.rlPromotion).performClick();
        Activity cards = next(detail, started);
        Intent cardsStarted = started[0];
        // The card list's shinhan entry opens the card screen.
        cards.findViewById(R.id.shinhan).performClick();
        Activity card = next(cards, started);

        // A card whose BIN is not the partner's is refused; the partner's card gets a code.
        authenticate(card, "5105105105105100");
        waitUntil(() -> "This card is not eligible for the promotion.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!card.isFinishing());
        // The second card is accepted and the card screen finishes.
        authenticate(card, "4048251234567890");
        waitUntil(card::isFinishing);
        // Once the card result reaches it, the card list finishes too, and its own result goes
        // back to the detail.
        giveBack(cards, started[0], card);
        assertTrue(cards.isFinishing());
        giveBack(detail, cardsStarted, cards);
        waitUntil(() -> promotion.getText().toString().startsWith(detail.getString(R.string.complete_authvisa)));
        JSONObject saved = order("EX26120203");
        String code = saved.getString("promotion_code");
        // Only the code's first three characters are shown. For example, code "ABC123" shows as
        // complete_authvisa followed by "(ABC***)".
        assertEquals(detail.getString(R.string.complete_authvisa) + "(" + code.substring(0, 3) + "***)", promotion.getText().toString());
        // The order records card_cd "00003", and the detail names the card with shinhan_visa_card.
        assertEquals("00003", saved.getString("card_cd"));
        assertEquals(detail.getString(R.string.shinhan_visa_card), ((TextView) detail.findViewById(R.id.tvCard)).getText().toString());

        // Cancelled, the order has no promotion code again.
        detail.findViewById(R.id.rlPromotion).performClick();
        cards = next(detail, started);
        // Cancelling finishes the card list and clears promotion_code to an empty string.
        cards.findViewById(R.id.btnReqCancel).performClick();
        waitUntil(cards::isFinishing);
        assertEquals("", order("EX26120203").getString("promotion_code"));
        giveBack(detail, started[0], cards);
        // The detail shows not_auth again once the cancel result has come back.
        waitUntil(() -> detail.getString(R.string.not_auth).equals(promotion.getText().toString()));
    }
}
