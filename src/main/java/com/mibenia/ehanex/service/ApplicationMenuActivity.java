/*
 * Drives a service-request form. Each row opens a sub-screen with its own request code (1000 to
 * 1012); the sub-screen writes into the shared Service singleton, and onActivityResult re-reads
 * that singleton to update the row's status text and which rows are visible. The order type
 * decides the layout: "B" shows the service, price and auto-pay rows, while "C" hides service,
 * price and promotion. The complete button runs validateForm, then submitServiceApplication, which
 * sends either a JSON request through initWebInterface or a multipart upload with one image per
 * product. Server replies come back through handleResponse keyed by request type, and either a
 * U010301 reply or a rise in the U010311 request count ends the flow in onServiceRequestSent.
 */
package com.mibenia.ehanex.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.NetworkManager;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebMultipartMultiFiles;
import com.mibenia.ehanex.point.PointAutoPayActivity;
import com.mibenia.ehanex.productdetail.ex.ProductMallurlActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductTrackingnumActivityEx;
import com.mibenia.ehanex.usage.UsageActivity;
import com.mibenia.ehanex.visa.VisaActivity;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row's state lives in the Service singleton rather than in this activity, so a row counts
 * as filled only when the matching singleton field is set. Whether validateForm and
 * submitServiceApplication check or compute a value depends on the order type ("B" or "C") and the
 * center code returned by getBound_gubun.
 */
@Deprecated
public class ApplicationMenuActivity extends CommunicationBaseActivity implements View.OnClickListener {

    /**
     * validateForm reads noticeStatus's text to decide whether the notice was agreed, so it must
     * stay empty until result 1000 arrives.
     */
    private TextView noticeStatus;
    private TextView centerStatus;
    /**
     * serviceStatus and priceStatus are looked up in initViews only when the order type is "B",
     * and autoPayStatus likewise, so they stay null for other order types.
     */
    private TextView serviceStatus;
    private TextView prodInfoStatus;
    private TextView centerReqStatus;
    private TextView priceStatus;
    private TextView rcvStatus;
    private TextView autoPayStatus;
    /**
     * trackingLayout starts hidden and becomes visible only after the service screen returns
     * inspection option "N".
     */
    private LinearLayout trackingLayout;
    private LinearLayout slimLayout;
    private TextView promotionStatus;

    /**
     * This is re-read from Service.getInstance() in initViews, resetStatusViews and at the start
     * of onActivityResult, so each result handler works on whatever the sub-screen just stored.
     */
    private Service serviceInfo;
    /**
     * Set at the very start of onCreate, before super.onCreate runs, so the listeners and result
     * handlers that use it always find it assigned.
     */
    private Context activityContext;

    /**
     * -1 means no baseline yet. The first U010311 reply stores its reqCnt here, and a later reply
     * with a larger count is taken as proof that the request was sent.
     */
    private int lastReqCount = -1;
    /**
     * Comes from the U010311 reply and goes to PointAutoPayActivity as "my_point". It stays null
     * if that reply has not arrived yet.
     */
    private String myPoint;
    /**
     * Starting at 0 means the first back press is always more than 2000 ms after it, so the first
     * press only shows the exit toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Both come from the U030315 reply and go to the product and visa screens as extras. Until
     * that reply arrives, both stay false.
     */
    private boolean shinhanVisaUse, hanaVisaUse;
    private LinearLayout promotionLayout;
    /**
     * Holds the latest multipart upload. It stays null when the only submission has gone through
     * the plain JSON path (order type "B" with center 00002).
     */
    private WebMultipartMultiFiles upload;
    private LinearLayout superPassLayout;

    /**
     * Cancelling the progress dialog aborts whichever requests exist, the web-interface call and
     * the multipart upload, then dismisses the dialog. Each one is null-checked because only one
     * of them may have been started.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (webInterface != null) webInterface.cancel();
            if (upload != null) upload.cancelRequest();
            progressDialog.dismiss();
        }
    };

    /**
     * With inspection option "Y", each center code chooses its own over-price message. The
     * dollar-country check comes after 00004, 00002 and 00006, so those three codes take their own
     * branches first. If no branch matches, the dialog is still shown, only without a message.
     * With any other option, only dollar countries and 00007 get a dialog; every other code
     * returns before anything is shown.
     */
    private void showOverPriceWarning(String ctCode) {
        MessageDialog msgDialog = new MessageDialog(this);

        if ("Y".equals(serviceInfo.getInspection_option())) {
            String message = null;

            if ("00004".equals(ctCode)) {
                message = getString(R.string.warning_over_price_jp);
            } else if ("00002".equals(ctCode)) {
                message = getString(R.string.warning_over_price_kr);
            } else if ("00006".equals(ctCode)) {
                message = getString(R.string.warning_over_price_hk);
            } else if (OrderUtil.isDollarCountry(ctCode)) {
                message = getString(R.string.warning_over_price_us);
            } else if ("00008".equals(ctCode)) {
                message = getString(R.string.warning_over_price_uk);
            } else if ("00007".equals(ctCode)) {
                message = getString(R.string.warning_over_price_ge);
            } else if ("00010".equals(ctCode)) {
                message = getString(R.string.warning_over_price_fr);
            } else if ("00011".equals(ctCode)) {
                message = getString(R.string.warning_over_price_it);
            } else if ("00012".equals(ctCode)) {
                message = getString(R.string.warning_over_price_ch);
            }

            // A null message means the code matched no branch, so setMessage is skipped and the
            // dialog's default content stays.
            if (message != null) {
                msgDialog.setMessage(message);
            }
        } else {
            if (OrderUtil.isDollarCountry(ctCode)) {
                msgDialog.setMessage(getString(R.string.wraning_extra_money));
            } else if ("00007".equals(ctCode)) {
                msgDialog.setMessage(getString(R.string.wraning_extra_money_fra));
            } else
                return;
        }

        // The button changes come after show(), the same order used in showExtraMoneyWarning and
        // the bulk-order dialog in onClick.
        msgDialog.show();
        msgDialog.hideRightButton();
        msgDialog.setLeftText(R.string.ok);
        msgDialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
    }

    private void showToast(String str) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Builds the inquiry-list request and sends it through the shared web interface. The reply
     * arrives asynchronously in handleResponse.
     */
    private void requestInquiryList() {
        String jsonStr;

        jsonStr = RequestBuilder.buildInquiryListRequest(this);
        initWebInterface(jsonStr);
    }

