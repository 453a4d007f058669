/*
 * Robolectric tests that drive the shipping application screens from end to end. Each test logs a
 * member in and walks through the center, service, mall and product screens with helper methods
 * that click, type and pick. It then checks the resulting screens, toasts and the JSON held by the
 * store that standIn exposes. The helpers build on one another: centers() reaches the center
 * screen, choose() advances one radio step, productForm() chains both to reach the product form,
 * and describe() fills one product. The Service singleton carries the form between screens, and
 * the store's orders and drafts arrays are read back after submitting, saving or deleting.
 */
package com.mibenia.ehanex;

import static com.mibenia.ehanex.AppTestSupport.edit;
import static com.mibenia.ehanex.AppTestSupport.pick;
import static com.mibenia.ehanex.AppTestSupport.startNext;
import static com.mibenia.ehanex.AppTestSupport.text;
import static com.mibenia.ehanex.AppTestSupport.type;
import static com.mibenia.ehanex.AppTestSupport.waitForList;
import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.ehanex.amazon.AmazonMainActivity;
import com.mibenia.ehanex.service.ApplicationLoadingActivity;
import com.mibenia.ehanex.service.CenterRequestActivity;
import com.mibenia.ehanex.service.OtherRcvActivity;
import com.mibenia.ehanex.service.ServiceChoiceActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.service.WayChoiceActivity;
import com.mibenia.ehanex.usage.UsageActivity;
import com.mibenia.ehanex.vo.Service;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 13 and 14: apply for shipping, from the Apply tab through the order form to the usage list;
 * save an unfinished form as a draft, list, load and delete drafts.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest extends StandInTest {
    /** Apply tab, New application, the notice agreed: the center screen. */
    private static Activity centers() throws Exception {
        // Logs in through the member page helper. The Apply tab entry opens the application main
        // screen, whose New button leads to the notice that must be agreed before centers are
        // offered.
        Activity page = AppTestSupport.myPage("hong", "pass1234");
        page.findViewById(R.id.rlServiceApplication).performClick();
        Activity main = startNext(page);
        main.findViewById(R.id.btn_new).performClick();
        Activity notice = startNext(main);
        notice.findViewById(R.id.btnAgree).performClick();
        return startNext(notice);
    }

    /** Checks the radio button and taps next: the screen that follows. */
    private static Activity choose(Activity screen, int radio) {
        ((RadioButton) screen.findViewById(radio)).setChecked(true);
        // The radio is set directly rather than clicked, so only its checked state changes before
        // next is tapped; startNext hands back the screen that was started.
        screen.findViewById(R.id.btnRight).performClick();
        return startNext(screen);
    }

    /** Category and item, brand and name, order number, price and quantity of a product. */
    private static void describe(ServiceDetailProdActivity detail, int product, String category, String item,
            String brand, String name, String price, String quantity) throws Exception {
        // Each edit opens one section of the product at the given index. Choosing a category may
        // raise a message dialog, which is closed before the item spinner is used.
        edit(detail, product, R.id.llCategory, editor -> {
            pick(editor, R.id.spnCategory, category);
            answerAnyDialog();
            pick(editor, R.id.spnCategoryItems, item);
        });
        edit(detail, product, R.id.llBrandProductName, editor -> {
            type(editor, R.id.etBrand, brand);
            type(editor, R.id.etProductName, name);
        });
        // Order numbers differ per product: index 0 gives ORD1001 and index 1 gives ORD1002.
        edit(detail, product, R.id.llOrderNum, editor -> type(editor, R.id.etOrderNum, "ORD" + (product + 1001)));
        edit(detail, product, R.id.llPriceQuantity, editor -> {
            type(editor, R.id.etMoney, price);
            type(editor, R.id.etQuantity, quantity);
        });
    }

    /** Closes the message dialogs showing, with their left (OK) button. */
    private static void answerAnyDialog() {
        // Iterates over a copy of the shown dialogs so clicking one cannot alter the list being
        // looped over. Dialogs already closed, or lacking a left button, are skipped.
        for (android.app.Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && dialog.findViewById(R.id.left) != null) {
                dialog.findViewById(R.id.left).performClick();
            }
        }
    }

    /** The form's first steps: the center and service chosen, then the mall, up to the product form. */
    private static ServiceDetailProdActivity productForm(int center, int service, String mall) throws Exception {
        // Two radio steps in a row: the center choice leads to the service screen, whose choice
        // leads to the mall screen.
        Activity mallScreen = choose(choose(centers(), center), service);
        pick(mallScreen, R.id.spnMallUrl, mall);
        mallScreen.findViewById(R.id.btnRight).performClick();
        return (ServiceDetailProdActivity) startNext(mallScreen);
    }

    /** Attaches a photo to the product: the gallery hands back a JPEG file, which the screen shows. */
    private static void attachPhoto(Activity editor) throws Exception {
        ((RadioGroup) editor.findViewById(R.id.rg)).check(R.id.rbAttach);
        // The attach button offers a list dialog; position 1 is the gallery entry, which must
        // start a pick intent.
        editor.findViewById(R.id.btnAttach).performClick();
        AppTestSupport.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40 by 30 JPEG at quality 90 is written to a temporary file so the screen gets
        // decodable image bytes; the file is removed when the JVM exits.
        File photo = File.createTempFile("jacket", ".jpg");
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the file's URI back as a successful pick result, as the gallery would.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView image = editor.findViewById(R.id.ivImage);
        // The image appears only after loading, so the helper waits for a drawable instead of
        // checking at once.
        waitUntil(() -> image.getDrawable() != null);
    }

    /** The usage list's application numbers, page after page. */
    private static List<String> listed(UsageActivity usage) throws Exception {
        ListView list = usage.findViewById(R.id.usageList);
        // More than one row must be present before paging starts, which shows that the first page
        // has arrived.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The footer stays visible while more pages exist. Each tap must grow the row count, and
        // the count is captured first so the wait compares against the list before the tap.
        while (usage.findViewById(R.id.llFooter).getVisibility() == View.VISIBLE) {
            int rows = list.getAdapter().getCount();
            usage.findViewById(R.id.llFooter).performClick();
            waitUntil(() -> list.getAdapter().getCount() > rows);
        }
        return AppTestSupport.usageNumbers(usage);
    }

    /**
     * Two products are entered: the first gets a photo and a tracking number, the second only an
     * image URL, so the submitted order should carry exactly one image.
     */
    @Test
    public void anApplicationWithTwoProductsIsSubmittedAndListed() throws Exception {
        ServiceDetailProdActivity detail = productForm(R.id.rbDeliNJ, R.id.rbGeneral, "https://www.outlet.example");
        describe(detail, 0, "Clothing", "Jacket", "Northpeak", "Rain jacket", "89", "1");
        edit(detail, 0, R.id.llProductURLImage, ApplicationTest::attachPhoto);
        edit(detail, 0, R.id.llTrackingNum, editor -> {
            pick(editor, R.id.spnCompany, "UPS");
            type(editor, R.id.etTrackingNum, "1Z999AA10000000001");
        });
        // Adds a second product row, which describe then fills at index 1.
        detail.findViewById(R.id.btnAdd).performClick();
        describe(detail, 1, "Shoes", "Sneakers", "Stride", "Running shoes", "59.90", "2");
        edit(detail, 1, R.id.llProductURLImage, editor -> type(editor, R.id.etProductURL,
                "https://www.outlet.example/img/sneakers.jpg"));

        detail.findViewById(R.id.btnRight).performClick();
        Activity price = startNext(detail);
        // The total is the sum of price times quantity: 89 × 1 + 59.90 × 2 = 208.80, shown without
        // the trailing zero.
        assertEquals("$ 208.8", text(price, R.id.total_price));
        price.findViewById(R.id.btnRight).performClick();
        Activity packing = startNext(price);
        pick(packing, R.id.spnReqRelease, "Remove the outer box");
        packing.findViewById(R.id.btnRight).performClick();
        Activity autoPay = startNext(packing);
        autoPay.findViewById(R.id.btnRight).performClick();

        Activity receiver = startNext(autoPay);
        ((RadioGroup) receiver.findViewById(R.id.radioRcv)).check(R.id.radioOthers);
        Activity saved = startNext(receiver);
        ListView receivers = saved.findViewById(R.id.listview);
        // Exactly one saved receiver is expected. populateItems lays out the list so that its
        // first row and radio button exist to be tapped.
        waitUntil(() -> receivers.getAdapter() != null && receivers.getAdapter().getCount() == 1);
        shadowOf(receivers).populateItems();
        receivers.getChildAt(0).findViewById(R.id.rb).performClick();
        saved.findViewById(R.id.btnRight).performClick();
        // The saved screen's result is handed back by hand to the receiver screen, matched by an
        // intent for the other-receiver activity, and it fills in the address.
        shadowOf(receiver).receiveResult(new Intent(receiver, OtherRcvActivity.class), shadowOf(saved).getResultCode(),
                shadowOf(saved).getResultIntent());
        assertEquals("45 Haeundae-ro, Haeundae-gu, Busan", text(receiver, R.id.etAddress1));
        // With the customs ID typed and the collect box checked, tapping next may raise a
        // confirmation dialog, which is closed with its OK button.
        type(receiver, R.id.etJumin1, "P123456789012");
        ((CheckBox) receiver.findViewById(R.id.chkCollect)).setChecked(true);
        receiver.findViewById(R.id.btnRight).performClick();
        answerAnyDialog();

        Activity result = startNext(receiver);
        result.findViewById(R.id.btn_complete).performClick();
        waitUntil(result::isFinishing);
        UsageActivity usage = (UsageActivity) startNext(result);
        // The newest order in the store is the one just submitted, and its number must appear
        // somewhere in the fully paged usage list.
        JSONArray orders = standIn.store().data.getJSONArray("orders");
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertTrue(listed(usage).contains(order.getString("edi_grp_sno")));
        assertEquals("hong", order.getString("memId"));
        assertEquals("00001", order.getString("req_status_cd"));
        assertEquals("Hong Gilsun", order.getString("rcv_nm_kor"));
        assertEquals("00001", order.getString("jehu_prod_deli_note"));
        JSONArray products = order.getJSONArray("list");
        assertEquals(2, products.length());
        assertEquals("Rain jacket", products.getJSONObject(0).getString("jehu_prod_nm_eng"));
        assertEquals("1Z999AA10000000001", products.getJSONObject(0).getString("global_invc_sno"));
        assertEquals("3201", products.getJSONObject(1).getString("prod_item"));
        assertEquals("2", products.getJSONObject(1).getString("ord_qty"));
        // The stored photo is Base64. Its first two bytes, 0xFF and 0xD8, are the JPEG start
        // marker, which shows that the JPEG picked from the gallery was uploaded.
        byte[] photo = Base64.getDecoder().decode(order.getJSONObject("images").getJSONObject("file0").getString("bytes"));
        assertEquals(0xFF, photo[0] & 0xFF);
        assertEquals(0xD8, photo[1] & 0xFF);
        assertEquals(1, order.getJSONObject("images").length());
    }

    /**
     * The fast service checks fields one at a time, refuses a tracking number already in use, and
     * computes estimated duty and VAT from a weight.
     */
    @Test
    public void theFastServiceAsksForEachFieldAnUnusedTrackingNumberAndEstimatesTheDuty() throws Exception {
        ServiceDetailProdActivity detail = productForm(R.id.rbDeliCA, R.id.rbTheFast, "https://www.shop.example");
        ShadowToast.reset();
        // Tapping next on an empty form must only toast the missing category and start nothing.
        detail.findViewById(R.id.btnRight).performClick();
        assertEquals(detail.getString(R.string.input_category), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        edit(detail, 0, R.id.llCategory, editor -> {
            pick(editor, R.id.spnCategory, "Summer clothes");
            answerAnyDialog();
            // This category raises two dialogs in turn, and the second carries the fixed service
            // message.
            assertTrue(AppTestSupport.screenText(editor).contains(editor.getString(R.string.msg_fixed_service)));
            answerAnyDialog();
            pick(editor, R.id.spnCategoryItems, "T-shirt");
        });
        edit(detail, 0, R.id.llBrandProductName, editor -> type(editor, R.id.etProductName, "Summer clothes T-shirt"));
        edit(detail, 0, R.id.llPriceQuantity, editor -> {
            type(editor, R.id.etMoney, "30");
            type(editor, R.id.etQuantity, "2");
        });
        detail.findViewById(R.id.btnRight).performClick();

        Activity tracking = startNext(detail);
        pick(tracking, R.id.spnCompany, "UPS");
        type(tracking, R.id.etTrackingNum, "1Z999AA10123456784");
        tracking.findViewById(R.id.btnRight).performClick();
        // The first tracking number is refused as a duplicate. The message is awaited rather than
        // checked at once, and no screen may start.
        waitUntil(() -> AppTestSupport.screenText(tracking).contains(tracking.getString(R.string.msg_dupl_track_num)));
        assertNull(shadowOf(tracking).getNextStartedActivity());
        type(tracking, R.id.etTrackingNum, "1Z999AA10000000077");
        tracking.findViewById(R.id.btnRight).performClick();
        // A fresh number is accepted, which shows as the next screen being started.
        waitUntil(() -> shadowOf(tracking).peekNextStartedActivity() != null);

        Activity price = startNext(tracking);
        price.findViewById(R.id.btnCalculate).performClick();
        // Calculating without an estimated weight only toasts a request for it.
        assertEquals(price.getString(R.string.input_estimated_weight), ShadowToast.getTextOfLatestToast());
        type(price, R.id.etWeight, "1");
        price.findViewById(R.id.btnCalculate).performClick();
        // $60 at 1,350 won: duty 8% of 81,000 won, VAT 10% of the goods and the duty.
        waitUntil(() -> text(price, R.id.estimated_duty_surtax_value).length() > 0);
        // 81,000 × 0.08 = 6,480; (81,000 + 6,480) × 0.10 = 8,748; 6,480 + 8,748 = 15,228.
        assertEquals("6,480 KRW", text(price, R.id.tvDutyValue));
        assertEquals("8,748 KRW", text(price, R.id.tvSurtaxValue));
        assertEquals("15,228 KRW", text(price, R.id.estimated_duty_surtax_value));
    }

    /**
     * Choosing this category item fills the quantity with 1 and disables the field, and the shared
     * Service singleton must hold the same value.
     */
    @Test
    public void aCategoryLimitedToOneLocksTheQuantityAtOne() throws Exception {
        ServiceDetailProdActivity detail = productForm(R.id.rbDeliNJ, R.id.rbGeneral, "https://www.outlet.example");
        edit(detail, 0, R.id.llCategory, editor -> {
            pick(editor, R.id.spnCategory, "Mobile phones");
            answerAnyDialog();
            pick(editor, R.id.spnCategoryItems, "Smartphone");
        });
        edit(detail, 0, R.id.llPriceQuantity, editor -> {
            assertEquals("1", text(editor, R.id.etQuantity));
            assertFalse(editor.findViewById(R.id.etQuantity).isEnabled());
            type(editor, R.id.etMoney, "120");
        });
        assertEquals("1", Service.getInstance().getProd(0).getOrdQty());
    }

    @Test
    public void theChinaCenterAsksForTheWayOfShipping() throws Exception {
        // This center leads to a way-of-shipping screen, and tapping next without choosing a way
        // toasts an error.
        Activity way = choose(centers(), R.id.rbDeliCH);
        assertEquals(WayChoiceActivity.class, way.getClass());
        ShadowToast.reset();
        way.findViewById(R.id.btnRight).performClick();
        assertEquals(way.getString(R.string.err_input_way), ShadowToast.getTextOfLatestToast());

        Activity service = choose(way, R.id.rbShip);
        // Choosing ship records vehicle S on the shared Service, and the service screen's title is
        // numbered 3.
        assertEquals("S", Service.getInstance().getVehicle());
        assertEquals("3." + service.getString(R.string.select_service), text(service, R.id.tvTitle));
    }

    @Test
    public void theShopsOrderPageFillsTheProducts() throws Exception {
        // With this mall, the go button opens the shop's page in a WebView, whose bridge returns
        // the order.
        ServiceDetailProdActivity detail = productForm(R.id.rbDeliNJ, R.id.rbGeneral, "https://www.amazon.com");
        detail.findViewById(R.id.btnGo).performClick();
        Intent shop = shadowOf(detail).peekNextStartedActivity();
        Activity amazon = startNext(detail);
        WebView page = amazon.findViewById(R.id.webView);
        // The page must load the order-details address; onPageFinished is invoked by hand because
        // no real page loads.
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("https://www.amazon.com/gp/your-account/order-details", url);
        // The order page has loaded; its script answers the order button through the page's bridge.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // Tapping the order button and then calling getOrder on the bridge registered as Android
        // simulates the page script replying with the order as JSON.
        amazon.findViewById(R.id.btnAmazonOrder).performClick();
        ((AmazonMainActivity.JsBridge) shadowOf(page).getJavascriptInterface("Android")).getOrder("{prod_order_no:"
                + "'112-7654321-1234567',prod:[{name:' Trail backpack ',quantity:'Qty: 1',price:'$45.00',image:"
                + "'https://www.amazon.com/img/backpack.jpg'},{name:'Water bottle',quantity:'Qty: 2',price:'$12.50'}]}");
        // Receiving the order finishes the shop screen, and its result is then delivered to the
        // product form through the intent that started the shop screen.
        assertTrue(amazon.isFinishing());
        shadowOf(detail).receiveResult(shop, shadowOf(amazon).getResultCode(), shadowOf(amazon).getResultIntent());

        // Both products are added. The name is trimmed and shown after an empty brand, and the
        // order number loses its dashes. The price loses its dollar sign, so $12.50 becomes 12.50.
        // Both products share the one order number.
        assertEquals(2, Service.getInstance().getArrProd().size());
        View first = ((LinearLayout) detail.findViewById(R.id.inputLayout)).getChildAt(0);
        assertEquals(" / Trail backpack", ((TextView) first.findViewById(R.id.tvBrandProductName)).getText().toString());
        assertEquals("11276543211234567", ((TextView) first.findViewById(R.id.tvOrderNum)).getText().toString());
        assertEquals("12.50", Service.getInstance().getProd(1).getJehuPrice());
        assertEquals("11276543211234567", Service.getInstance().getProd(1).getJehuOrdSno());
    }

    /** The drafts screen's rows once laid out: their texts. */
    private static List<String> draftRows(ApplicationLoadingActivity loading) {
        RecyclerView rows = loading.findViewById(R.id.recycler_view);
        // Idles the main looper for 100 ms so the RecyclerView binds and lays out its rows before
        // they are read; only laid-out rows are returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvTempApplicationNo)).getText().toString());
        }
        return texts;
    }

    /** Continue a saved application: the drafts screen with the member's drafts. */
    private static ApplicationLoadingActivity drafts(Activity main) throws Exception {
        // The drafts screen is awaited rather than expected at once after the import button is
        // tapped.
        main.findViewById(R.id.btn_import).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return (ApplicationLoadingActivity) startNext(main);
    }

    private JSONArray storedDrafts() throws Exception {
        return standIn.store().data.getJSONArray("drafts");
    }

    /**
     * Saving an unfinished form stores it as a draft with its photo. Loading restores the mall and
     * the product, and deleting removes only this member's draft, leaving another member's draft
     * in place.
     */
    @Test
    public void aDraftIsSavedListedLoadedAndDeleted() throws Exception {
        ServiceDetailProdActivity detail = productForm(R.id.rbDeliNJ, R.id.rbGeneral, "https://www.outlet.example");
        describe(detail, 0, "Clothing", "Jacket", "Northpeak", "Rain jacket", "89", "1");
        edit(detail, 0, R.id.llProductURLImage, ApplicationTest::attachPhoto);
        // Saving asks through a dialog, which is closed with OK; the form then finishes.
        detail.findViewById(R.id.btn_save).performClick();
        answerAnyDialog();
        waitUntil(detail::isFinishing);
        // The newest stored draft is the one just saved. Its number appears in the toast, and it
        // keeps the photo bytes.
        JSONObject saved = storedDrafts().getJSONObject(storedDrafts().length() - 1);
        String number = saved.getString("edi_grp_sno");
        assertEquals("Your application has been saved as " + number + ".", ShadowToast.getTextOfLatestToast());
        assertEquals("hong", saved.getString("memId"));
        assertTrue(saved.getJSONObject("images").getJSONObject("file0").getString("bytes").length() > 0);

        Activity main = startNext(detail);
        ApplicationLoadingActivity loading = drafts(main);
        List<String> rows = draftRows(loading);
        assertEquals(1, rows.size());
        // The row text begins with the draft number, and the row must be selected before load is
        // tapped.
        assertTrue(rows.get(0).startsWith(number));
        ((RecyclerView) loading.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        loading.findViewById(R.id.btn_load).performClick();
        waitUntil(loading::isFinishing);

        Activity mall = startNext(loading);
        // Loading resumes at the mall screen, whose spinner list is awaited before its selection
        // is compared.
        waitForList(mall, R.id.spnMallUrl);
        assertEquals("https://www.outlet.example", ((Spinner) mall.findViewById(R.id.spnMallUrl)).getSelectedItem());
        mall.findViewById(R.id.btnRight).performClick();
        ServiceDetailProdActivity form = (ServiceDetailProdActivity) startNext(mall);
        // The loaded draft restores shipping type 00003, and its photo now appears as a URL under
        // the draft's number instead of as local bytes.
        assertEquals("00003", Service.getInstance().getBound_gubun());
        View product = ((LinearLayout) form.findViewById(R.id.inputLayout)).getChildAt(0);
        assertEquals("Clothing", ((TextView) product.findViewById(R.id.tvCategory)).getText().toString());
        assertEquals("Northpeak / Rain jacket", ((TextView) product.findViewById(R.id.tvBrandProductName)).getText().toString());
        assertEquals("https://www.forwarding.example/draft/" + number + "/file0",
                ((TextView) product.findViewById(R.id.tvProductURLImage)).getText().toString());

        // The drafts screen is opened again from the same main screen, this time to delete the
        // selected draft once its confirmation dialog is closed.
        loading = drafts(main);
        ((RecyclerView) loading.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        loading.findViewById(R.id.btn_delete).performClick();
        answerAnyDialog();
        ApplicationLoadingActivity list = loading;
        // The count label is awaited until it starts with 0, and the store then keeps only the
        // draft that belongs to a different member.
        waitUntil(() -> text(list, R.id.tv_num).startsWith("0 "));
        assertEquals(1, storedDrafts().length());
        assertEquals("kim", storedDrafts().getJSONObject(0).getString("memId"));
    }

    @Test
    public void aDraftDeletedMeanwhileIsNotLoaded() throws Exception {
        Activity page = AppTestSupport.myPage("hong", "pass1234");
        // A draft is put straight into the store before the drafts screen opens, so it is listed
        // like any saved one.
        storedDrafts().put(new JSONObject().put("memId", "hong").put("edi_grp_sno", "EX26121102").put("bound_gubun", "00001")
                .put("in_ymdh", "2026-12-11 10:00:00").put("upd_ymdh", "2026-12-11 10:05:00").put("list", new JSONArray())
                .put("images", new JSONObject()));
        page.findViewById(R.id.rlServiceApplication).performClick();
        ApplicationLoadingActivity loading = drafts(startNext(page));
        assertEquals(1, draftRows(loading).size());
        // Removing it after it is listed makes the load meet a draft that no longer exists.
        storedDrafts().remove(storedDrafts().length() - 1);
        ((RecyclerView) loading.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        ShadowToast.reset();
        // The load fails with a toast naming the draft number, the list reloads empty, and no
        // screen starts.
        loading.findViewById(R.id.btn_load).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The saved application EX26121102 no longer exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, draftRows(loading).size());
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void aDeviceWritingDecimalsWithACommaGetsThroughThePrices() throws Exception {
        // The default locale is switched to one that writes decimals with a comma, and it is
        // restored in finally so later tests keep the old one.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ServiceDetailProdActivity detail = productForm(R.id.rbDeliNJ, R.id.rbGeneral, "https://www.outlet.example");
            describe(detail, 0, "Clothing", "Jacket", "Northpeak", "Rain jacket", "89.5", "1");
            edit(detail, 0, R.id.llProductURLImage, editor -> type(editor, R.id.etProductURL,
                    "https://www.outlet.example/img/jacket.jpg"));
            // The price typed as 89.5 is kept with a point and two decimals whatever the locale.
            assertEquals("89.50", Service.getInstance().getProd(0).getJehuPrice());
            detail.findViewById(R.id.btnRight).performClick();
            Activity price = startNext(detail);
            type(price, R.id.etTax, "5");
            price.findViewById(R.id.btnRight).performClick();
            // Adding a tax of 5 gives 89.50 × 1 + 5 = 94.50, again with a point, and the flow then
            // reaches the center request screen.
            assertEquals("94.50", Service.getInstance().getTotPrice());
            assertEquals(CenterRequestActivity.class, startNext(price).getClass());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aSwapFromCaliforniaToNewJerseyGoesOnWithTheOrder() throws Exception {
        // The same center screen is reused. After going on to the California fast service,
        // choosing New Jersey goes straight to the service screen with shipping type 00003 and
        // inspection option N.
        Activity centers = centers();
        choose(choose(centers, R.id.rbDeliCA), R.id.rbTheFast);
        Activity service = choose(centers, R.id.rbDeliNJ);
        assertEquals(ServiceChoiceActivity.class, service.getClass());
        assertEquals("00003", Service.getInstance().getBound_gubun());
        assertEquals("N", Service.getInstance().getInspection_option());
    }

    @Test
    public void aConfirmedChangeToTheChinaCenterAsksForTheWayOfShipping() throws Exception {
        Activity centers = centers();
        choose(choose(centers, R.id.rbDeliNJ), R.id.rbGeneral);
        ((RadioButton) centers.findViewById(R.id.rbDeliCH)).setChecked(true);
        centers.findViewById(R.id.btnRight).performClick();
        ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so work posted by the button runs before the next screen is read;
        // the new shipping type is 00012.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WayChoiceActivity.class, startNext(centers).getClass());
        assertEquals("00012", Service.getInstance().getBound_gubun());
    }
}
