/*
 * Opens screens directly by class, including ones nothing else in the app starts, and checks that
 * each builds, stays open and raises no toast. It also walks the one-page application form, the
 * older settings and payment screens, the card promotion checks and the older address search
 * against the data standIn serves. Many of these screens read state left by earlier screens rather
 * than their intent. loadDraftAndOrder and hold prepare that state by driving the app itself: they
 * load a saved application into the form and open an order's detail screen until UsageManager
 * holds it. open() builds any activity from name/value extras and first asserts that the manifest
 * declares it. OrderUtil.debugBuild is a static switch that one test sets and tearDown resets
 * after every test.
 */
package com.mibenia.ehanex;

import static com.mibenia.ehanex.AppTestSupport.edit;
import static com.mibenia.ehanex.AppTestSupport.handBack;
import static com.mibenia.ehanex.AppTestSupport.pick;
import static com.mibenia.ehanex.AppTestSupport.type;
import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.ehanex.mainnews.MainNewsActivity;
import com.mibenia.ehanex.mypage.MyPageActivity;
import com.mibenia.ehanex.mypage.SettingActivity;
import com.mibenia.ehanex.payment.PaymentNopassbookActivity;
import com.mibenia.ehanex.payment.PaymentRequestActivity;
import com.mibenia.ehanex.payment.WebPaymentActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.productdetail.ProductAddressActivity;
import com.mibenia.ehanex.productdetail.ProductColorActivity;
import com.mibenia.ehanex.productdetail.ProductImageActivity;
import com.mibenia.ehanex.productdetail.ProductInsuranceActivity;
import com.mibenia.ehanex.productdetail.ProductMoneyActivity;
import com.mibenia.ehanex.productdetail.ProductPhoneActivity;
import com.mibenia.ehanex.productdetail.ProductPromotionActivity;
import com.mibenia.ehanex.productdetail.ProductQuantityActivity;
import com.mibenia.ehanex.productdetail.ProductSizeActivity;
import com.mibenia.ehanex.productdetail.ProductUrlActivity;
import com.mibenia.ehanex.productdetail.ex.ProductBrandActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductColorActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductDiscountActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductImageActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductInspectionActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductInsuranceActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductMoneyActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductNameActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductPromotionActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductQuantityActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductReqInsuranceActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductShippingActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductSizeActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductTaxActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductUrlActivityEx;
import com.mibenia.ehanex.service.ApplicationMenuActivity;
import com.mibenia.ehanex.service.KeepFindZipcodeActivity;
import com.mibenia.ehanex.service.OrderPriceActivity;
import com.mibenia.ehanex.service.ServiceMainActivity;
import com.mibenia.ehanex.shopping.MainShopping;
import com.mibenia.ehanex.usage.UsageActivity;
import com.mibenia.ehanex.usage.UsageDetailActivity;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.visa.AuthHanaVisaActivity;
import com.mibenia.ehanex.visa.AuthSHVisaActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The screens that nothing in the app starts (older versions and test screens), and the news and shopping tabs. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends StandInTest {
    /**
     * Application context used to build intents, resolve them against the manifest, read assets
     * and read PrefManager values.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // debugBuild is static and outlives a test, so it is put back after each one to keep the
        // debug path from carrying into later tests.
        OrderUtil.debugBuild = false;
    }

    /** The screen of that class started with the extras (name, value pairs), once shown. */
    private Activity open(Class<? extends Activity> screen, Object... extras) {
        // Extras alternate name then value. An Integer or Boolean is unboxed so getIntExtra and
        // getBooleanExtra find it, and anything else is cast to String, so another type throws
        // ClassCastException. An odd-length list throws ArrayIndexOutOfBoundsException at extras[i
        // + 1].
        Intent intent = new Intent(context, screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) (Boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // resolveActivity gives null for a class the manifest lacks, and that fails here with a
        // message naming the class.
        assertNotNull(screen.getName() + " in the manifest", context.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Kim's saved application loaded into the order form (the product editors edit its first
     * product), and kim's received order EX26120202 held as its detail screen holds it (the order's
     * edit screens edit it).
     */
    private void loadDraftAndOrder() throws Exception {
        // Goes from the my page through the service tab to the import button, takes the first
        // saved application in the list and loads it, then waits for the list screen to finish.
        Activity page = AppTestSupport.myPage("kim", "kim5678");
        page.findViewById(R.id.rlServiceApplication).performClick();
        Activity main = AppTestSupport.startNext(page);
        main.findViewById(R.id.btn_import).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity drafts = AppTestSupport.startNext(main);
        RecyclerView rows = drafts.findViewById(R.id.recycler_view);
        // Idling lays out the RecyclerView so that child 0 exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).performClick();
        drafts.findViewById(R.id.btn_load).performClick();
        waitUntil(drafts::isFinishing);
        // Before the detail screen reads the order, it is marked fully editable and its first
        // product is given a URL, so the order's edit screens open with values to show.
        order("EX26120202").put("modify_status_all", "Y").getJSONArray("list").getJSONObject(0)
                .put("jehu_prod_url", "https://www.shop.example/item/E2021");
        hold("EX26120202");
    }

    /**
     * Linear search of the stored orders by edi_grp_sno; an unknown number fails the test with an
     * AssertionError that carries the number.
     */
    private JSONObject order(String number) throws Exception {
        JSONArray orders = standIn.store().data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("edi_grp_sno").equals(number)) {
                return orders.getJSONObject(i);
            }
        }
        throw new AssertionError(number);
    }

    /** The order's detail screen, once it holds the order for the screens that edit or pay it. */
    private void hold(String number) throws Exception {
        JSONObject order = order(number);
        // Opens the detail screen with the extras it reads, taking bound_gubun and the request
        // status from the stored order, and leaves invc_sno and work_gbn empty.
        open(UsageDetailActivity.class, "edi_grp_sno", number, "bound_gubun", order.getString("bound_gubun"),
                "ord_type_cd", "B", "getReqStatusCd", order.getString("req_status_cd"), "invc_sno", "", "work_gbn", "");
        // The detail arrives asynchronously and is cached in UsageManager under the number; the
        // screens opened afterwards read it from there, so they must wait for it.
        waitUntil(() -> UsageManager.getInstance().getUsageDetail(number) != null);
    }

    @Test
    public void eachScreenThatNothingStartsOpens() throws Exception {
        // The product editors and payment screens below need the loaded application and the held
        // order.
        loadDraftAndOrder();
        // Each row is a screen class followed by its extras in pairs; "index" 0 points the product
        // editors at the first product of the loaded application.
        Object[][] screens = {
                {OrderPriceActivity.class},
                {KeepFindZipcodeActivity.class},
                {MyPageActivity.class},
                {SettingActivity.class},
                {com.mibenia.ehanex.mypage.TestActivity.class},
                {PaymentRequestActivity.class},
                {PaymentNopassbookActivity.class},
                {ProductAddressActivity.class},
                {ProductPhoneActivity.class},
                {AuthHanaVisaActivity.class, "bound_gubun", "00001", "inspection_option", "N", "req_status_cd", "00005"},
                {AuthSHVisaActivity.class, "bound_gubun", "00001", "inspection_option", "N", "req_status_cd", "00005"},
                {TestActivity.class},
                {TestWebviewActivity.class},
                {ProductColorActivity.class, "index", 0},
                {ProductImageActivity.class, "index", 0},
                {ProductInsuranceActivity.class, "auto_sign", "N"},
                {ProductMoneyActivity.class, "index", 0},
                {ProductPromotionActivity.class},
                {ProductQuantityActivity.class, "index", 0},
                {ProductSizeActivity.class, "index", 0},
                {ProductUrlActivity.class, "index", 0},
                {ProductBrandActivityEx.class, "index", 0},
                {ProductColorActivityEx.class, "index", 0},
                {ProductDiscountActivityEx.class, "total_money", "6400"},
                {ProductImageActivityEx.class, "index", 0},
                {ProductInspectionActivityEx.class},
                {ProductInsuranceActivityEx.class},
                {ProductMoneyActivityEx.class, "index", 0},
                {ProductNameActivityEx.class, "index", 0},
                {ProductPromotionActivityEx.class},
                {ProductQuantityActivityEx.class, "index", 0},
                {ProductReqInsuranceActivityEx.class},
                {ProductShippingActivityEx.class},
                {ProductSizeActivityEx.class, "index", 0},
                {ProductTaxActivityEx.class},
                {ProductUrlActivityEx.class, "index", 0},
                {ServiceMainActivity.class, "from_shopping", true, "ord_type_cd", "B"}, // starts a new application
                {ApplicationMenuActivity.class},
        };
        for (Object[] screen : screens) {
            // Resetting per screen keeps a toast from an earlier screen from being blamed on this
            // one.
            ShadowToast.reset();
            // The class sits in slot 0, and copyOfRange passes the remaining name/value pairs on
            // to open().
            Activity shown = open((Class<? extends Activity>) screen[0], Arrays.copyOfRange(screen, 1, screen.length));
            String name = shown.getClass().getSimpleName();
            // Waits until no ProgressDialog is showing, so screens that load data have had their
            // reply before the checks run.
            waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            assertFalse(name + " stays", shown.isFinishing());
            // The content frame has children once the screen has set its layout.
            assertTrue(name + " shows its layout", ((ViewGroup) shown.findViewById(android.R.id.content)).getChildCount() > 0);
            assertNull(name + " has no complaint", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theNewsShoppingAndTestWebScreensLoadTheirPages() throws Exception {
        WebView test = open(TestWebviewActivity.class).findViewById(R.id.webView);
        // The test web screen loads a page bundled in the assets, and opening that asset on the
        // next line throws if it is missing.
        assertEquals("file:///android_asset/appTest.html", shadowOf(test).getLastLoadedUrl());
        context.getAssets().open("appTest.html").close();
        WebView news = open(MainNewsActivity.class).findViewById(R.id.webView);
        assertEquals("https://www.parcel-portal.example/mobile/news/MO_NewsList.jsp", shadowOf(news).getLastLoadedUrl());
        // Indexed by URL_TYPE minus one: type 1 loads the shopping main page, and types 2 to 4
        // load the cart, order and cancel lists, the same types the my page shortcuts send.
        String[] pages = {"main.jsp", "cart/MO_CartList.jsp", "order/MO_OrderList.jsp", "order/MO_CancelList.jsp"};
        for (int type = 1; type <= 4; type++) {
            WebView shop = open(MainShopping.class, "URL_TYPE", type).findViewById(R.id.webView);
            assertEquals("https://www.shop-portal.example/mobile/" + pages[type - 1], shadowOf(shop).getLastLoadedUrl());
        }
        // With type 5 the screen loads the SHOP_ID extra exactly as it is given.
        WebView shop = open(MainShopping.class, "URL_TYPE", 5, "SHOP_ID", "https://www.shop-portal.example/shop/77")
                .findViewById(R.id.webView);
        assertEquals("https://www.shop-portal.example/shop/77", shadowOf(shop).getLastLoadedUrl());
    }

    /** Taps the row: the screen it opened. */
    private static Activity row(Activity screen, int id) {
        // Taps the view and returns the screen that the tap started, built by
        // AppTestSupport.startNext.
        screen.findViewById(id).performClick();
        return AppTestSupport.startNext(screen);
    }

    /** Checks the radio button and taps next. */
    private static void choose(Activity screen, int radio) {
        ((RadioButton) screen.findViewById(radio)).setChecked(true);
        // Tapping next is what keeps the checked choice and leaves the step.
        screen.findViewById(R.id.btnRight).performClick();
    }

    @Test
    public void theOnePageFormSubmitsAnApplicationThatTheUsageListShows() throws Exception {
        // Logs in first, so the form has a member whose application and address it can use.
        AppTestSupport.myPage("kim", "kim5678");
        // As a debug build does, the form asks which card promotions run: none now, so it hides the row.
        OrderUtil.debugBuild = true;
        // With both promotion flags at "N", the wait below ends only once the server's reply has
        // hidden the promotion row.
        standIn.store().data.getJSONObject("visa_promotions").put("visa_card_use_yn", "N").put("hana_visa_card_use_yn", "N");
        Activity types = open(ServiceMainActivity.class);
        ApplicationMenuActivity form = (ApplicationMenuActivity) row(types, R.id.btnDelivery);
        waitUntil(() -> form.findViewById(R.id.llPromotion).getVisibility() == View.GONE);
        Activity notice = row(form, R.id.llNotice);
        notice.findViewById(R.id.btnAgree).performClick();
        // Once the finished notice is handed back to the form, its status row must read the agree
        // string.
        notice.finish();
        handBack(form, notice);
        assertEquals(form.getString(R.string.agree), ((TextView) form.findViewById(R.id.tvNoticeStatus)).getText().toString());
        // Each row's screen keeps its choice in the application and goes on to the next step; the user comes back.
        choose(row(form, R.id.llCenter), R.id.rbDeliNJ);
        choose(row(form, R.id.llService), R.id.rbGeneral);
        Activity mall = row(form, R.id.llUrl);
        pick(mall, R.id.spnMallUrl, "https://www.outlet.example");
        mall.findViewById(R.id.btnRight).performClick();
        Activity products = row(form, R.id.llProdInfo);
        // edit opens the given row's editor for product 0 and runs the lambda on that editor.
        edit(products, 0, R.id.llCategory, editor -> {
            pick(editor, R.id.spnCategory, "Clothing");
            pick(editor, R.id.spnCategoryItems, "Jacket");
        });
        edit(products, 0, R.id.llBrandProductName, editor -> {
            type(editor, R.id.etBrand, "Northpeak");
            type(editor, R.id.etProductName, "Rain jacket");
        });
        edit(products, 0, R.id.llPriceQuantity, editor -> {
            type(editor, R.id.etMoney, "35");
            // A price of 35 times a quantity of 2 gives the tot_price of "70.00" checked after
            // submitting.
            type(editor, R.id.etQuantity, "2");
        });
        Activity packing = row(form, R.id.llCenterReq);
        pick(packing, R.id.spnReqRelease, "Remove the outer box");
        packing.findViewById(R.id.btnRight).performClick();
        Activity receiver = row(form, R.id.llRcv);
        ((RadioGroup) receiver.findViewById(R.id.radioRcv)).check(R.id.radioMine);
        // Choosing the member's own address fills the address fields asynchronously, so the wait
        // comes before the ID number is typed.
        waitUntil(() -> ((TextView) receiver.findViewById(R.id.etAddress1)).getText().length() > 0);
        type(receiver, R.id.etJumin1, "P123456789012");
        ((CheckBox) receiver.findViewById(R.id.chkCollect)).setChecked(true);
        receiver.findViewById(R.id.btnRight).performClick();

        // Completing the form submits the application, finishes the form and starts the usage
        // list.
        form.findViewById(R.id.btnComplete).performClick();
        waitUntil(form::isFinishing);
        UsageActivity usage = (UsageActivity) AppTestSupport.startNext(form);
        JSONArray orders = standIn.store().data.getJSONArray("orders");
        // The new application is appended to the stored orders, so it is the last entry.
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("kim", order.getString("memId"));
        assertEquals("00003", order.getString("bound_gubun"));
        assertEquals("70.00", order.getString("tot_price"));
        assertEquals("Rain jacket", order.getJSONArray("list").getJSONObject(0).getString("jehu_prod_nm_eng"));
        // The usage list must come to show the new order's number.
        waitUntil(() -> AppTestSupport.usageNumbers(usage).contains(order.optString("edi_grp_sno")));
    }

    @Test
    public void theOldSettingsScreenSavesTheAlarmFlagsAndLogsOut() throws Exception {
        AppTestSupport.myPage("hong", "pass1234");
        // The controller is kept so the test can pause and resume the screen itself.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        waitUntil(() -> settings.findViewById(R.id.ivAlarmInquiry).isSelected());
        assertFalse(settings.findViewById(R.id.ivAlarmShopping).isSelected());
        // Taps rlAlarm, then toggles the shopping and notice switches.
        settings.findViewById(R.id.rlAlarm).performClick();
        settings.findViewById(R.id.ivAlarmShopping).performClick();
        settings.findViewById(R.id.ivAlarmNotice).performClick();
        // Pausing the screen is the step after which the stored record must show flag3 as "Y",
        // with flag1 "Y" and flag4 "N".
        controller.pause();
        JSONObject hong = AppTestSupport.member(standIn, "hong");
        waitUntil(() -> "Y".equals(hong.optJSONObject("alarm").optString("flag3")));
        assertEquals("Y", hong.getJSONObject("alarm").getString("flag1"));
        assertEquals("N", hong.getJSONObject("alarm").getString("flag4"));

        // Resumed again before logout, so the tap and its confirm dialog run on a screen in the
        // foreground.
        controller.resume();
        settings.findViewById(R.id.rlLogout).performClick();
        // The confirm dialog's left button confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        assertEquals("", PrefManager.getInstance().getUserId(context));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOldPaymentScreensPostThePageAndReportABankTransferOnce() throws Exception {
        AppTestSupport.myPage("hong", "pass1234");
        // Holds the order so the payment screens find its detail in UsageManager.
        hold("EX26120103");
        Activity methods = open(PaymentRequestActivity.class);
        StringBuilder amounts = new StringBuilder();
        // Joins the five amounts with '|' so a single assert compares them all: 30000 shipping
        // plus 2000 packing plus 0 other gives the 32000 total.
        for (int id : new int[] {R.id.tvDShipping, R.id.tvDPacking, R.id.tvDOther, R.id.tvDQtHeight, R.id.tvDTotal}) {
            amounts.append(((TextView) methods.findViewById(id)).getText()).append('|');
        }
        assertEquals("30000 won|2000 won|0 won|2.5Y|32000 won|", amounts.toString());
        methods.findViewById(R.id.llPaymentMethod).performClick();
        // Picks the second item of the method chooser, which the posted data then shows as
        // pay_gubun D and pay_type ACCOUNT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        methods.findViewById(R.id.btnPayment).performClick();
        Intent page = shadowOf(methods).getNextStartedActivity();
        assertEquals(WebPaymentActivity.class.getName(), page.getComponent().getClassName());
        // postData is a JSON string, and its "data" object holds the payment fields.
        JSONObject posted = new JSONObject(page.getStringExtra("postData")).getJSONObject("data");
        assertEquals("D ACCOUNT 32000", posted.getString("pay_gubun") + " " + posted.getString("pay_type") + " "
                + posted.getString("price"));

        Activity transfer = open(PaymentNopassbookActivity.class);
        // Waits for the screen's loading dialog to close before paying.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        transfer.findViewById(R.id.btnPayment).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(transfer.getString(R.string.complete_payment_nopassbook), ShadowToast.getTextOfLatestToast());
        Intent details = shadowOf(transfer).getNextStartedActivity();
        assertEquals(UsageDetailActivity.class.getName() + " EX26120103", details.getComponent().getClassName() + " "
                + details.getStringExtra("edi_grp_sno"));
        JSONArray reports = standIn.store().data.getJSONArray("deposit_reports");
        // The first transfer records one deposit report carrying the order's pay number and
        // account number.
        assertEquals("P26120103 1002-345-678904", reports.getJSONObject(0).getString("pay_sno") + " "
                + reports.getJSONObject(0).getString("bbook_no"));
        ShadowToast.reset();
        // A second tap is refused with the input_error text followed by ".", and no second report
        // is added.
        transfer.findViewById(R.id.btnPayment).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(transfer.getString(R.string.input_error) + ".", ShadowToast.getTextOfLatestToast());
        assertEquals(1, reports.length());
    }

    /** Types the card number into the four boxes and taps the check. */
    private static void authorize(Activity screen, String number) {
        // Splits a 16-digit number into four groups of 4, one per box; a shorter number throws
        // StringIndexOutOfBoundsException. Toasts are reset just before the tap so the caller's
        // wait sees only this check's reply.
        int[] boxes = {R.id.etCardNum1, R.id.etCardNum2, R.id.etCardNum3, R.id.etCardNum4};
        for (int i = 0; i < 4; i++) {
            type(screen, boxes[i], number.substring(i * 4, i * 4 + 4));
        }
        ShadowToast.reset();
        screen.findViewById(R.id.btnAuth).performClick();
    }

    @Test
    public void aVisaCardOfThePromotionGetsItsCodeForTheFastOnly() throws Exception {
        AppTestSupport.myPage("kim", "kim5678");
        // With inspection_option "Y" the application is refused before the card itself matters.
        Activity general = open(AuthSHVisaActivity.class, "bound_gubun", "00001", "inspection_option", "Y", "req_status_cd", "00001");
        authorize(general, "4048251234567890");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The card promotion does not apply to this application.", ShadowToast.getTextOfLatestToast());

        Activity fast = open(AuthSHVisaActivity.class, "bound_gubun", "00001", "inspection_option", "N", "req_status_cd", "00001");
        // A card outside the promotion is refused while the screen stays open, so the same screen
        // is tried again with a card that qualifies.
        authorize(fast, "5412345678901234");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This card is not a Shinhan VISA promotion card.", ShadowToast.getTextOfLatestToast());
        authorize(fast, "4048251234567890");
        waitUntil(fast::isFinishing);
        // A card that qualifies finishes the screen with the promotion_code in its result intent.
        assertEquals("SHV2612", shadowOf(fast).getResultIntent().getStringExtra("promotion_code"));

        Activity hana = open(AuthHanaVisaActivity.class, "bound_gubun", "00001", "inspection_option", "N", "req_status_cd", "00004");
        authorize(hana, "4599301234567890");
        waitUntil(hana::isFinishing);
        // Only the start of this code is checked.
        assertTrue(shadowOf(hana).getResultIntent().getStringExtra("promotion_code").startsWith("PRM00012"));
    }

    @Test
    public void theOldAddressSearchListsTheCitiesAndTheChosenCitysBoroughs() throws Exception {
        AppTestSupport.myPage("kim", "kim5678");
        Activity search = open(KeepFindZipcodeActivity.class);
        Spinner cities = search.findViewById(R.id.spnCity);
        Spinner boroughs = search.findViewById(R.id.spnBorough);
        // The borough list has no adapter until its data arrives, so the checks wait for one.
        waitUntil(() -> boroughs.getAdapter() != null);
        // Three cities are listed, and the boroughs shown first belong to the first city.
        assertEquals(3, cities.getAdapter().getCount());
        assertEquals("Jongno-gu", boroughs.getAdapter().getItem(0));
        // Picking another city reloads the boroughs, and the wait ends when that city's two
        // boroughs are listed.
        pick(search, R.id.spnCity, "Busan");
        waitUntil(() -> boroughs.getAdapter().getCount() == 2);
        assertEquals("Haeundae-gu", boroughs.getAdapter().getItem(0));
    }
}