    /**
     * True only when both the second and the third parts are non-empty. If either one is null or
     * "", the result is false.
     */
    private boolean hasJuminNumbers() {
        return !TextUtils.isEmpty(serviceInfo.getJumin_no2()) && !TextUtils.isEmpty(serviceInfo.getJumin_no3());
    }

    /**
     * Asks for the day's info using today's date in yyyyMMdd form. initViews calls it on start,
     * and onRequestFail calls it again after every failed request.
     */
    private void requestDailyInfo() {
        String jsonStr = RequestBuilder.buildTodayDateRequest(this, Utils.formatDate("yyyyMMdd"));
        initWebInterface(jsonStr);
    }

    /**
     * Adds price times quantity over all products, counting a null quantity as 1. For example,
     * prices "10.5" with quantity "2" and "3" with no quantity give 24.0. An empty or non-numeric
     * price or quantity makes parseDouble throw NumberFormatException.
     */
    private double sumProductPrice() {
        double prodSum = 0;

        for (int i = 0; i < serviceInfo.getArrProd().size(); i++) {
            ServiceDetailProd prod = serviceInfo.getArrProd().get(i);
            prodSum += Double.parseDouble(prod.getJehuPrice()) * (prod.getOrdQty() != null ? Double.parseDouble(prod.getOrdQty()) : 1);
        }

        return prodSum;
    }

    /**
     * Takes the same product sum as sumProductPrice, then adds tax and shipping and subtracts the
     * discount. Each adjustment is applied on its own whenever its string is non-empty. Example:
     * products 100, tax "8", shipping "20", discount "5" give 123.0; if only tax is set, the
     * result is 108.0. The super-pass limit of 150 in validateForm is checked against this value.
     */
    private double calcTotalAmount() {
        double prodAmt = 0, orderAmt = 0;

        for (int i = 0; i < serviceInfo.getArrProd().size(); i++) {
            ServiceDetailProd prod = serviceInfo.getArrProd().get(i);
            prodAmt += Double.parseDouble(prod.getJehuPrice()) * (prod.getOrdQty() != null ? Double.parseDouble(prod.getOrdQty()) : 1);
        }

        orderAmt += prodAmt;

        if (!TextUtils.isEmpty(serviceInfo.getTotSalesTaxAmt()))
            orderAmt += Double.parseDouble(serviceInfo.getTotSalesTaxAmt());

        if (!TextUtils.isEmpty(serviceInfo.getTotShippingAmt()))
            orderAmt += Double.parseDouble(serviceInfo.getTotShippingAmt());

        if (!TextUtils.isEmpty(serviceInfo.getTotDiscountAmt()))
            orderAmt -= Double.parseDouble(serviceInfo.getTotDiscountAmt());

        return orderAmt;
    }

    /**
     * Reached from the U010301 reply and from a rise in the U010311 request count. Order types "B"
     * and "C" open UsageActivity on top, with CLEAR_TOP and the order type as an extra; only "B"
     * also passes super_pass_yn.
     */
    private void onServiceRequestSent() {
        Utils.showToastShort(this, getString(R.string.sent_service_req));
        Utils.finishWithResult(this, RESULT_OK);

        setResult(RESULT_OK);

        if ("B".equals(serviceInfo.getOrd_type_cd())) {
            Intent intent = new Intent(this, UsageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ord_type_cd", "B");
            intent.putExtra("super_pass_yn", serviceInfo.getSuper_pass_yn());
            startActivity(intent);
        } else if ("C".equals(serviceInfo.getOrd_type_cd())) {
            Intent intent = new Intent(this, UsageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ord_type_cd", "C");
            startActivity(intent);
        }
        // finish() runs for every order type, including types other than "B" and "C", which open
        // no follow-up screen.
        finish();
    }

    /**
     * More than six products (for example seven) makes the complete button show a confirmation
     * dialog before it submits.
     */
    private boolean hasManyProducts() {
        return serviceInfo.getArrProd().size() > 6;
    }

    /**
     * Both the "B" order type and center 00001 are required. onActivityResult uses this to show or
     * hide the super-pass row when allowTransfer is set.
     */
    private boolean isSuperPassEligible() {
        return "B".equals(serviceInfo.getOrd_type_cd()) && "00001".equals(serviceInfo.getBound_gubun());
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, so only one toast appears
     * per tap. It also has a side effect: center 00002 sets the inspection option to "Y" on the
     * singleton even if a later check fails.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(noticeStatus.getText().toString())) {
            showToast(getString(R.string.plz_agree_notice));
            return false;
        }

        if (serviceInfo.getBound_gubun() == null) {
            showToast(getString(R.string.err_input_center));
            return false;
        }

        if ("B".equals(serviceInfo.getOrd_type_cd())) {
            // Center 00002 is exempt because it gets the "Y" option forced further down and in the
            // center result handler, so a null option there is never reported.
            if (!"00002".equals(serviceInfo.getBound_gubun()) && serviceInfo.getInspection_option() == null) {
                showToast(getString(R.string.err_input_service));
                return false;
            }
        }

        if (TextUtils.isEmpty(serviceInfo.getJehu_site_url())) {
            showToast(getString(R.string.err_input_mallurl));
            return false;
        }

        // The "N" option has no inspection, so it needs both the order-level delivery company and
        // the invoice number.
        if ("N".equals(serviceInfo.getInspection_option())) {
            if (TextUtils.isEmpty(serviceInfo.getGlobal_deli_comp_cd()) || TextUtils.isEmpty(serviceInfo.getGlobal_invc_sno())) {
                showToast(getString(R.string.err_input_tracking));
                return false;
            }
        }

        // The empty-list check comes before the checks that read getArrProd().get(0), so that call
        // always has an element.
        if (serviceInfo.getArrProd().size() == 0) {
            showToast(getString(R.string.plz_input_prod_info));
            return false;
        }

        if ("Y".equals(serviceInfo.getInspection_option())) {
            if (TextUtils.isEmpty(serviceInfo.getJehu_prod_deli_note())) {
                Utils.showToastShort(this, getString(R.string.choose_packing));
                return false;
            }
        }

        if (TextUtils.isEmpty(serviceInfo.getRcv_nm_kor()) || TextUtils.isEmpty(serviceInfo.getRcv_nm_eng()) || TextUtils.isEmpty(serviceInfo.getRcv_phone1())
                || TextUtils.isEmpty(serviceInfo.getRcv_zipcode1()) || TextUtils.isEmpty(serviceInfo.getRcv_addr1())) {
            showToast(getString(R.string.err_input_receiver));
            return false;
        }

        // Besides forcing inspection option "Y", center 00002 also needs the receiver country code
        // and name, on top of the common receiver fields checked above.
        if ("00002".equals(serviceInfo.getBound_gubun())) {
            serviceInfo.setInspection_option("Y");
            if (serviceInfo.getRcv_country_cd() == null || serviceInfo.getRcv_country_nm() == null) {
                showToast(getString(R.string.err_input_receiver));
                return false;
            }
        }

        // Only the first product's category decides whether the first resident-number part is
        // required. Categories of later products are never checked.
        if (OrderUtil.isSpecialServiceCode(serviceInfo.getArrProd().get(0).getProdCategory())) {
            if (TextUtils.isEmpty(serviceInfo.getJumin_no1())) {
                Utils.showToastLong(this, getString(R.string.input_jumin_no));
                return false;
            }
        }

        // For super pass, option "N" uses the order-level tracking data. Otherwise the products
        // are scanned: the first non-empty tracking number becomes the reference, with its
        // company, and any later non-empty number that differs fails. Products with empty tracking
        // are skipped. So "A", "", "A" passes, "", "A" passes with "A" as the reference, and "A",
        // "B" fails.
        if ("Y".equals(serviceInfo.getSuper_pass_yn())) {
            String trackingNo = "";
            String deliCompCd = "";

            if ("N".equals(serviceInfo.getInspection_option())) {
                trackingNo = serviceInfo.getGlobal_invc_sno();
                deliCompCd = serviceInfo.getGlobal_deli_comp_cd();
            } else {
                boolean first = true;

                for (ServiceDetailProd prod : serviceInfo.getArrProd()) {
                    String trackNo = prod.getGlobalInvcSno();
                    if (first && !TextUtils.isEmpty(trackNo)) {
                        first = false;
                        deliCompCd = prod.getGlobalDeliCompCd();
                        trackingNo = trackNo;
                    } else {
                        if (!TextUtils.isEmpty(trackNo) && !trackingNo.equals(trackNo)) {
                            Utils.showToastLong(this, getString(R.string.only_one_tracking_num));
                            return false;
                        }
                    }
                }
            }

            // Fails when no tracking number was found at all, either at order level for "N" or on
            // any product.
            if (TextUtils.isEmpty(trackingNo)) {
                Utils.showToastLong(this, getString(R.string.must_input_tracking_num));
                return false;
            }

            // A delivery company code of 00001 rejects super pass. An empty code passes this
            // check.
            if (!TextUtils.isEmpty(deliCompCd) && "00001".equals(deliCompCd)) {
                Utils.showToastLong(this, getString(R.string.not_usps));
                return false;
            }

            // The limit includes its edge: a total of 149.99 passes and 150.00 fails.
            if (calcTotalAmount() >= 150) {
                Utils.showToastLong(this, getString(R.string.over_150));
                return false;
            }

            // Super pass also needs auto pay, so any value other than "Y", including null, fails.
            if (!"Y".equals(serviceInfo.getAuto_pay_req_yn())) {
                Utils.showToastLong(this, getString(R.string.must_auto_pay));
                return false;
            }
        }

        return true;
    }

    /**
     * Called when a sub-screen returns refresh_data = true. It re-reads the singleton and blanks
     * every row's status text except the notice, center, promotion, auto-pay, slim and super-pass
     * rows.
     */
    private void resetStatusViews() {
        serviceInfo = Service.getInstance();
        serviceStatus.setText("");
        prodInfoStatus.setText("");
        centerReqStatus.setText("");
        priceStatus.setText("");
        rcvStatus.setText("");
        ((TextView) findViewById(R.id.tvUrlStatus)).setText("");
        ((TextView) findViewById(R.id.tvTrackingStatus)).setText("");
    }

    /**
     * Order type "B" first fixes the product price and defaults, may stop with an alert, fills a
     * missing insurance flag, and then sends. Center 00002 sends plain JSON; every other center
     * sends a multipart upload. Other order types skip all the price work and always upload. The
     * reply is handled in handleResponse; a failure leads to onRequestFail.
     */
    private void submitServiceApplication() {
        PrefManager.getInstance().getUserId(this);

        //최종금액 및 보험유무

        String ctCode = serviceInfo.getBound_gubun();
        String jsonData = null;
        String totPrice = "";

        if ("B".equals(serviceInfo.getOrd_type_cd())) {
            String insurance_yn = serviceInfo.getInsurance_yn();//보험유무

            totPrice = serviceInfo.getTotPrice();
            double productPrice = 0;

            // A stored total price (for example one set from the price screen) is used as it is,
            // and the tax, shipping and discount defaults are then not filled. Without one,
            // productPrice is the plain product sum, without tax, shipping or discount.
            if (!TextUtils.isEmpty(totPrice)) {
                productPrice = Double.parseDouble(totPrice);
            } else {
                productPrice = sumProductPrice();//상품합계금액

                if (TextUtils.isEmpty(serviceInfo.getTotSalesTaxAmt())) {
                    serviceInfo.setTotSalesTaxAmt("0");
                }
                if (TextUtils.isEmpty(serviceInfo.getTotShippingAmt())) {
                    serviceInfo.setTotShippingAmt("0");
                }
                if (TextUtils.isEmpty(serviceInfo.getTotDiscountAmt())) {
                    serviceInfo.setTotDiscountAmt("0");
                }

                // Centers 00002 and 00004 store the total with no decimals, and the others with
                // two. For example, 1234.567 becomes "1235" or "1234.57". Locale.US keeps the
                // decimal point a dot so parseDouble can read it back.
                if ("00002".equals(ctCode) || "00004".equals(ctCode)) {
                    totPrice = String.valueOf(String.format(Locale.US, "%.0f", productPrice));
                    serviceInfo.setTotPrice(totPrice);
                } else {
                    totPrice = String.valueOf(String.format(Locale.US, "%.2f", productPrice));
                    serviceInfo.setTotPrice(totPrice);
                }
            }

            // With inspection option "Y" and a dollar-country center, a price above 200 with
            // jumin_no_yn "N" shows an alert and returns before any request is sent. The OK button
            // does nothing, so the user stays on the form.
            if ("Y".equals(serviceInfo.getInspection_option()) && OrderUtil.isDollarCountry(serviceInfo.getBound_gubun())) {
                if (productPrice > 200 && "N".equals(serviceInfo.getJumin_no_yn())) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage(getString(R.string.over_200));
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                    return;
                }
            }

            // Fills the insurance flag only when it is still empty. Up to and including 400000 for
            // 00004, 30000 for 00006, 4000 for dollar countries, 2500 for 00008 and 3600 for
            // 00007, it becomes "Y". Center 00002 always gets "N". Above these limits, or for any
            // other code, it stays empty. For example, a dollar-country price of exactly 4000
            // gives "Y", and 4000.01 leaves it empty.
            if (TextUtils.isEmpty(insurance_yn)) {
                if ("00004".equals(ctCode) && productPrice <= 400000) {
                    serviceInfo.setInsurance_yn("Y");
                } else if ("00002".equals(ctCode)) {
                    serviceInfo.setInsurance_yn("N");
                } else if ("00006".equals(ctCode) && productPrice <= 30000) {
                    serviceInfo.setInsurance_yn("Y");
                } else if (OrderUtil.isDollarCountry(ctCode)) {
                    if (productPrice <= 4000) {
                        serviceInfo.setInsurance_yn("Y");
                    }
                } else if ("00008".equals(ctCode) && productPrice <= 2500) {
                    serviceInfo.setInsurance_yn("Y");
                } else if ("00007".equals(ctCode) && productPrice <= 3600) {
                    serviceInfo.setInsurance_yn("Y");
                }
            }

            // Center 00002 sends only the JSON order, without product images.
            if ("00002".equals(ctCode)) {
                jsonData = RequestBuilder.buildServiceOrderJson(this, serviceInfo);
                initWebInterface(jsonData);
            } else {
                jsonData = RequestBuilder.buildServiceOrderJson(this, serviceInfo);

                // The two lists run in parallel: index i holds the image file name and the image
                // bytes of product i, in product order.
                ArrayList<String> multiFileNames = new ArrayList<String>();
                ArrayList<byte[]> multiInStreams = new ArrayList<byte[]>();

                ArrayList<ServiceDetailProd> prods = serviceInfo.getArrProd();
                for (int i = 0; i < prods.size(); i++) {
                    ServiceDetailProd prod = prods.get(i);
                    multiFileNames.add(prod.getImgFileName());
                    multiInStreams.add(prod.getImgStream());
                }

                // The upload is kept in a field so the cancel listener can abort it and onRequestFail
                // can close its streams.
                upload = new WebMultipartMultiFiles(this, jsonData, multiFileNames, multiInStreams, this);
            }
        } else {
            // Order types other than "B" skip the price and insurance steps and always upload the
            // JSON together with one image per product.
            jsonData = RequestBuilder.buildServiceOrderJson(this, serviceInfo);

            ArrayList<String> multiFileNames = new ArrayList<String>();
            ArrayList<byte[]> multiInStreams = new ArrayList<byte[]>();

            ArrayList<ServiceDetailProd> prods = serviceInfo.getArrProd();

            for (int i = 0; i < prods.size(); i++) {
                ServiceDetailProd prod = prods.get(i);
                multiFileNames.add(prod.getImgFileName());
                multiInStreams.add(prod.getImgStream());
            }

            upload = new WebMultipartMultiFiles(this, jsonData, multiFileNames, multiInStreams, this);
        }
    }

    /**
     * Without a network connection, the activity toasts and finishes before any view is set up or
     * any request is sent. Otherwise it binds every row, changes the title and rows by order type,
     * and ends by requesting the day's info.
     */
    @Override
    protected void initViews() {
        if (!(NetworkManager.getInstance()).isNetworkConnected(this)) {
            Utils.showToastShort(this, getString(R.string.error_network));
            finish();
            return;
        }

        serviceInfo = Service.getInstance();

        prepareProgressDialog(getString(R.string.loading_page));
        ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.GONE);
        CommonFooterDef common_footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        common_footer.setButtonOn(R.id.ivServiceApplication);

        //이용약관
        findViewById(R.id.llNotice).setOnClickListener(this);
        noticeStatus = (TextView) findViewById(R.id.tvNoticeStatus);
        //센터선택
        findViewById(R.id.llCenter).setOnClickListener(this);
        centerStatus = (TextView) findViewById(R.id.tvCenterStatus);
        //상품정보 및 가격확인
        findViewById(R.id.llProdInfo).setOnClickListener(this);
        prodInfoStatus = (TextView) findViewById(R.id.tvProdInfoStatus);
        //JBF 요청
        findViewById(R.id.llCenterReq).setOnClickListener(this);
        centerReqStatus = (TextView) findViewById(R.id.tvCenterReqStatus);

        LinearLayout autoPayLayout = (LinearLayout) findViewById(R.id.llAutoPay);
        // The auto-pay row exists only for order type "B". For other types autoPayStatus is never
        // assigned, so result 1008 only follows a tap on this row under "B".
        if (!"B".equals(serviceInfo.getOrd_type_cd())) {
            autoPayLayout.setVisibility(View.GONE);
        } else {
            autoPayLayout.setOnClickListener(this);
            autoPayStatus = (TextView) findViewById(R.id.tvAutoPay);
            autoPayStatus.setText(R.string.no_use);
        }

        // super pass
        superPassLayout = (LinearLayout) findViewById(R.id.llSuperpass);
        superPassLayout.setOnClickListener(this);

        //수취인정보
        findViewById(R.id.llRcv).setOnClickListener(this);
        rcvStatus = (TextView) findViewById(R.id.tvRcvStatus);
        //구매몰 URL
        findViewById(R.id.llUrl).setOnClickListener(this);
        //송장번호
        trackingLayout = (LinearLayout) findViewById(R.id.llTracking);
        // Hidden at start; result 1002 shows it only when the chosen inspection option is "N".
        trackingLayout.setVisibility(View.GONE);
        trackingLayout.setOnClickListener(this);
        //The Slim
        slimLayout = (LinearLayout) findViewById(R.id.llSlim);
        slimLayout.setOnClickListener(this);

        Button btnComplete = (Button) findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        promotionLayout = (LinearLayout) findViewById(R.id.llPromotion);
        promotionStatus = (TextView) findViewById(R.id.tvPromotionStatus);

        String ordTypeCode = Service.getInstance().getOrd_type_cd();
        if ("B".equals(ordTypeCode)) {
            tvTitle.setText(R.string.deli_service_request);
            //서비스선택
            findViewById(R.id.llService).setOnClickListener(this);
            serviceStatus = (TextView) findViewById(R.id.tvServiceStatus);
            //주문금액
            findViewById(R.id.llPrice).setOnClickListener(this);
            priceStatus = (TextView) findViewById(R.id.tvPriceStatus);

            // Only debug builds make the promotion row clickable and request the inquiry list.
            // Release builds hide the row and mark it as unavailable.
            if (OrderUtil.debugBuild) {
                promotionLayout.setOnClickListener(this);
                requestInquiryList();
            } else {
                promotionLayout.setVisibility(View.GONE);
                promotionStatus.setText(getString(R.string.cannot_use));
            }
        } else if ("C".equals(ordTypeCode)) {
            tvTitle.setText(R.string.buy_service_request);
            findViewById(R.id.llService).setVisibility(View.GONE);
            findViewById(R.id.llPrice).setVisibility(View.GONE);

            //구매요청에서는 프로모션 안보오기로 함
            promotionLayout.setVisibility(View.GONE);
            promotionStatus.setText(getString(R.string.cannot_use));
        }

        // Runs for every order type. Its reply arrives asynchronously in handleResponse.
        requestDailyInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_application;
    }

    /**
     * Only RESULT_OK results are handled, and each case matches the request code that onClick used
     * to start that sub-screen. Cancelled or failed sub-screens leave every row unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reading the singleton again before taking the center code means ctCode reflects what the
        // returning sub-screen just stored.
        serviceInfo = Service.getInstance();
        String ctCode = serviceInfo.getBound_gubun();

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000: {
                    noticeStatus.setText(R.string.agree);
                    break;
                }
                case 1001: {
                    centerStatus.setText(OrderUtil.getCountryName(activityContext, ctCode));

                    // For a "B" order, center 00002 gets the same forced "Y" option as in
                    // validateForm. It shows the general service, clears the center-request text
                    // and hides the tracking and slim rows.
                    if ("B".equals(serviceInfo.getOrd_type_cd()) && "00002".equals(serviceInfo.getBound_gubun())) {
                        serviceInfo.setInspection_option("Y");
                        serviceStatus.setText(activityContext.getString(R.string.general));
                        centerReqStatus.setText("");
                        trackingLayout.setVisibility(View.GONE);
                        slimLayout.setVisibility(View.GONE);
                    }

                    // With refresh_data set, all status texts are blanked and the singleton is
                    // read again before the slim and super-pass rules below are applied.
                    if (intent != null && intent.getExtras().getBoolean("refresh_data")) {
                        resetStatusViews();
                    }

                    if (OrderUtil.debugBuild) {
                        updatePromotionStatus(isVisaAvailable());
                    }

                    // The slim row's visibility changes only when the slim preference is "Y": it
                    // is shown for center 00005 with option "N" and hidden otherwise. If the
                    // preference is not "Y", the row keeps its current state.
                    if ("Y".equals(PrefManager.getInstance().getSlimUseYn(this))) {
                        if ("00005".equals(ctCode) && "N".equals(serviceInfo.getInspection_option())) {
                            slimLayout.setVisibility(View.VISIBLE);
                        } else {
                            slimLayout.setVisibility(View.GONE);
                        }
                    }

                    // When allowTransfer is set and the new center makes the order ineligible, the
                    // stored super_pass_yn and its status text are cleared, so an earlier
                    // super-pass choice does not carry over.
                    if (OrderUtil.allowTransfer) {
                        if (isSuperPassEligible()) {
                            superPassLayout.setVisibility(View.VISIBLE);
                        } else {
                            superPassLayout.setVisibility(View.GONE);
                            serviceInfo.setSuper_pass_yn("");
                            ((TextView) findViewById(R.id.tvSuperpassStatus)).setText("");
                        }
                    }
                    break;
                }
                case 1002: {
                    if (intent != null && intent.getExtras().getBoolean("refresh_data")) {
                        resetStatusViews();
                    }

                    String inspection_option = serviceInfo.getInspection_option();

                    // Option "N" marks the service as fast, makes the center request unavailable
                    // and shows the tracking row. With the slim preference on, center 00005 also
                    // shows the slim row.
                    if ("N".equals(inspection_option)) {
                        serviceStatus.setText(activityContext.getString(R.string.the_fast));
                        centerReqStatus.setText(getString(R.string.cannot_use));
                        trackingLayout.setVisibility(View.VISIBLE);

                        if ("Y".equals(PrefManager.getInstance().getSlimUseYn(this))) {
                            if ("00005".equals(ctCode)) {
                                slimLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (slimLayout.isShown()) {
                                    slimLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else if ("Y".equals(inspection_option)) {
                        serviceStatus.setText(activityContext.getString(R.string.general));
                        centerReqStatus.setText("");//검사진행 설정시 JBF 제외
                        trackingLayout.setVisibility(View.GONE);
                        slimLayout.setVisibility(View.GONE);
                    }

                    if (OrderUtil.debugBuild) {
                        updatePromotionStatus(isVisaAvailable());
                    }
                    break;
                }
                case 1003: {
                    // With no first product, the return skips everything below, including the
                    // price and category rules.
                    if (serviceInfo.getProd(0) == null) return;
                    int prodSize = serviceInfo.getArrProd().size();
                    String prodNm = serviceInfo.getProd(0).getJehuProdNmEng();
                    if (prodSize > 1) {
                        // With several products, the first product's name is shown together with
                        // the number of remaining products; for example, three products give the
                        // first name and 2.
                        prodInfoStatus.setText(String.format(getString(R.string.prod_info), prodNm, serviceInfo.getArrProd().size() - 1));
                    } else {
                        prodInfoStatus.setText(prodNm);
                    }

                    // formatTotalPrice is formatted with Locale.US, so the text parses back with
                    // Double.parseDouble for the insurance check. The currency symbol comes from
                    // the center code.
                    if (serviceInfo.getOrd_type_cd().equals("B")) {
                        String priceTxt = formatTotalPrice(ctCode);
                        String currency = OrderUtil.getCurrencySymbol(ctCode);

                        priceStatus.setText(currency + " " + priceTxt);
                        updateInsuranceStatus(ctCode, Double.parseDouble(priceTxt));
                    }

                    // A special-service category on the first product forces packing type 00010,
                    // the not-opened option and insurance "Y" on the order and on every product.
                    // This runs after updateInsuranceStatus, so its "Y" replaces any "N" set
                    // there.
                    if (OrderUtil.isSpecialServiceCode(serviceInfo.getArrProd().get(0).getProdCategory())) {
                        serviceInfo.setJehu_prod_deli_note("00010"); //포장유형
                        serviceInfo.setRemove_box_option(getString(R.string.not_open));//개봉유무
                        serviceInfo.setInsurance_yn("Y"); // 보험유무

                        for (int i = 0; i < serviceInfo.getArrProd().size(); i++) {
                            ServiceDetailProd prod = serviceInfo.getArrProd().get(i);
                            prod.setJehuProdDeliNote("00010"); //상품 포장유형
                            prod.setInsuranceYn("Y"); //상품보험유무
                        }

                        centerReqStatus.setText(getString(R.string.req_complete));

                        // 당일결제 로직처리
                        if ("Y".equals(serviceInfo.getAuto_pay_req_yn())) {
                            // 당일결제를 진행 할 경우 프로모션 사용 안함.
                            serviceInfo.setUse_promotionId1("");
                            serviceInfo.setUsePromotionName1("");

                            serviceInfo.setUse_promotionId2("");
                            serviceInfo.setUsePromotionName2("");

                            serviceInfo.setRepUseYn1("");
                            serviceInfo.setRepUseYn2("");
                        }
                    }

                    break;
                }
                case 1004: {
                    centerReqStatus.setText(getString(R.string.req_complete));
                    break;
                }
                // The label shows the stored total price text as it is, while the insurance check
                // uses a fresh formatTotalPrice calculation, so the two can differ.
                case 1005: {
                    String totPrice = serviceInfo.getTotPrice();
                    priceStatus.setText(OrderUtil.getCurrencySymbol(ctCode) + " " + totPrice);
                    updateInsuranceStatus(ctCode, Double.parseDouble(formatTotalPrice(ctCode)));

                    break;
                }
                case 1006: {
                    String nmKor = serviceInfo.getRcv_nm_kor();
                    rcvStatus.setText(nmKor);
                    break;
                }
                // Before display, the promotion code is cut to its first three characters followed
                // by "***"; for example, "ABCDEF" shows as "ABC***". substring(0, 3) needs at
                // least three characters. The full code is stored on the singleton first.
                case 1007: {
                    Utils.showToastShort(this, getString(R.string.success_authvisa));
                    if (intent != null) {
                        String promotionCode = intent.getStringExtra("promotion_code");
                        serviceInfo.setPromotion_code(promotionCode);

                        //앞의 3글자만 남기고 나머지는 ***로 대체한다.
                        promotionCode = promotionCode.substring(0, 3) + "***";
                        promotionStatus.setText(getString(R.string.complete_authvisa) + "(" + promotionCode + ")");
                    } else {
                        promotionStatus.setText(getString(R.string.complete_authvisa));
                    }
                    break;
                }
                // Any value other than "Y", including null, shows "no use". The raw value is still
                // copied to the singleton, where validateForm's super-pass check reads it.
                case 1008: {
                    String pay_req = intent.getStringExtra("auto_pay_req_yn");
                    if ("Y".equals(pay_req)) {
                        autoPayStatus.setText(R.string.req_complete);
                    } else {
                        autoPayStatus.setText(R.string.no_use);
                    }

                    serviceInfo.setAuto_pay_req_yn(pay_req);
                    break;
                }
                case 1009: {
                    String url = serviceInfo.getJehu_site_url();
                    ((TextView) findViewById(R.id.tvUrlStatus)).setText(url);
                    break;
                }
                // Company name and invoice number are joined with a single space for display.
                case 1010: {
                    String compNm = serviceInfo.getGlobal_deli_comp_nm();
                    String invcSno = serviceInfo.getGlobal_invc_sno();
                    ((TextView) findViewById(R.id.tvTrackingStatus)).setText(compNm + " " + invcSno);
                    break;
                }
                // The slim and super-pass rows show the raw stored flag value, not a translated
                // label.
                case 1011: {
                    String slimYn = serviceInfo.getThe_slim_yn();
                    ((TextView) findViewById(R.id.tvSlimStatus)).setText(slimYn);
                    break;
                }
                case 1012: {
                    String superPass = serviceInfo.getSuper_pass_yn();

                    ((TextView) findViewById(R.id.tvSuperpassStatus)).setText(superPass);
                    break;
                }
            }
        }
    }

    /**
     * Two presses within 2000 ms exit. For example: a press at time t shows the toast, a press at
     * t + 1500 finishes, and a press at t + 2500 shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Utils.showToastShort(this, getString(R.string.back_close));
            return;
        }

        if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            finish();
            return;
        }
    }

    /**
     * Each row first checks what must already be filled (center, service option or products) and
     * shows a toast instead of opening its sub-screen when a precondition is missing. The request
     * codes used here are the case labels in onActivityResult.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        String ctCode = serviceInfo.getBound_gubun();

        switch (view.getId()) {
            case R.id.llNotice:
                intent = new Intent(activityContext, NoticeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1000);
                break;
            case R.id.llCenter:
                intent = new Intent(activityContext, CenterChoiceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1001);
                break;
            case R.id.llService:
                // The service screen needs a center, and center 00002 cannot choose a service
                // because its option is forced to "Y".
                if (ctCode == null) {
                    Utils.showToastShort(this, getString(R.string.err_input_center));
                    return;
                }

                if ("00002".equals(ctCode)) {
                    Utils.showToastShort(this, getString(R.string.diable_select_service_kr));
                    return;
                }

                intent = new Intent(activityContext, ServiceChoiceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1002);
                break;
            case R.id.llProdInfo:
                if (ctCode == null) {
                    Toast.makeText(activityContext, getString(R.string.err_input_center), Toast.LENGTH_SHORT).show();
                    return;
                }
                // For a "B" order, product entry also needs a chosen service, except for center
                // 00002. The visa flags from the U030315 reply are passed on to the product
                // screen.
                if ("B".equals(serviceInfo.getOrd_type_cd()) && serviceInfo.getInspection_option() == null && !"00002".equals(ctCode)) {
                    Toast.makeText(activityContext, getString(R.string.err_input_service), Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(activityContext, ServiceDetailProdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("enable_shinhan_visa", shinhanVisaUse);
                intent.putExtra("enable_hana_visa", hanaVisaUse);
                intent.putExtra("type", ServiceDetailProdActivity.TYPE_DEFAULT);
                startActivityForResult(intent, 1003);
                break;
            case R.id.llCenterReq:
                // Center requests are unavailable with option "N" and need at least one product.
                if ("N".equals(serviceInfo.getInspection_option())) {
                    Toast.makeText(this, getString(R.string.cannot_provide_center_req), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (serviceInfo.getArrProd().size() > 0) {
                    intent = new Intent(activityContext, CenterRequestActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 1004);
                } else {
                    Toast.makeText(this, getString(R.string.plz_input_prod_info), Toast.LENGTH_SHORT).show();
                }

                break;
            // Auto pay needs a service option and at least one product. The points from the last
            // U010311 reply are passed on, and may be null.
            case R.id.llAutoPay:
                if (TextUtils.isEmpty(serviceInfo.getInspection_option())) {
                    Utils.showToastShort(activityContext, getString(R.string.err_input_service));
                    return;
                }
                if (serviceInfo.getArrProd().size() == 0) {
                    Toast.makeText(this, getString(R.string.plz_input_prod_info), Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(activityContext, PointAutoPayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("my_point", myPoint);
                startActivityForResult(intent, 1008);
                break;
            case R.id.llPrice:
                if (serviceInfo.getArrProd().size() > 0) {
                    intent = new Intent(activityContext, OrderPriceInfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 1005);
                } else {
                    Toast.makeText(this, getString(R.string.plz_input_prod_info), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.llRcv:
                if (ctCode == null) {
                    Toast.makeText(activityContext, getString(R.string.err_input_center), Toast.LENGTH_SHORT).show();
                    return;
                }

                intent = new Intent(activityContext, RcvActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1006);
                break;
            case R.id.llPromotion:
                // isVisaAvailable decides whether the visa screen opens. When it is false, only a
                // toast appears.
                if (isVisaAvailable()) {
                    intent = new Intent(activityContext, VisaActivity.class);
                    intent.putExtra("bound_gubun", ctCode);
                    intent.putExtra("inspection_option", serviceInfo.getInspection_option());
                    intent.putExtra("shinhan_visa_card_use", shinhanVisaUse);
                    intent.putExtra("hana_visa_card_use", hanaVisaUse);
                    startActivityForResult(intent, 1007);
                } else {
                    Utils.showToastShort(this, getString(R.string.alert_visa_case));
                }

                break;
            case R.id.llUrl:
                if (ctCode == null) {
                    Toast.makeText(activityContext, getString(R.string.err_input_center), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(serviceInfo.getInspection_option())) {
                    Utils.showToastShort(activityContext, getString(R.string.err_input_service));
                    return;
                }

                intent = new Intent(activityContext, ProductMallurlActivityEx.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1009);
                break;
            case R.id.llTracking:
                String option = serviceInfo.getInspection_option();
                if (TextUtils.isEmpty(serviceInfo.getInspection_option())) {
                    Utils.showToastShort(activityContext, getString(R.string.err_input_service));
                    return;
                }

                // With option "Y", tapping the tracking row does nothing after the empty check,
                // because only "N" opens the tracking screen.
                if ("N".equals(option)) {
                    intent = new Intent(activityContext, ProductTrackingnumActivityEx.class);
                    intent.putExtra("isUsage", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 1010);
                }

                break;
            case R.id.llSlim:
                intent = new Intent(activityContext, TheSlimActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1011);
                break;
            // The super-pass screen is started without the CLEAR_TOP flag that most other rows
            // set.
            case R.id.llSuperpass:
                intent = new Intent(activityContext, SuperPassActivity.class);
                startActivityForResult(intent, 1012);
                break;
            case R.id.btnComplete:
                if (validateForm()) {
                    // The progress message is set before any path that submits, including the
                    // bulk-order dialog's left button.
                    progressDialog.setMessage(getString(R.string.save_data));

                    //대량구매
                    if (hasManyProducts()) {
                        MessageDialog dialog = new MessageDialog(this);
                        dialog.setMessage(getString(R.string.health_category_msg));
                        dialog.show();
                        dialog.hideRightButton();
                        dialog.setLeftText(R.string.ok);
                        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
                        dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
                            @Override
                            public void onLeftClick() {
                                submitServiceApplication();
                            }

                            @Override
                            public void onRightClick() {
                            }
                        } );
                    } else {
                        if (hasJuminNumbers()) {
                            submitServiceApplication();
                        } else {
                            submitServiceApplication();
                        }
                    }
                }
        }
    }

    /**
     * activityContext and the register call are set up before super.onCreate, so both are in place
     * before the base class runs its own setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activityContext = this;
        this.register(this, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Uses strict limits: below the limit insurance becomes "N"; at or above it the over-price
     * warning appears and the flag is left unchanged. Dollar countries from 2500 up to just below
     * 4000, and 00007 from 1000 up to just below 3600, also get the extra-money warning. For
     * example, a dollar-country price of 3000 sets "N" and warns; 4000 gives only the over-price
     * warning. Center 00002 is always "N", and unknown codes change nothing.
     */
    private void updateInsuranceStatus(String ctCode, double price) {
        if ("00004".equals(ctCode)) {
            if (price < 400000) {
                serviceInfo.setInsurance_yn("N");
            } else {
                showOverPriceWarning(ctCode);
            }
        } else if ("00002".equals(ctCode)) {
            serviceInfo.setInsurance_yn("N");
        } else if ("00006".equals(ctCode)) {
            if (price < 30000) {
                serviceInfo.setInsurance_yn("N");
            } else {
                showOverPriceWarning(ctCode);
            }
        } else if (OrderUtil.isDollarCountry(ctCode)) {
            if (price < 4000) {
                serviceInfo.setInsurance_yn("N");

                if (price >= 2500) {
                    showExtraMoneyWarning(ctCode);
                }
            } else {
                showOverPriceWarning(ctCode);
            }
        } else if ("00008".equals(ctCode)) {
            if (price < 2500) {
                serviceInfo.setInsurance_yn("N");
            } else {
                showOverPriceWarning(ctCode);
            }
        } else if ("00007".equals(ctCode)) {
            if (price < 3600) {
                serviceInfo.setInsurance_yn("N");

                if (price >= 1000) {
                    showExtraMoneyWarning(ctCode);
                }
            } else {
                showOverPriceWarning(ctCode);
            }
        } else if ("00010".equals(ctCode) || "00011".equals(ctCode)) {
            if (price < 3600) {
                serviceInfo.setInsurance_yn("N");
            } else {
                showOverPriceWarning(ctCode);
            }
        } else if ("00012".equals(ctCode)) {
            if (price < 30000) {
                serviceInfo.setInsurance_yn("N");
            } else {
                showOverPriceWarning(ctCode);
            }
        }
    }

    /**
     * The product sum is adjusted by tax plus shipping minus discount only when all three strings
     * are non-empty; if even one is empty, all three are ignored. For example, products 100, tax
     * "8", shipping "20" and discount "5" give "123.00", or "123" for centers 00002 and 00004.
     * Locale.US keeps a dot decimal separator so callers can parse the text back.
     */
    private String formatTotalPrice(String ctCode) {
        double productPrice = 0, orderPrice = 0;

        for (int i = 0; i < serviceInfo.getArrProd().size(); i++) {
            ServiceDetailProd prod = serviceInfo.getArrProd().get(i);
            productPrice += Double.parseDouble(prod.getJehuPrice()) * (prod.getOrdQty() != null ? Double.parseDouble(prod.getOrdQty()) : 1);
        }

        orderPrice += productPrice;

        String totSalesTaxAmt = serviceInfo.getTotSalesTaxAmt();    //총세금금액
        String totShipingAmt = serviceInfo.getTotShippingAmt(); //총운송비
        String totDiscountAmt = serviceInfo.getTotDiscountAmt();    //총할인금액

        if (!TextUtils.isEmpty(totSalesTaxAmt) && !TextUtils.isEmpty(totShipingAmt) && !TextUtils.isEmpty(totDiscountAmt)) {
            orderPrice += (Double.parseDouble(totSalesTaxAmt) + Double.parseDouble(totShipingAmt) - Double.parseDouble(totDiscountAmt));
        }

        //00002, 00004 센터는 소수점 없이 표시한다.
        if ("00002".equals(ctCode) || "00004".equals(ctCode)) {
            return String.format(Locale.US, "%.0f", orderPrice);
        } else {
            return String.format(Locale.US, "%.2f", orderPrice);
        }
    }

    //	00004, 00006, 00002 센터를 제외하고 신속(N)을 선택했을 때만 프로모션 사용 가능
    private boolean isVisaAvailable() {
        // A null center or a null option returns false before any comparison, so the promotion
        // counts as unavailable until both rows are filled.
        String boundGubun = serviceInfo.getBound_gubun();

        if (boundGubun == null) {
            return false;
        }

        if ("00004".equals(boundGubun) || "00006".equals(boundGubun) || "00002".equals(boundGubun)) {
            return false;
        }

        String insepectionOption = serviceInfo.getInspection_option();

        if (insepectionOption == null) {
            return false;
        }

        if ("N".equals(insepectionOption)) {
            return true;
        }

        return false;
    }

    /**
     * Changes only the status text; the promotion row's visibility is handled separately, in
     * initViews and the U030315 handler.
     */
    private void updatePromotionStatus(boolean visible) {
        if (visible) {
            promotionStatus.setText("");
        } else {
            promotionStatus.setText(getString(R.string.cannot_use));
        }
    }

    /**
     * The base class handles the response first, then errors, then the request type. The finally
     * block dismisses the progress dialog on every path, including the early returns.
     */
    @Override
    public void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);

            // Error -6 shows the server's own message and stops; every other error goes through
            // OrderUtil.showResultError, and a false result ends handling before any type
            // branch runs.
            if (code == -6) {
                Utils.showToastShort(this, msg);
                return;
            } else if (!OrderUtil.showResultError(this, code))
                return;

            // A U010301 reply confirms the order, so the activity goes straight to
            // onServiceRequestSent.
            if (type.equals("U010301")) {
                // 주문 요청
                onServiceRequestSent();
            } else if (type.equals("U030315")) {
                // data.getString throws JSONException when a key is missing, which ends up in the
                // catch below instead of leaving both flags false.
                shinhanVisaUse = data.getString("visa_card_use_yn").equals("Y");
                hanaVisaUse = data.getString("hana_visa_card_use_yn").equals("Y");

                // At least one enabled card shows the promotion row. With neither, the row is
                // hidden and marked unavailable.
                if (shinhanVisaUse || hanaVisaUse) {
                    promotionLayout.setVisibility(View.VISIBLE);
                } else {
                    promotionLayout.setVisibility(View.GONE);
                    promotionStatus.setText(getString(R.string.cannot_use));
                }
            } else if (type.equals("U010311")) {
                // The first reply stores reqCnt as the baseline. A later larger count is treated
                // as a sent request, while an equal or smaller one replaces the baseline. For
                // example, 3 is stored, a later 4 triggers onServiceRequestSent, and a later 2
                // becomes the new baseline. A non-numeric reqCnt throws NumberFormatException,
                // which the JSONException catch here does not handle.
                int reqCount = Integer.parseInt(data.getString("reqCnt"));
                myPoint = data.getString("my_point");

                if (lastReqCount == -1) {
                    lastReqCount = reqCount;
                } else {
                    if (reqCount > lastReqCount) {
                        onServiceRequestSent();
                    } else {
                        lastReqCount = reqCount;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
            progressDialog.dismiss();
        } finally {
            progressDialog.dismiss();
        }
    }

    /**
     * After a failed request, the progress dialog is dismissed if it is showing, any upload
     * streams are closed, and the day's info is requested again.
     */
    @Override
    public void onRequestFail() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (upload != null) {
            upload.closeStreams();
        }

        requestDailyInfo();
    }

    /**
     * Only dollar countries and center 00007 get a dialog, with the same two messages as the
     * non-"Y" branch of showOverPriceWarning. Any other code returns before the dialog is shown.
     */
    private void showExtraMoneyWarning(String ctCode) {
        MessageDialog msgDialog = new MessageDialog(this);

        if (OrderUtil.isDollarCountry(ctCode)) {
            msgDialog.setMessage(getString(R.string.wraning_extra_money));
        } else if ("00007".equals(ctCode)) {
            msgDialog.setMessage(getString(R.string.wraning_extra_money_fra));
        } else
            return;

        msgDialog.show();
        msgDialog.hideRightButton();
        msgDialog.setLeftText(R.string.ok);
        msgDialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
    }


}
