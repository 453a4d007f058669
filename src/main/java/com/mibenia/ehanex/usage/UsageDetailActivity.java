/*
 * Shows one order group's detail screen and lets the user edit, add, delete, return, cancel and
 * pay for its products. initViews reads the group key from the launching intent and sends a
 * group-info request. Every reply comes back through onMessage into handleResult. The group-info
 * reply is parsed into mUsageDetail, and applyUsageDetail redraws the rows, totals, receiver,
 * promotion and payment sections from it, then requests the category list that parseCodeList
 * reads. Child screens are started with numbered request codes, and onActivityResult usually
 * answers them by requesting the group info again. Confirm dialogs record their action in
 * pendingAction, and onLeftClick later acts on that value.
 */
package com.mibenia.ehanex.usage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.sdk.common.util.StringUtil;
import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.DensityUtils;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.payment.PaymentBuyActivity;
import com.mibenia.ehanex.payment.PaymentCompleteActivity;
import com.mibenia.ehanex.payment.PaymentShippingActivity;
import com.mibenia.ehanex.productdetail.ProductAutoPayActivity;
import com.mibenia.ehanex.productdetail.ProductDiscountActivity;
import com.mibenia.ehanex.productdetail.ProductInspectionActivity;
import com.mibenia.ehanex.productdetail.ProductMallurlActivity;
import com.mibenia.ehanex.productdetail.ProductReqEtcActivity;
import com.mibenia.ehanex.productdetail.ProductReqInsuranceActivity;
import com.mibenia.ehanex.productdetail.ProductReqPackWayActivity;
import com.mibenia.ehanex.productdetail.ProductReqSafeActivity;
import com.mibenia.ehanex.productdetail.ProductShippingActivity;
import com.mibenia.ehanex.productdetail.ProductTaxActivity;
import com.mibenia.ehanex.productdetail.ProductTrackingnumActivity;
import com.mibenia.ehanex.productdetail.RcvActivityEx;
import com.mibenia.ehanex.returning.ReturningRequest;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.visa.VisaActivity;
import com.mibenia.ehanex.vo.BaseInfo;
import com.mibenia.ehanex.vo.MyPromoInfo;
import com.mibenia.ehanex.vo.MyRepPromoInfo;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.UsageDetail;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 주문상세 (이용내역)
 *
 */
public class UsageDetailActivity extends CommunicationBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ButtonDialog.OnButtonClickListener {

    /**
     * Category code of the first product. renderProducts sets it at the end of every redraw,
     * before requestCategories runs, so parseCodeList can match category rows against it;
     * openAddProduct also rewrites it.
     */
    private String firstCategory = "";

    /**
     * The next four text fields are protected rather than private, so subclasses can fill the
     * order number views themselves.
     */
    protected TextView titleText;
    private TextView ordererText;
    private TextView centerText;
    private TextView wayText;
    private TextView serviceText;
    private TextView statusText;
    protected TextView ordNumText;
    protected TextView retOrdNumText;

    private LinearLayout productsLayout;
    protected LinearLayout buttonLayout;
    private Button reqCancelButton;
    private TextView totalText;

    private LinearLayout requestLayout;
    private RelativeLayout insuranceLayout;
    private TextView insuranceText;
    private RelativeLayout packingWayLayout;
    private TextView packingWayText;
    private RelativeLayout etcLayout;
    private TextView etcText;
    private TextView taxText;
    private TextView shippingText;
    private TextView discountText;

    protected UsageDetail mUsageDetail;

    private TextView receiverText;
    private TextView phoneText;
    private TextView addressText;
    private TextView zipcodeText;

    private LinearLayout promotionLayout;
    private RelativeLayout promotionRow;
    private ImageView promotionImage;
    private TextView promotionText;
    private TextView cardText;
    /**
     * The two card-use flags are read from the detail in updatePromotionView and passed unchanged
     * to the promotion, add-product and product-detail screens.
     */
    private boolean shinhanVisaUse;
    private boolean hanaVisaUse;
    /**
     * True once a promotion code is attached to this group; it decides whether the promotion row
     * reopens the card screen as authorized (1004) or runs validatePromotionPrice first (1003).
     */
    private boolean promotionApplied;

    private LinearLayout buyPaymentSection, paymentSection;
    private RelativeLayout buyPaymentLayout;
    private TextView buyPaymentText;
    private RelativeLayout deliveryPaymentLayout;
    private TextView deliveryPaymentText;
    private TextView deliveryPriceText;

    private TextView theSlimText;
    private TextView superpassText;
    private TextView autoPayText;
    private String ediGrpSno;
    /**
     * Last total computed in applyUsageDetail; openActivity sends it to every child screen as
     * total_money, and it stays null if the pricing block was skipped.
     */
    String totalMoneyText;
    private String boundGubun;
    /**
     * Set from a child screen's result (requests 1001 and 1002) and consumed on the next redraw by
     * updateInsurance, which shows the warning once and clears the flag.
     */
    private boolean overPriceWarning;

    /**
     * Row checkboxes in product order. Rows get a checkbox only for a group-wide request status,
     * so either every product has one or none does, and list index i always means product i.
     */
    private ArrayList<CheckBox> checkBoxes;
    /**
     * Action code of the dialog last shown through showConfirmDialog or showOverPriceWarning;
     * onLeftClick acts only on 2, 4 and 7.
     */
    protected int pendingAction;

    /**
     * Running sum of product prices that renderProducts builds; applyUsageDetail zeroes it first
     * so repeated refreshes do not add on top of the old sum.
     */
    private double totalPrice;

    /**
     * Raised by updateInsurance when it changes the first product's insurance flag, so
     * applyUsageDetail sends that change to the server once and then lowers the flag.
     */
    private boolean needInsuranceUpdate;

    /**
     * Indexes held while the partial-return confirm dialog (action 7) is open, so onLeftClick can
     * hand them to openReturningRequest.
     */
    private ArrayList<Integer> returnIndexes;

    private TextView securePackingText;
    private RelativeLayout sSafeLayout;

    /**
     * Maps each mall url to the name tag of that mall's last product row; filled only in the
     * inspection-Y layout and passed to the mall-choice screen.
     */
    private HashMap<String, String> mallUrlMap;

    /**
     * Work type and request status as passed in by the caller, not taken from the detail;
     * updatePaymentButtons uses them to hide the delivery payment.
     */
    String workGbn = "";
    String reqStatusCode = "";

    // category settings of the first product
    protected String codeStatus;
    /**
     * Filled by parseCodeList and checked by openAddProduct. Each keeps its previous value until a
     * category row matching firstCategory arrives.
     */
    protected String maxProdCnt;
    protected String hapYn;

    /////////////////////////////////////////////////
    // Override method
    /////////////////////////////////////////////////
    @Override
    public void onMessage(String rawMessage)
    {
        // Every server reply passes through here. The progress dialog is dismissed in finally, so
        // it closes even when the JSON is bad or a handler throws; those failures only show a
        // toast.
        try {
            JSONObject json = new JSONObject(rawMessage);
            String type = json.getString("type");
            // A missing type or code key throws JSONException here, and the reply is then dropped
            // with the parse-error toast.
            int code = json.getInt("code");

            handleResult(type, code, json);
        } catch (JSONException je) {
            Log.e("Common", "onPostReceive JSONException: " + je.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        } catch (Exception e) {
            Log.e("Common", "onPostReceive Exception: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.exception));
        } finally {
            progressDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout supplies every view id looked up in initViews and the render methods.
        return R.layout.activity_usage_history;
    }

    @Override
    protected void initViews() {
        LogUtil.info("NLC", "USage 호출");
        // The group key and routing values come only from the launching intent; without
        // edi_grp_sno the group-info request has no group to ask for.
        boundGubun = getIntent().getStringExtra("bound_gubun");
        ediGrpSno = getIntent().getStringExtra("edi_grp_sno");
        getIntent().getStringExtra("ord_type_cd");
        workGbn = getIntent().getStringExtra("work_gbn");
        reqStatusCode = getIntent().getStringExtra("getReqStatusCd");
        LogUtil.info("NLC", "work_gbn : " + workGbn);
        LogUtil.info("NLC", "getReqStatusCd: " + reqStatusCode);

        titleText = findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.usage_history));
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        CommonFooterDef vgFooter = findViewById(R.id.common_footer_def);
        vgFooter.setButtonOn(R.id.ivUsage);

        ordererText = findViewById(R.id.tvOrderer);
        centerText = findViewById(R.id.tvCenter);
        wayText = findViewById(R.id.tvWay);
        serviceText = findViewById(R.id.tvService);
        statusText = findViewById(R.id.tvStatus);
        ordNumText = findViewById(R.id.tvOrdNum);
        retOrdNumText = findViewById(R.id.tvRetOrdNum);
        productsLayout = findViewById(R.id.llProducts);
        buttonLayout = findViewById(R.id.btnLayout);
        checkBoxes = new ArrayList<>();

        // The tax row is removed for these two center codes; for every other code it is made
        // clickable and opens the tax screen.
        if ("00008".equals(boundGubun) || "00007".equals(boundGubun)) {
            findViewById(R.id.rlTax).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rlTax).setOnClickListener(this);
        }

        taxText = findViewById(R.id.tvTax);

        // Most editable rows below register this activity as click listener, and onClick picks the
        // screen to open by view id.
        RelativeLayout shippingLayout = findViewById(R.id.rlShipping);
        shippingLayout.setOnClickListener(this);
        shippingText = findViewById(R.id.tvShipping);

        RelativeLayout discountLayout = findViewById(R.id.rlDiscount);
        discountLayout.setOnClickListener(this);
        discountText = findViewById(R.id.tvDiscount);

        totalText = findViewById(R.id.tvTotal);
        requestLayout = findViewById(R.id.llRequest);

        insuranceLayout = findViewById(R.id.rlInsurance);
        insuranceLayout.setOnClickListener(this);

        insuranceText = findViewById(R.id.tvInsurance);

        packingWayLayout = findViewById(R.id.rlPackingWay);
        packingWayLayout.setOnClickListener(this);

        packingWayText = findViewById(R.id.tvPackingWay);

        etcLayout = findViewById(R.id.rlEtc);
        sSafeLayout = findViewById(R.id.rlSAFE);

        etcLayout.setOnClickListener(this);
        sSafeLayout.setOnClickListener(this);
        etcText = findViewById(R.id.tvEtc);
        securePackingText = findViewById(R.id.tvSafe);

        RelativeLayout receiverLayout = findViewById(R.id.rlReceiver);
        receiverLayout.setOnClickListener(this);

        receiverText = findViewById(R.id.tvReceiver);

        RelativeLayout phoneLayout = findViewById(R.id.rlPhone);
        phoneLayout.setOnClickListener(this);

        phoneText = findViewById(R.id.tvPhone);

        RelativeLayout addressLayout = findViewById(R.id.rlAddress);
        addressLayout.setOnClickListener(this);

        addressText = findViewById(R.id.tvAddress);
        zipcodeText = findViewById(R.id.tvZipcode);

        promotionLayout = findViewById(R.id.llPromotion);
        promotionRow = findViewById(R.id.rlPromotion);
        promotionRow.setOnClickListener(this);
        promotionImage = findViewById(R.id.ivPromotion);
        cardText = findViewById(R.id.tvCard);
        promotionText = findViewById(R.id.tvPromotion);

        buyPaymentSection = findViewById(R.id.llBuyPaymentSection);
        paymentSection = findViewById(R.id.llPaymentSection);
        buyPaymentLayout = findViewById(R.id.rlBuyPayment);
        buyPaymentLayout.setOnClickListener(this);
        buyPaymentText = findViewById(R.id.tvBuyPayment);
        deliveryPaymentLayout = findViewById(R.id.rlDeliveryPayment);
        deliveryPaymentLayout.setOnClickListener(this);
        deliveryPaymentText = findViewById(R.id.tvDeliveryPayment);
        deliveryPriceText = findViewById(R.id.tvDeliveryPrice);

        reqCancelButton = findViewById(R.id.btnReqCancel);
        reqCancelButton.setOnClickListener(this);

        findViewById(R.id.llAutoPay).setOnClickListener(this);
        autoPayText = findViewById(R.id.tvAutoPayYn);

        findViewById(R.id.btnReturn).setOnClickListener(this);

        // The request is sent only after every view is bound, because the reply handlers write
        // into these fields at once.
        prepareProgressDialog(getString(R.string.search_data));
        requestGroupInfo();
    }


    protected void requestGroupInfo() {
        // Sends the group-info request; its reply arrives as type U010102 and leads to
        // handleUsageResponse. Most child-screen results call this again to redraw the whole
        // screen.
        initWebInterface(RequestBuilder.buildGroupInfoRequest(this, ediGrpSno));
    }

    protected void applyUsageDetail() {
        // The parsed detail is published to the shared UsageManager under this group key before
        // anything is drawn.
        UsageManager.getInstance().putUsageDetail(mUsageDetail, ediGrpSno);
        String currencySign = OrderUtil.getCurrencySymbol(mUsageDetail.getBound_gubun()) + " ";
        // Center 00002 hides the return button both in updateButtons and in renderProducts.
        boolean hideReturn = ("00002".equals(mUsageDetail.getBound_gubun()));
        // Must be zeroed before renderProducts, which adds each product's price into totalPrice.
        totalPrice = 0;

        showOrderInfo();
        renderProducts(currencySign, hideReturn);

        // When the request status falls in the category range, the whole block of totals,
        // receiver, promotion, auto-pay, payment and insurance is skipped. In that case
        // totalMoneyText keeps its previous value.
        if (!OrderUtil.isCategoryRange(mUsageDetail.getReqStatusCd())) {
            showTaxShippingDiscount(currencySign);
            showReceiverInfo();
            updatePromotionView();
            updateAutoPayAndLog();

            // calcTotalPrice needs totalPrice, which renderProducts has just finished adding up,
            // so these two calls cannot swap places.
            String moneyTotal = calcTotalPrice(totalPrice);
            totalMoneyText = moneyTotal;

            totalText.setText(currencySign + Utils.formatNumber(moneyTotal));
            updatePaymentButtons();

            // Etc, packing and insurance rows are refreshed only for inspection option Y; with N
            // the request layout is hidden by showOrderInfo.
            if ("Y".equals(mUsageDetail.getInspection_option())) {
                refreshEtcAndNote();
                updateBoundSections();
                // The insurance decision uses the same total shown on screen, e.g. a total of
                // "3200.0" at center 00007 is within the 3600 limit and switches the row to auto
                // reservation.
                updateInsurance(Double.parseDouble(moneyTotal));

                // insurance change api
                if (needInsuranceUpdate) {
                    // The insurance flag is stored on the first product, so the update names that
                    // product's edi_sno and sends the pair P1=insurance_yn, V1=new value.
                    UsageDetailProd prod = mUsageDetail.getUsageDetailProds().get(0);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("P1", "insurance_yn");
                    params.put("V1", prod.getInsuranceYn());
                    initWebInterface(RequestBuilder.buildEdiUpdateRequest(this, mUsageDetail.getEdiGrpSno(), prod.getEdiSno(), params));
                    needInsuranceUpdate = false;
                }
            }

            // The cancel button is only ever made visible here; -1 is passed where
            // OrderUtil.isActionAvailable expects an index.
            if (OrderUtil.isActionAvailable(reqCancelButton.getId(), mUsageDetail, -1)) {
                reqCancelButton.setVisibility(View.VISIBLE);
            }
        }

        // The slim option row appears only when the preference enables it, inspection is N and the
        // center is 00005. A missing value is shown as N.
        if ("Y".equals(PrefManager.getInstance().getSlimUseYn(this)) && "N".equals(mUsageDetail.getInspection_option())
                && mUsageDetail.getBound_gubun().equals("00005")) {
            LinearLayout slimLayout = findViewById(R.id.llTheSlim);
            slimLayout.setVisibility(View.VISIBLE);
            slimLayout.setOnClickListener(this);
            theSlimText = findViewById(R.id.tvTheSlimYn);

            String theSlimYn = mUsageDetail.getThe_slim_yn();
            if (TextUtils.isEmpty(theSlimYn))
                theSlimText.setText("N");
            else
                theSlimText.setText(theSlimYn);
        }

        // The superpass row requires the global OrderUtil.allowTransfer flag plus order type B at
        // center 00001.
        if (OrderUtil.allowTransfer && isSuperpassEligible()) {
            LinearLayout spLayout = findViewById(R.id.llSuperpass);
            spLayout.setVisibility(View.VISIBLE);
            spLayout.setOnClickListener(this);

            superpassText = findViewById(R.id.tvSuperpass);
            superpassText.setText(mUsageDetail.getSuper_pass_yn());
        }

        LogUtil.info("NLC", "mUsageDetail.getBound_gubun(): " + mUsageDetail.getBound_gubun());
        // The safe-packing row is switched only for centers 00005, 00007 and 00004, where
        // inspection Y shows it with the stored value. Other centers leave the row as the layout
        // defines it.
        if (mUsageDetail.getBound_gubun().equals("00005") || mUsageDetail.getBound_gubun().equals("00007")|| mUsageDetail.getBound_gubun().equals("00004")) {
            if (mUsageDetail.getInspection_option().equals("Y")) {

                sSafeLayout.setVisibility(View.VISIBLE);
                securePackingText.setText(mUsageDetail.getSuper_safe_yn());
            }else {
                sSafeLayout.setVisibility(View.GONE);
            }
        }

        // Requested last so firstCategory is already set by renderProducts when the category reply
        // is matched in parseCodeList.
        requestCategories();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // this indicates success
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result of a screen opened through openActivity: it may flag an over-price
                // warning for the next redraw. It then passes RESULT_OK on to this activity's
                // caller and reloads.
                case 1001:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (!extras.isEmpty()) {
                            overPriceWarning = extras.getBoolean("warning_over_price");
                        }
                    }
                    setResult(resultCode);
                    requestGroupInfo();
                    break;
                // The promotion screen returned a code: it is sent as a group-level EDI update
                // (null edi_sno), with P1=promotion_code and V1 the code. promotionApplied is set
                // at once, without waiting for a reload.
                case 1003:
                {
                    if (data != null) {
                        String code = data.getStringExtra("promotion_code");

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("P1", "promotion_code");
                        params.put("V1", code);

                        initWebInterface(RequestBuilder.buildEdiUpdateRequest(this, mUsageDetail.getEdiGrpSno(), null, params));

                        promotionApplied = true;
                    }
                }
                break;
                case 1004:
                {
                    // The authorized promotion screen finished, so the applied flag is cleared and
                    // the reload decides from the server data whether a code is still attached.
                    promotionApplied = false;
                    requestGroupInfo();
                }
                break;
                // 상품상태 수정 후 콜백
                case 1002:
                    // Product-detail result, handled like 1001 so an over-price flag from that
                    // screen reaches updateInsurance on the reload.
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (!extras.isEmpty()) {
                            overPriceWarning = extras.getBoolean("warning_over_price");
                        }
                    }
                    setResult(resultCode);
                    requestGroupInfo();
                    break;
                case 1005: //상품추가하기 후 콜백
                    setResult(resultCode);
                    requestGroupInfo();
                    break;
                case 1006: // 자동결제신청, 슈퍼패스신청 콜백
                    setResult(resultCode);
                    requestGroupInfo();
                    break;
                case 1008:
                    requestGroupInfo();
                    break;
                case 1007: // 반품신청후 콜백
                    // A finished return request closes this screen and reports RESULT_OK to the
                    // caller instead of reloading.
                    Utils.finishWithResult(this, Activity.RESULT_OK);
                    break;
                case 1010:
                    setResult(resultCode);
                    requestGroupInfo();
                    break;
                // The mall-choice screen sends back the chosen url, and the add-product flow
                // starts with it. A missing url still opens that flow, just without a preset url.
                case 1009:
                    String url = null;
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (!extras.isEmpty()) {
                            url = extras.getString("url");
                        }
                    }

                    openAddProduct(url);
                    break;
                case 1011:
                    requestGroupInfo();
                    break;
                case 1012:
                    requestGroupInfo();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();

        switch (buttonId) {
            case R.id.btnReturn: {
                // Checkbox positions equal product positions (see checkBoxes), so these indexes
                // can be handed straight to ReturningRequest.
                ArrayList<Integer> arrIdx = new ArrayList<>();
                for (int i = 0; i < checkBoxes.size(); ++i) {
                    if (checkBoxes.get(i).isChecked()) {
                        arrIdx.add(i);
                    }
                }

                if (arrIdx.size() > 0) {
                    // For order type B with inspection N, a return must cover every product. With
                    // inspection Y and request status 00005, a partial return first asks for
                    // confirmation (action 7). Any other B case opens the return screen directly.
                    if (mUsageDetail.getOrd_type_cd().equals("B")) {
                        if (mUsageDetail.getInspection_option().equals("N")) {
                            if (arrIdx.size() != mUsageDetail.getUsageDetailProds().size()) {
                                showConfirmDialog(0, getString(R.string.check_all_item));
                                break;
                            }
                        } else {
                            if (arrIdx.size() != mUsageDetail.getUsageDetailProds().size() && "00005".equals(mUsageDetail.getReqStatusCd())) {
                                returnIndexes = arrIdx;
                                showConfirmDialog(7, getString(R.string.alert_return_change_status));
                                break;
                            }
                        }
                        openReturningRequest(arrIdx);
                    } else
                        showConfirmDialog(4, String.format(getString(R.string.dlg_ret_msg), "" + arrIdx.size()));
                } else
                    Utils.showToastShort(this, getString(R.string.select_returning_prod));
            }
            break;
            case R.id.btnAdd: {
                // Limits by current product count, checked in this order: 49 or more is refused;
                // exactly 10 with inspection Y is refused; exactly 45 is refused. From 6 up, a
                // notice must be confirmed before adding. For example, 7 products with inspection
                // N shows the notice, then adds.
                if (OrderUtil.needsInspection(this, mUsageDetail)) {
                    if ((mUsageDetail.getUsageDetailProds().size() >= 49)) {
                        showAlertMessage(getString(R.string.over_50_prods));
                    } else {
                        if (mUsageDetail.getUsageDetailProds().size() == 10 && "Y".equals(mUsageDetail.getInspection_option())) {
                            showAlertMessage(getString(R.string.over_10_prods));
                        } else if (mUsageDetail.getUsageDetailProds().size() == 45) {
                            showAlertMessage(getString(R.string.over_46_prods));
                        } else if (mUsageDetail.getUsageDetailProds().size() >= 6) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getString(R.string.health_category_msg));
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With more than one distinct mall url the user first picks a
                                    // mall (request 1009); otherwise the first product's url is
                                    // used directly.
                                    if (hasMultipleProducts())
                                        openChoiceMallUrl();
                                    else
                                        openAddProduct(mUsageDetail.getUsageDetailProds().get(0).getJehuSiteUrl());
                                }
                            });

                            builder.show();
                        } else if (hasMultipleProducts())
                            openChoiceMallUrl();
                        else
                            openAddProduct(mUsageDetail.getUsageDetailProds().get(0).getJehuSiteUrl());
                    }
                } else {
                    Utils.showToastShort(this, getString(R.string.cannot_add_prod));
                }
            }
            break;
            case R.id.btnDel: {
                // get selected index and check it
                ArrayList<UsageDetailProd> prods = mUsageDetail.getUsageDetailProds();
                boolean isValid = true;
                // If any product's status name contains the postpone-stock text, that fact is
                // passed into every per-row storage check below.
                String waiting_no = getString(R.string.postpone_stock);
                boolean isWaitingno2 = false;

                for (int i = 0; i < prods.size(); i++) {
                    if (prods.get(i).getReqStatusNm().contains(waiting_no))
                        isWaitingno2 = true;
                }
                boolean isNotSuper = "N".equals(mUsageDetail.getInspection_option());
                // A group must keep at least one product, so deletion needs two or more.
                if (prods.size() < 2) {
                    Utils.showToastShort(this, getString(R.string.cannot_del_prod));
                } else {
                    int chkSelected = 0;
                    for (int i = 0; i < checkBoxes.size(); ++i) {
                        if (checkBoxes.get(i).isChecked()) {
                            // Each checked row must still pass the waiting-storage check; the
                            // first failure shows a toast and stops the scan.
                            if (!OrderUtil.isWaitingStorage(this, prods.get(i).getReqStatusNm(), isWaitingno2, isNotSuper)) {
                                isValid = false;
                                Utils.showToastShort(this, getString(R.string.cannot_del_prod_ipgo));
                                break;
                            }
                            ++chkSelected;
                        }
                    }

                    // Selecting every product is refused. If nothing is checked the count is 0 and
                    // the confirm dialog still opens, and requestDeleteSelected then asks the user
                    // to select a product.
                    if (prods.size() == chkSelected) // All delete
                    {
                        Utils.showToastShort(this, getString(R.string.cannot_delete_all_prod));
                        break;
                    }

                    if (isValid)
                        showConfirmDialog(2, getString(R.string.delete_product));
                }
            }
            break;
            case R.id.rlShipping:
                openActivity(ProductShippingActivity.class);
                break;
            case R.id.rlTax:
                openActivity(ProductTaxActivity.class);
                break;
            case R.id.rlDiscount: {
                // get total money
                String moneyTotal = calcTotalPrice(totalPrice);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("total_money", moneyTotal);
                openActivity(ProductDiscountActivity.class, params);
            }
            break;
            case R.id.btnReqCancel:
                confirmCancelRequest();
                break;
            case R.id.rlEtc:
                openActivity(ProductReqEtcActivity.class);
                break;
            case R.id.rlSAFE:
                openActivity(ProductReqSafeActivity.class);
                break;
            case R.id.llInspection:
                openActivity(ProductInspectionActivity.class);
                break;
            case R.id.llDeliveryStatus:
                openTrackingInfo(v);
                break;
            case R.id.rlInsurance: {
                String status = "N";
                // The tag is the Y/N value that updateInsurance set; N is assumed when no tag has
                // been set yet.
                if (insuranceText.getTag() != null)
                    status = insuranceText.getTag().toString();

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("auto_sign", status);
                openActivity(ProductReqInsuranceActivity.class, params);
            }
            break;
            case R.id.rlPackingWay:
                openActivity(ProductReqPackWayActivity.class);
                break;
            case R.id.rlReceiver:
                openActivity(RcvActivityEx.class);
                break;
            case R.id.rlPromotion: {
                Intent promotionIntent = new Intent(this, VisaActivity.class);
                promotionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                promotionIntent.putExtra("bound_gubun", mUsageDetail.getBound_gubun());
                promotionIntent.putExtra("inspection_option", mUsageDetail.getInspection_option());
                promotionIntent.putExtra("req_status_cd", mUsageDetail.getReqStatusCd());
                promotionIntent.putExtra("shinhan_visa_card_use", shinhanVisaUse);
                promotionIntent.putExtra("hana_visa_card_use", hanaVisaUse);

                // With a code already applied, the card screen opens as authorized with the group
                // and card code, and its result (1004) reloads. Otherwise the total and product
                // images must pass validatePromotionPrice before the code-entry screen (1003)
                // opens.
                if (promotionApplied) {
                    promotionIntent.putExtra("edi_grp_sno", mUsageDetail.getEdiGrpSno());
                    promotionIntent.putExtra("authorized", true);
                    promotionIntent.putExtra("card_cd", mUsageDetail.getCardCd());
                    startActivityForResult(promotionIntent, 1004);
                } else if (validatePromotionPrice()) {
                    promotionIntent.putExtra("authorized", false);
                    startActivityForResult(promotionIntent, 1003);
                }
            }
            break;
            case R.id.ivDetail:
                openProductDetail(Integer.parseInt(v.getTag().toString()));
                break;
            case R.id.ivTrans:
                // The row tag is the product index. A product without an invoice number opens the
                // tracking-number entry screen, and its result (1010) reloads the group.
                if (TextUtils.isEmpty(mUsageDetail.getUsageDetailProds().get((Integer) v.getTag()).getGlobalInvcSno())) {
                    Intent transIntent = new Intent(this, ProductTrackingnumActivity.class);
                    transIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    transIntent.putExtra("index", Integer.parseInt(v.getTag().toString()));
                    startActivityForResult(transIntent, 1010);
                } else if (isTrackable()) {
                    int i = Integer.parseInt(v.getTag().toString());
                    UsageDetailProd prod = mUsageDetail.getUsageDetailProds().get(i);

                    Intent trackingIntent = new Intent(this, TrackingActivity.class);
                    String centerCode = mUsageDetail.getBound_gubun();
                    String companyCode = prod.getGlobalDeliCompCd();
                    String companyUrl = prod.getGlobalDeliUrl();
                    String transGb = prod.getTransGb();

                    // 기본 세팅
                    trackingIntent.putExtra("trans_gb", transGb);
                    trackingIntent.putExtra("bound_gubun", centerCode);
                    trackingIntent.putExtra("global_deli_comp_cd", companyCode);
                    trackingIntent.putExtra("global_deli_url", companyUrl);

                    // Transport type 1 tracks with the product's own company code and invoice.
                    // Type 2 uses the invc_sno extra from this screen's launching intent. Type 3
                    // asks the server for the product's EDI info. Anything else shows the
                    // disabled-service toast.
                    if (transGb.equals("1"))
                    {
                        String trackingNum = prod.getGlobalInvcSno();

                        if (TextUtils.isEmpty(companyCode) || TextUtils.isEmpty(trackingNum))
                            Toast.makeText(this, getString(R.string.wblnum_empty), Toast.LENGTH_SHORT).show();
                        else {
                            trackingIntent.putExtra("global_invc_sno", trackingNum);
                            startActivity(trackingIntent);
                        }
                    } else if (transGb.equals("2"))
                    {
                        trackingIntent.putExtra("global_invc_sno", getIntent().getStringExtra("invc_sno"));
                        startActivity(trackingIntent);
                    } else if (transGb.equals("3")) {
                        String ediSno = prod.getEdiSno();
                        requestDetail(ediSno);
                    } else
                        Toast.makeText(this, getString(R.string.disable_service), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, getString(R.string.disable_service), Toast.LENGTH_SHORT).show();
                break;
            case R.id.rlBuyPayment:
            case R.id.rlDeliveryPayment:
                // Both payment rows open a payment screen, chosen from the tag that
                // updatePaymentButtons set.
                disableViewTree(v);
                break;
            case R.id.llTheSlim: {
                Intent slimIntent = new Intent(this, TheSlimActivityEx.class);
                slimIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Shares request code 1010 with the tracking-number screen, so its result also
                // passes RESULT_OK on to the caller and reloads.
                startActivityForResult(slimIntent, 1010);
            }
            break;
            case R.id.llSuperpass: {
                startActivityForResult(new Intent(this, SuperPassResultActivity.class), 1006);
            }
            break;
            case R.id.llAutoPay: {
                startActivityForResult(new Intent(this, ProductAutoPayActivity.class), 1006);
            }
            break;
            case R.id.llMallURL: {
                // The header's tag holds a mall url; the first product with the same url gives the
                // index. If none matches, -1 is sent to the mall-url screen.
                ArrayList<UsageDetailProd> usageDetailProds = mUsageDetail.getUsageDetailProds();
                int prodSize = usageDetailProds.size();
                int prodIndex = -1;

                for (int i = 0; i < prodSize; i++) {
                    UsageDetailProd prod = usageDetailProds.get(i);
                    String siteUrl = prod.getJehuSiteUrl();
                    if (siteUrl != null && siteUrl.equals(v.getTag())) {
                        prodIndex = i;
                        break;
                    }
                }

                Intent mallUrlIntent = new Intent(this, ProductMallurlActivity.class);
                mallUrlIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mallUrlIntent.putExtra("index", prodIndex);
                startActivityForResult(mallUrlIntent, 1008);
            }
            break;
            case R.id.llTracking: {
                ArrayList<UsageDetailProd> usageDetailProds = mUsageDetail.getUsageDetailProds();
                int prodSize = usageDetailProds.size();
                int prodIndex = -1;

                for (int i = 0; i < prodSize; i++) {
                    UsageDetailProd prod = usageDetailProds.get(i);
                    String globalInvcSno = prod.getGlobalInvcSno();
                    // Same lookup by invoice number, except that index 0 is sent when no product
                    // matches.
                    if (globalInvcSno != null && globalInvcSno.equals(v.getTag())) {
                        prodIndex = i;
                        break;
                    }
                }

                Intent trackingNumIntent = new Intent(this, ProductTrackingnumActivity.class);
                trackingNumIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                trackingNumIntent.putExtra("index", prodIndex >= 0 ? prodIndex : 0);
                startActivityForResult(trackingNumIntent, 1010);
            }
            break;
        }
    }

    @Override
    public void onLeftClick() {
        // Runs for the OK button of dialogs that registered this activity: 7 opens the partial
        // return, 2 deletes the checked rows and 4 sends the return request. The over-price
        // warning (3) and the U010310 notice (1) have no branch, so OK does nothing more for them.
        if (pendingAction == 7) {
            openReturningRequest(returnIndexes);
        } else if (pendingAction == 2) {
            // delete selected product
            requestDeleteSelected();
        } else if (pendingAction == 4) {
            // request return selected
            requestInspectionSelected();
        }
    }

    @Override
    public void onRightClick() {
    }

    /////////////////////////////////////////////////
    // private method
    /////////////////////////////////////////////////
    private void openReturningRequest(ArrayList<Integer> arrIdx) {
        // Returns are entered on a separate screen that receives the chosen product indexes; its
        // OK result (1007) closes this screen.
        Intent intent = new Intent(this, ReturningRequest.class);
        intent.putIntegerArrayListExtra("arrIdx", arrIdx);
        startActivityForResult(intent, 1007);
    }

    protected void parseUsageDetail(JSONObject json) throws JSONException {
        Gson gson = new Gson();
        // Gson fills the group fields from the whole object. Products are then added one by one
        // from the list array, so the product list keeps the server's order.
        mUsageDetail = gson.fromJson(json.toString(), UsageDetail.class);

        JSONArray list = json.getJSONArray("list");

        for (int i = 0; i < list.length(); i++) {
            UsageDetailProd prod = gson.fromJson(list.get(i).toString(), UsageDetailProd.class);
            mUsageDetail.getUsageDetailProds().add(prod);
        }

        // The auto-pay row is hidden for every order type except B. This runs inside parsing,
        // before applyUsageDetail draws anything.
        if (!"B".equals(mUsageDetail.getOrd_type_cd())) {
            findViewById(R.id.llAutoPay).setVisibility(View.GONE);
        }
    }

    protected void handleUsageResponse(JSONObject json) throws JSONException {
        // Order matters: the detail must exist before the two promotion lists are appended to it,
        // and drawing uses all three.
        parseUsageDetail(json);
        parseMyRepPromoInfo(json);
        parsePromoInfo(json);
        applyUsageDetail();
    }

    protected void showErrorDialog(String msg) {

        // Shows an OK-only dialog whose listener does nothing, so it never changes pendingAction
        // and never triggers an action in onLeftClick.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(msg);
        dialog.show();
        dialog.hideTitle();
        dialog.setLeftText(R.string.ok);
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        dialog.hideRightButton();
        dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    protected void handleResult(String type, int code, JSONObject json) throws JSONException {
        // data and msg are read before the type is checked, so every reply must carry both or it
        // ends in onMessage's parse-error toast.
        JSONObject data = json.getJSONObject("data");
        String msg = json.getString("msg");
        if (type.equals("U010102")) {
            // OrderUtil.showResultError decides how the code is judged; when it returns false for
            // the group-info reply the screen closes, otherwise the detail is parsed and drawn.
            if (!OrderUtil.showResultError(this, code)) {
                finish();
            } else {
                handleUsageResponse(data);
            }
        } else if (type.equals("U010112")) {
            // Reply to the cancel request sent from confirmCancelRequest; when it passes, the
            // screen closes with RESULT_OK.
            if (OrderUtil.showResultError(this, code)) {
                Utils.finishWithResult(this, Activity.RESULT_OK);
            }
        } else if (type.equals("U010111")) {
            // For these update and delete replies a zero code counts as success and triggers a
            // reload; any other code shows the server's msg.
            if (OrderUtil.isZeroValue(code)) {
                requestGroupInfo();
            } else {
                Utils.showToastShort(this, msg);
            }
        } else if (type.equals("U010114")) {
            if (OrderUtil.isZeroValue(code)) {
                // Marks the caller's result as OK before reloading, so the list behind this screen
                // can refresh after a delete.
                setResult(Activity.RESULT_OK);
                requestGroupInfo();
                Utils.showToastShort(this, getString(R.string.success_del_prod));
            } else {
                Utils.showToastShort(this, msg);
            }
        } else if (type.equals("U010310")) {
            if (OrderUtil.isZeroValue(code)) {
                String dt = data.getString("in_ymdh");
                // The server's mesg text is shown in a confirm dialog with action 1.
                showConfirmDialog(1, data.getString("mesg"));
            } else {
                Utils.showToastShort(this, msg);
            }
        } else if (type.equals("U010122")) {
            // no action for this response
        } else if ("U070104".equals(type)) {
            // A return reply closes the screen only when it carries a ret_grp_sno; otherwise
            // nothing happens.
            if (!data.isNull("ret_grp_sno")) {
                Utils.showToastShort(this, getString(R.string.complete_return));
                Utils.finishWithResult(this, Activity.RESULT_OK);
            }
        }

        // The category-list reply is checked outside the else-if chain above, so it is handled
        // whatever branch ran before it.
        if ("U010302".equals(type)) {
            parseCodeList(data);
        }
    }

    private void parseCodeList(JSONObject json) {

        LogUtil.info("NLC", "이값은? ");
        try {
            JSONArray ja = json.getJSONArray("list");

            // Runs i from 1 to length and reads element i-1, so every element is visited once.
            // Each field is read with getString, so an element missing any key throws, and parsing
            // stops at that element.
            for (int i = 1; i <= ja.length(); i++) {
                LogUtil.verbose("NLC", "index: " + i);
                String rcd_val = ja.getJSONObject(i - 1).getString("code_valu");
                String nm = ja.getJSONObject(i - 1).getString("code_nm");
                // This local shadows the field of the same name; the field is assigned only for
                // the matching category below.
                String codeStatus = ja.getJSONObject(i - 1).getString("status");
                String msg = ja.getJSONObject(i - 1).getString("alert_msg");
                String ord_qty = ja.getJSONObject(i - 1).getString("max_qty");
                String brd_nm = ja.getJSONObject(i - 1).getString("prod_brand_nm");
                String hap_yn = ja.getJSONObject(i - 1).getString("hap_yn");
                String max_prod_cnt = ja.getJSONObject(i - 1).getString("max_prod_cnt");
                String prod_img_url = ja.getJSONObject(i - 1).getString("prod_img_url");
                String site_url = ja.getJSONObject(i - 1).getString("site_url");

                // Only the row whose code_valu equals the first product's category updates the
                // three fields; if several rows match, the last one wins.
                if ((rcd_val).equals(firstCategory)) {
                    this.codeStatus = codeStatus;
                    this.maxProdCnt = max_prod_cnt;
                    this.hapYn = hap_yn;
                    LogUtil.info("NLC", "codeSt : " + codeStatus);
                    LogUtil.info("NLC", "max_prod_cnt : " + max_prod_cnt);
                    LogUtil.info("NLC", "hap : " + hap_yn);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshEtcAndNote() {
        // The etc row shows a hint built from the stored box option name.
        etcText.setText(OrderUtil.getSelectionHint(this, mUsageDetail.getRemoveBoxOptionNm()));

        String note = mUsageDetail.getJehu_prod_deli_note();
        LogUtil.info("NLC", "note : "+ note);
        // A note that is empty or equals the dash resource counts as not selected.
        if (!TextUtils.isEmpty(note) && !note.equals(getString(R.string.dash))) {
            packingWayText.setText(getString(R.string.complete_select));
        } else {
            packingWayText.setText(getString(R.string.no_select));
        }
    }


    private void updatePaymentButtons() {
        // The tags set here are what disableViewTree reads. For the buy row, pay2=Y means a
        // payment is requested, comp2=Y means it is complete, and neither hides the row and its
        // section.
        if (mUsageDetail.getOrderDataPay2().equals("Y")) {
            buyPaymentLayout.setTag("PAYMENT_REQUEST");
            buyPaymentText.setText(getString(R.string.buy_payment_request));
        } else if (mUsageDetail.getOrderDataComp2().equals("Y")) {
            buyPaymentLayout.setTag("PAYMENT_COMPLETE");
            buyPaymentText.setText(getString(R.string.buy_payment_complete));
        } else {
            buyPaymentSection.setVisibility(View.GONE);
            buyPaymentLayout.setVisibility(View.GONE);
        }

        // The delivery row follows the same rule with pay1/comp1. A request also shows the
        // settlement amount followed by the weight in brackets, and pay status 00002 changes the
        // complete text to the deposit-confirm text.
        if (mUsageDetail.getOrderDataPay1().equals("Y")) {
            deliveryPaymentLayout.setTag("PAYMENT_REQUEST");
            deliveryPaymentText.setText(getString(R.string.delivery_payment_request));
            deliveryPriceText.setText(mUsageDetail.getSettAmt() + " (" + mUsageDetail.getProdWeight() + ")");
        } else if (mUsageDetail.getOrderDataComp1().equals("Y")) {
            deliveryPaymentLayout.setTag("PAYMENT_COMPLETE");

            if ("00002".equals(mUsageDetail.getPayStatusCd())) {
                deliveryPaymentText.setText(getString(R.string.confirm_deposit));
            } else {
                deliveryPaymentText.setText(getString(R.string.delivery_payment_complete));
            }

            mUsageDetail.getEdiInvcSno().equals("");

        } else {
            paymentSection.setVisibility(View.GONE);
            deliveryPaymentLayout.setVisibility(View.GONE);
        }

        // hide the delivery payment when the request status is 00004 and the work type contains F
        if (workGbn!=null) {
            // reqStatusCode and workGbn here are the launching intent's values, not the reloaded
            // detail's.
            if ("00004".equals(reqStatusCode) && workGbn.contains("F")) {
                paymentSection.setVisibility(View.GONE);
                deliveryPaymentLayout.setVisibility(View.GONE);
            }
        }

        // If both rows ended up hidden, both section containers are hidden as well, so no empty
        // payment block remains.
        if (buyPaymentLayout.getVisibility() == View.GONE && deliveryPaymentLayout.getVisibility() == View.GONE) {
            buyPaymentSection.setVisibility(View.GONE);
            paymentSection.setVisibility(View.GONE);
        }
    }

    private void updatePromotionView() {
        TextView lineProm = findViewById(R.id.tvLinePromotion);
        // The promotion block can appear only when inspection is N, request status is 00004 and
        // the center is not 00006, 00004 or 00002; every other case hides it.
        if (!"N".equals(mUsageDetail.getInspection_option())) {
            promotionLayout.setVisibility(View.GONE);
            promotionRow.setVisibility(View.GONE);
            promotionText.setVisibility(View.GONE);
            lineProm.setVisibility(View.GONE);
        } else {
            if (!"00004".equals(mUsageDetail.getReqStatusCd())) {
                promotionLayout.setVisibility(View.GONE);
                promotionRow.setVisibility(View.GONE);
                promotionText.setVisibility(View.GONE);
                lineProm.setVisibility(View.GONE);
            } else {
                String centerCode = mUsageDetail.getBound_gubun();
                if ("00006".equals(centerCode) || "00004".equals(centerCode) || "00002".equals(centerCode)) {
                    promotionLayout.setVisibility(View.GONE);
                    promotionRow.setVisibility(View.GONE);
                    lineProm.setVisibility(View.GONE);
                } else {
                    shinhanVisaUse = mUsageDetail.getShinhanVisaCardUseYn().equals("Y");
                    hanaVisaUse = mUsageDetail.getHanaVisaCardUseYn().equals("Y");
                    // The card-use flags are updated before the code is checked, so they are
                    // current even when the block stays hidden.
                    String code = mUsageDetail.getPromotion_code().trim();
                    if (!TextUtils.isEmpty(code)) {
                        promotionApplied = true;

                        // remove space
                        code = code.replaceAll("\\s", "");

                        // hide code
                        StringBuilder codeBuilder = new StringBuilder();
                        codeBuilder.append(code.substring(0, 3)).append("***");

                        code = codeBuilder.toString();

                        if (code.length() > 0) {
                            promotionLayout.setVisibility(View.VISIBLE);
                            promotionRow.setVisibility(View.VISIBLE);

                            String cardCd = mUsageDetail.getCardCd();
                            // Card codes 00003, 00004 and 00005 each pick a card label; any other
                            // code leaves the label as it was.
                            if ("00003".equals(cardCd)) {
                                cardText.setText(R.string.shinhan_visa_card);
                            } else if ("00004".equals(cardCd)) {
                                cardText.setText(R.string.hana_visa_card);
                            } else if ("00005".equals(cardCd)) {
                                cardText.setText(R.string.woori_visa_card);
                            }

                            promotionText.setText(getString(R.string.complete_authvisa) + "(" + code + ")");
                            lineProm.setVisibility(View.VISIBLE);
                        } else if (!shinhanVisaUse && !hanaVisaUse) {
                            promotionLayout.setVisibility(View.GONE);
                            promotionRow.setVisibility(View.GONE);
                            lineProm.setVisibility(View.GONE);
                        } else {
                            promotionLayout.setVisibility(View.VISIBLE);
                            promotionRow.setVisibility(View.VISIBLE);
                            promotionImage.setVisibility(View.VISIBLE);
                            promotionText.setText(R.string.not_auth);
                            lineProm.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With no code attached, the row is shown as not authorized only when at
                        // least one card-use flag is Y, so the user can open it to authorize.
                        if (!shinhanVisaUse && !hanaVisaUse) {
                            promotionLayout.setVisibility(View.GONE);
                            promotionRow.setVisibility(View.GONE);
                            lineProm.setVisibility(View.GONE);
                        } else {
                            promotionLayout.setVisibility(View.VISIBLE);
                            promotionRow.setVisibility(View.VISIBLE);
                            promotionImage.setVisibility(View.VISIBLE);
                            promotionText.setText(R.string.not_auth);
                            promotionRow.setOnClickListener(this);
                            lineProm.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    private boolean validatePromotionPrice() {
        // get real price without symbol
        String totalMoney = totalText.getText().toString();
        totalMoney = totalMoney.replace(OrderUtil.getCurrencySymbol(mUsageDetail.getBound_gubun()), "");
        totalMoney = totalMoney.replace(",", "");
        totalMoney = totalMoney.trim();

        double money = Double.parseDouble(totalMoney);
        // A total under 100 is refused. For example, a parsed 99.5 shows the check-price toast and
        // the promotion screen does not open.
        if (money < 100) {
            Utils.showToastShort(this, getString(R.string.plz_check_total_price));
            return false;
        }

        // Every product also needs a non-blank image url; the first null or blank one stops the
        // check.
        for (int i = 0; i < mUsageDetail.getUsageDetailProds().size(); i++) {
            String prodImg = mUsageDetail.getUsageDetailProds().get(i).getJehuProdImgUrl();
            if (prodImg == null) {
                Utils.showToastShort(this, getString(R.string.plz_input_prod_info_img));
                return false;
            } else if (prodImg.trim().length() == 0) {
                Utils.showToastShort(this, getString(R.string.plz_input_prod_info_img));
                return false;
            }
        }


        return true;
    }

    /**
     * Tracking is refused for center 00002 and for request statuses 00020 and 99999; everything
     * else is trackable.
     */
    private boolean isTrackable() {
        boolean result = true;
        if ("00002".equals(mUsageDetail.getBound_gubun()))
            result = false;
        else {
            String statusCd = mUsageDetail.getReqStatusCd();
            if ("00020".equals(statusCd) || "99999".equals(statusCd))
                result = false;
        }
        return result;
    }

    protected void requestCategories() {
        prepareProgressDialog(getString(R.string.search_category));
        // The reply arrives as U010302 and goes to parseCodeList, which matches the rows against
        // firstCategory.
        initWebInterface(RequestBuilder.buildOrderCheckRequest(this, mUsageDetail.getBound_gubun(), mUsageDetail.getInspection_option(), mUsageDetail.getOrd_type_cd(), mUsageDetail.getVehicle()));
    }

    private void showOrderInfo() {
        ordererText.setText(mUsageDetail.getOrdNmKor());
        centerText.setText(OrderUtil.getCountryName(this, mUsageDetail.getBound_gubun()));

        // A missing vehicle value counts as air; only S selects ship, and the same rule picks the
        // row icon in renderProducts.
        if (mUsageDetail.getVehicle() == null)
            wayText.setText(getString(R.string.express_air));
        else {
            String trans = mUsageDetail.getVehicle().equals("S") ? getString(R.string.express_ship) : getString(R.string.express_air);
            wayText.setText(trans);
        }

        // 검품 옵션 Y(General Process), N(Fast)
        String inspection_option_ =  mUsageDetail.getInspection_option();
        if("N".equals(inspection_option_)){
            serviceText.setText(getString(R.string.the_fast_application));
            requestLayout.setVisibility(View.GONE);
        } else if ("Y".equals(inspection_option_)) {
            serviceText.setText(getString(R.string.general_application));
            requestLayout.setVisibility(View.VISIBLE);
        } else {
            // Any inspection option other than Y or N keeps the request layout visible but leaves
            // the service text unchanged.
            requestLayout.setVisibility(View.VISIBLE);
        }

        // Center 00002 hides the request layout whatever the inspection option.
        if (mUsageDetail.getBound_gubun().equals("00002")) {
            requestLayout.setVisibility(View.GONE);
        }
        statusText.setText(mUsageDetail.getMstReqStatusNm());
        ordNumText.setText(mUsageDetail.getEdiGrpSno());

    }

    private void showReceiverInfo() {
        receiverText.setText(mUsageDetail.getRcv_nm_kor());
        phoneText.setText(buildReceiverPhone());
        addressText.setText(buildReceiverAddress());
        zipcodeText.setText(buildReceiverZipcode());
    }


    private String buildReceiverPhone() {
        boolean valid = true;
        // All three parts must be non-empty, or the phone shows as empty. For example, "02",
        // "123", "4567" gives "02-123-4567".
        if (mUsageDetail.getRcv_phone1().equals("")) valid = false;
        else if (mUsageDetail.getRcv_phone2().equals("")) valid = false;
        else if (mUsageDetail.getRcv_phone3().equals("")) valid = false;

        String phone = "";
        if (valid)
            phone = String.format("%s-%s-%s", mUsageDetail.getRcv_phone1(), mUsageDetail.getRcv_phone2(), mUsageDetail.getRcv_phone3());

        return phone;
    }

    private String buildReceiverAddress() {
        String address = "";
        if (!mUsageDetail.getRcv_addr1().equals(""))
            address = mUsageDetail.getRcv_addr1();

        // The second address line is added, after a space, only when the first line is present.
        if (!address.equals("")) // address 1
        {
            if (!mUsageDetail.getRcv_addr2().equals(""))
                address += " " + mUsageDetail.getRcv_addr2();
        }
        return address;
    }

    private String buildReceiverZipcode() {
        String zipcode = "";

        if (!TextUtils.isEmpty(mUsageDetail.getRcv_zipcode1()))
            zipcode = mUsageDetail.getRcv_zipcode1();

        // The second zip part is joined with a hyphen only after a non-empty first part, e.g.
        // "123" and "45" give "123-45"; a second part alone is dropped.
        if (!TextUtils.isEmpty(zipcode)) {
            if (!TextUtils.isEmpty(mUsageDetail.getRcv_zipcode2()))
                zipcode += "-" + mUsageDetail.getRcv_zipcode2();
        }
        return zipcode;
    }

    private void showTaxShippingDiscount(String currencySing) {
        // Amounts are shown from the detail's string fields through Utils.formatNumber, prefixed
        // with the sign passed in.
        taxText.setText(currencySing + Utils.formatNumber(mUsageDetail.getTotSalesTaxUsdAmt()));
        shippingText.setText(currencySing + Utils.formatNumber(mUsageDetail.getTotShippingUsdAmt()));
        discountText.setText(currencySing + Utils.formatNumber(mUsageDetail.getTotDiscountUsdAmt()));
    }

    private String calcTotalPrice(double totJehuMoney) {

        // Each amount is scaled by 100, combined, then divided back. Example: products 12.5, tax
        // "1.25", shipping "3", discount "0.75" gives (1250 + 125 + 300 - 75) / 100 = 16.0,
        // returned as "16.0".
        double moneyTax = Double.parseDouble(mUsageDetail.getTotSalesTaxUsdAmt()) * 100;
        double moneyShipping = Double.parseDouble(mUsageDetail.getTotShippingUsdAmt()) * 100;
        double moneyDiscount = Double.parseDouble(mUsageDetail.getTotDiscountUsdAmt()) * 100;
        String moneyTotal = String.valueOf((totJehuMoney * 100 + moneyTax + moneyShipping - moneyDiscount) / 100);

        // The digits after the point decide which return runs; both compute the same sum, so the
        // caller always gets String.valueOf of the total.
        String decimal = moneyTotal.substring(moneyTotal.indexOf(".") + 1, moneyTotal.length());
        if (Double.parseDouble(decimal) > 0) {
            return moneyTotal;
        }

        return String.valueOf((totJehuMoney * 100 + moneyTax + moneyShipping - moneyDiscount) / 100);
    }

    private void confirmCancelRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.request_cancel));
        // The affirmative answer is placed on the negative button and sends the cancel request for
        // this group. The no button has no listener and only closes the dialog.
        builder.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initWebInterface(RequestBuilder.buildGroupDetailRequest(UsageDetailActivity.this, ediGrpSno));
            }
        });
        builder.setPositiveButton(getString(R.string.no), null);
        builder.show();
    }

    private void requestDeleteSelected() {
        ArrayList<String> arrIdx = new ArrayList<>();
        boolean hasSelect = false;
        for (int i = 0; i < checkBoxes.size(); ++i) {
            if (checkBoxes.get(i).isChecked()) {
                // The checkbox tags hold each product's edi_sno, set in renderProducts, so the
                // delete request names products by that key.
                arrIdx.add(checkBoxes.get(i).getTag().toString());
                hasSelect = true;
            }
        }
        if (!hasSelect) {
            Utils.showToastShort(this, getString(R.string.select_del_prod));
        } else {
            initWebInterface(RequestBuilder.buildEdiDeleteListRequest(this, mUsageDetail.getEdiGrpSno(), arrIdx));
        }
    }

    private void requestInspectionSelected() {
        ArrayList<String> arrIdx = new ArrayList<>();

        for (int i = 0; i < checkBoxes.size(); ++i) {
            if (checkBoxes.get(i).isChecked()) {
                // The checkbox index equals the product index (see checkBoxes), so the edi_sno is
                // read from the product list at the same position.
                arrIdx.add(mUsageDetail.getUsageDetailProds().get(i).getEdiSno());
            }
        }

        initWebInterface(RequestBuilder.buildReturnRequest(this, mUsageDetail.getEdiGrpSno(), "", "", "", "", "", mUsageDetail.getInspection_option(), mUsageDetail.getOrd_type_cd(), arrIdx));
    }

    private void updateAutoPayAndLog() {
        String autoPayYn = mUsageDetail.getAuto_pay_req_yn();
        String commonCouponId = mUsageDetail.getUse_promotionId1();
        String addCouponId = mUsageDetail.getUse_promotionId2();

        // Any value other than Y, including null, is shown as N.
        if ("Y".equals(autoPayYn)) {
            autoPayText.setText("Y");
        } else {
            autoPayText.setText("N");
        }

        LogUtil.verbose("UsageDetailActivity", "자동결제신청 여부: " + autoPayYn
                + " 일반할인쿠폰ID: " + commonCouponId + " 추가할인쿠폰: " + addCouponId);
    }

    private void updateInsurance(double money) {
        // Only the first product's insurance flag is read and changed; an empty product list
        // leaves the row as it was.
        if (mUsageDetail.getUsageDetailProds().size() > 0) {
            UsageDetailProd prod = mUsageDetail.getUsageDetailProds().get(0);
            String insuranceYn = prod.getInsuranceYn();
            insuranceText.setText(insuranceYn);

            String centerCode = mUsageDetail.getBound_gubun();
            // An empty flag skips the decision entirely. Otherwise a total within the center's
            // limit shows auto reservation, tags the row Y and sets the product flag to N. Above
            // the limit the row is tagged N, and a pending over-price warning is shown once.
            if (!TextUtils.isEmpty(insuranceYn)) {
                if (isAutoReservationPrice(centerCode, money)) {
                    insuranceText.setText(getString(R.string.auto_reservation));
                    insuranceText.setTag("Y");
                    prod.setInsuranceYn("N");
                } else {
                    insuranceText.setTag("N");
                    if (overPriceWarning) {
                        showOverPriceWarning(centerCode);
                        overPriceWarning = false;
                    }
                }

                // Compares the value read at the start with the possibly changed product flag. For
                // example, Y before and N after raises needInsuranceUpdate; N before and N after
                // does not.
                if (!insuranceYn.equals(prod.getInsuranceYn()))
                    needInsuranceUpdate = true;
            }
        }
    }

    // price limit per center under which insurance is reserved automatically
    private boolean isAutoReservationPrice(String centerCode, double money) {
        // && binds tighter than ||, so each clause pairs a center test with its own limit, and
        // every limit is inclusive. For example, center 00007 at 3600 passes, 00004 at 400001
        // fails, and 00008 at 2500 passes.
        return OrderUtil.isDollarCountry(centerCode) && 4000 >= money
                || centerCode.equals("00004") && 400000 >= money
                || centerCode.equals("00006") && 30000 >= money
                || !centerCode.equals("00002") && (centerCode.equals("00008") && 2500 >= money || centerCode.equals("00007") && 3600 >= money);
    }

    private void openChoiceMallUrl() {
        // Sends the url-to-product-name map that renderProducts built, and the chosen url comes
        // back through request 1009.
        Intent mallUrlIntent = new Intent(this, ChoiceMallUrlActivity.class);
        mallUrlIntent.putExtra("map", mallUrlMap);
        startActivityForResult(mallUrlIntent, 1009);
    }

    private boolean hasMultipleProducts() {
        ArrayList<String> urlList = getUniqueMallUrls(mUsageDetail.getUsageDetailProds());
        // True only when the products use two or more distinct mall urls.
        return (urlList.size() > 1);
    }

    private ArrayList<String> getUniqueMallUrls(ArrayList<UsageDetailProd> prods) {
        ArrayList<String> urlList = new ArrayList<String>();
        for (int i = 0; i < prods.size(); i++) {
            urlList.add(prods.get(i).getJehuSiteUrl());
        }
        // The set removes duplicates but keeps no order. For example, urls a, b, a give two
        // entries in any order, and a null url counts as one more entry.
        Set<String> uniqueMallUrls = new HashSet<String>(urlList);
        return new ArrayList<String>(uniqueMallUrls);
    }

    private void openAddProduct(String url) {
        LogUtil.info("NLC", "앤가?");
        Intent addIntent = new Intent(this, ServiceDetailProdActivity.class);
        addIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addIntent.putExtra("enable_shinhan_visa", shinhanVisaUse);
        addIntent.putExtra("enable_hana_visa", hanaVisaUse);
        addIntent.putExtra("type", ServiceDetailProdActivity.TYPE_USAGE);
        addIntent.putExtra("is_add", true);

        // Delivery company and invoice values are taken from the first product, so the group must
        // have at least one product.
        UsageDetailProd prod = mUsageDetail.getUsageDetailProds().get(0);
        addIntent.putExtra("edi_grp_sno", mUsageDetail.getEdiGrpSno());
        addIntent.putExtra("edi_sno", prod.getEdiSno());
        addIntent.putExtra("global_deli_comp_cd", prod.getGlobalDeliCompCd());
        addIntent.putExtra("global_deli_comp_nm", prod.getGlobalDeliCompNm());
        addIntent.putExtra("global_invc_sno", prod.getGlobalInvcSno());

        ArrayList<UsageDetailProd> prods = mUsageDetail.getUsageDetailProds();
        int ordQty = 0;
        boolean hasSummerCategory = false;
        // Adds up order quantities until the first product with category 38. That product's
        // quantity is still counted before the loop stops; for example, quantities 2, 3, 1 with
        // category 38 at the second product give 5.
        for (int i = 0; i < prods.size(); i++) {
            UsageDetailProd item = prods.get(i);
            ordQty += Integer.parseInt(item.getOrdQty());
            firstCategory = prods.get(0).getProdCategory();
            if ("38".equals(item.getProdCategory())) {
                hasSummerCategory = true;
                break;
            }
        }

        LogUtil.info("NLC", "firstCategory : " + firstCategory);
        addIntent.putExtra("hrave_summer_category", hasSummerCategory);
        addIntent.putExtra("ord_qty", ordQty);
        addIntent.putExtra("first_category", firstCategory);
        addIntent.putExtra("add_category", true);
        if (url != null) {
            addIntent.putExtra("jehu_site_url", url);
        }

        BaseInfo info = Service.newInstance();
        info.setOrd_type_cd(mUsageDetail.getOrd_type_cd());
        info.setBound_gubun(mUsageDetail.getBound_gubun());
        info.setInspection_option(mUsageDetail.getInspection_option());

        // limits configured for the category of the first product
        if (!StringUtil.isEmpty(codeStatus) && codeStatus.equals("Y")) {
            // When the first category's settings are active (status Y), a hap value of N blocks
            // adding. So does a product count of at least maxProdCnt: for example, maxProdCnt "5"
            // blocks once 5 products exist, since 5 > 4.
            if (!StringUtil.isEmpty(hapYn) && hapYn.equals("N")) {
                showErrorDialog(String.format(getString(R.string.fixing_hap), prods.get(0).getProdCategoryNm()));
                return;
            }
            if (!StringUtil.isEmpty(maxProdCnt) && prods.size() > Integer.parseInt(maxProdCnt) - 1) {
                showErrorDialog(String.format(getString(R.string.fixing_max_cnt), prods.get(0).getProdCategoryNm(), maxProdCnt));
                return;
            }
        }
        // The add screen's result (1005) passes RESULT_OK to the caller and reloads.
        startActivityForResult(addIntent, 1005);
    }

    private void renderProducts(String currencySign, boolean hideReturn) {
        updateButtons(hideReturn);
        if (hideReturn)
            findViewById(R.id.btnReturn).setVisibility(View.INVISIBLE);

        // The list is rebuilt from scratch on every reload, so old rows and checkboxes must be
        // cleared first or they would pile up.
        productsLayout.removeAllViews();
        checkBoxes.clear();
        ArrayList<UsageDetailProd> prods = mUsageDetail.getUsageDetailProds();
        boolean superInspection = "Y".equals(mUsageDetail.getInspection_option());
        HashMap<String, LinearLayout> mallUrlMap = new HashMap<>();

        // Inspection Y groups rows under one section per mall url; otherwise a single mall and
        // tracking header built from the first product goes above all rows.
        if (superInspection)
            mallUrlMap = buildMallUrlLayouts();
        else
            addSingleMallUrlView();

        int prodSize = prods.size();
        for (int i = 0; i < prodSize; i++) {
            UsageDetailProd item = prods.get(i);
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_usage_history, null);
            TextView indexText = layout.findViewById(R.id.tvIndex);
            TextView productNameText = layout.findViewById(R.id.tvProductName);
            ImageView detailIcon = layout.findViewById(R.id.ivDetail);
            // The icon tags hold the row index, which onClick reads back to find the product.
            detailIcon.setTag(i);
            detailIcon.setOnClickListener(this);

            ImageView transIcon = layout.findViewById(R.id.ivTrans);
            transIcon.setTag(i);
            transIcon.setOnClickListener(this);

            if (mUsageDetail.getVehicle() == null)
                transIcon.setImageDrawable(getDrawable(R.drawable.selector_listview_trans));
            else {
                Drawable transDrawable = mUsageDetail.getVehicle().equals("S") ? getDrawable(R.drawable.selector_listview_ship) : getDrawable(R.drawable.selector_listview_trans);
                transIcon.setImageDrawable(transDrawable);
            }

            // Row numbers are padded to two digits below ten: index 0 shows "01", index 8 shows
            // "09", index 9 shows "10".
            if (i < 9)
                indexText.setText("0" + (i + 1));
            else
                indexText.setText("" + (i + 1));

            CheckBox checkBox = layout.findViewById(R.id.chk);
            String status = mUsageDetail.getReqStatusCd();
            // Checkboxes are kept only for request statuses 00004, 00005 and 00003, and their tags
            // hold the edi_sno used by delete. Category-range statuses hide the checkbox and
            // transport icon, and any other status hides the checkbox and border.
            if (status.equals("00004") || status.equals("00005") || status.equals("00003")) {
                checkBox.setTag(item.getEdiSno());
                checkBox.setOnCheckedChangeListener(this);
                checkBoxes.add(checkBox);
            } else if (OrderUtil.isCategoryRange(status)) {
                transIcon.setVisibility(View.GONE);
                indexText.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                TextView borderView = layout.findViewById(R.id.tv_border);
                borderView.setVisibility(View.GONE);
            }

            // A product without an invoice number shows the trans-button image, which replaces the
            // icon chosen just above.
            if (TextUtils.isEmpty(item.getGlobalInvcSno()))
                transIcon.setImageResource(R.drawable.selector_btn_trans);

            String productName = item.getJehuProdNmEng();
            // The row tag holds the English product name, which later becomes the value of
            // mallUrlMap for the last row of each mall.
            layout.setTag(productName);

            String price = Utils.formatDecimal(item.getJehuPrice());
            String productInfo = getString(R.string.square_bracket_start) + item.getStatusNm() + getString(R.string.square_bracket_end) + " " + productName + " " + currencySign + price;
            productNameText.setText(productInfo);

            // Marks each product as deletable (Y) only when its status name equals the
            // wait-storage text exactly.
            if (item.getReqStatusNm().equals(getString(R.string.wait_storage))) {
                item.setModifyStatusDel("Y");
            } else {
                item.setModifyStatusDel("N");
            }

            if (superInspection) {
                // Every product's url is a key here, because the sections were built from the same
                // product list.
                LinearLayout mallurlLayout = mallUrlMap.get(item.getJehuSiteUrl());
                mallurlLayout.setTag(item.getJehuSiteUrl());
                LogUtil.info("NLC", "item.getJehuSiteUrl() : " + item.getJehuSiteUrl());
                mallurlLayout.setOnClickListener(this);
                mallurlLayout.addView(layout);
            } else {
                // In the single-list layout only the last row gets the white border background.
                if (i == prodSize - 1)
                    layout.setBackgroundResource(R.drawable.bg_border_white);

                productsLayout.addView(layout);
            }


            // Only products with status 00001 and a non-empty total price add to totalPrice; the
            // rest are shown but not counted.
            if (item.getStatusCd().equals("00001")) {
                if (item.getTotJehuPrice() != null && item.getTotJehuPrice().length() > 0) {
                    totalPrice += Double.parseDouble(item.getTotJehuPrice());
                }
            }
        }

        if (superInspection) {
            this.mallUrlMap = new HashMap<>();
            // For each mall section, only its last row gets the border and the 11dp bottom margin,
            // and that row's product name is recorded under the url. Sections are added in the
            // map's iteration order.
            for (String key : mallUrlMap.keySet()) {
                LinearLayout mallLayout = mallUrlMap.get(key);
                int count = mallLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (i == count - 1) {
                        View itemLayout = mallLayout.getChildAt(i);
                        itemLayout.setBackgroundResource(R.drawable.bg_border_white);

                        LinearLayout.LayoutParams params;
                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, DensityUtils.dpToPixels(this, 11.0F));
                        itemLayout.setLayoutParams(params);

                        this.mallUrlMap.put(key, itemLayout.getTag().toString());
                        LogUtil.verbose("UsageDetailActivity", "#url# " + key + " #prod name# " + itemLayout.getTag().toString());
                    }
                }
                productsLayout.addView(mallLayout);
            }
        }
        // Assumes at least one product, and sets the category that the category reply will be
        // matched against.
        firstCategory = prods.get(0).getProdCategory();

    }

    private void addSingleMallUrlView() {
        ArrayList<UsageDetailProd> prods = mUsageDetail.getUsageDetailProds();
        // The header shows only the first product's mall url and tracking values.
        UsageDetailProd prod = prods.get(0);

        LinearLayout mallLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_mallurl_tracking, null);
        RelativeLayout mallurlLayout = mallLayout.findViewById(R.id.llMallURL);
        mallurlLayout.setOnClickListener(this);
        mallurlLayout.setTag(prod.getJehuSiteUrl());

        RelativeLayout trackingLayout = mallLayout.findViewById(R.id.llTracking);
        trackingLayout.setOnClickListener(this);
        trackingLayout.setTag(prod.getGlobalInvcSno());

        TextView tvMallUrl = mallLayout.findViewById(R.id.tvMallUrlValue);
        // Urls containing this marker are shown with a fixed label instead of the raw value.
        if (prod.getJehuSiteUrl().contains("102^"))
            tvMallUrl.setText("amazon.com");
        else
            tvMallUrl.setText(prod.getJehuSiteUrl());

        TextView tvcom = mallLayout.findViewById(R.id.tvTrackingValue);
        String com = prod.getGlobalDeliCompNm();
        // Missing company name or invoice number become empty strings, so the line still reads as
        // company, a space, then invoice.
        String comText = TextUtils.isEmpty(com) ? "" : com;

        com = prod.getGlobalInvcSno();
        String invcText = TextUtils.isEmpty(com) ? "" : com;

        tvcom.setText(comText + " " + invcText);

        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, DensityUtils.dpToPixels(this, 11.0F));
        productsLayout.addView(mallLayout, params);
    }

    private HashMap<String, LinearLayout> buildMallUrlLayouts() {
        // One section per distinct url, keyed by that url; renderProducts then adds each product
        // row into the section for its url.
        HashMap<String, LinearLayout> mallUrlMap = new HashMap<>();
        ArrayList<String> uniqueMallUrls = getUniqueMallUrls(mUsageDetail.getUsageDetailProds());
        for (int i = 0; i < uniqueMallUrls.size(); i++) {
            String mall = uniqueMallUrls.get(i);

            LinearLayout mallLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_mall_url, null);
            TextView tvMallUrl = mallLayout.findViewById(R.id.tvMallUrlValue);
            tvMallUrl.setText((mall));
            mallUrlMap.put(mall, mallLayout);
        }
        return mallUrlMap;
    }

    private void updateButtons(boolean hideReturn) {
        TextView addButton = findViewById(R.id.btnAdd);
        TextView delButton = findViewById(R.id.btnDel);

        // Add and delete appear only while a refund is pending, and they stay invisible when the
        // first product's category is a special service code. A cancelled order keeps the button
        // bar but not those two buttons. Any other state hides the bar.
        if (OrderUtil.isRefundPending(mUsageDetail)) {
            buttonLayout.setVisibility(View.VISIBLE);

            addButton.setOnClickListener(this);
            delButton.setOnClickListener(this);

            if (OrderUtil.isSpecialServiceCode(mUsageDetail.getUsageDetailProds().get(0).getProdCategory())) {
                addButton.setVisibility(View.INVISIBLE);
                delButton.setVisibility(View.INVISIBLE);
            }
        } else if (OrderUtil.isCancelledOrder(mUsageDetail)) {
            buttonLayout.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.INVISIBLE);
            delButton.setVisibility(View.INVISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        if (hideReturn)
            findViewById(R.id.btnReturn).setVisibility(View.INVISIBLE);
    }

    private void openProductDetail(int index) {
        Intent pIntent = new Intent(this, UsageDetailProdActivity.class);
        pIntent.putExtra("index", index);
        pIntent.putExtra("shinhan_visa_card_use", shinhanVisaUse);
        pIntent.putExtra("hana_visa_card_use", hanaVisaUse);
        pIntent.putExtra("super_safe", mUsageDetail.getSuper_safe_yn());
        // The first category is passed on only when it is set; the detail screen's result (1002)
        // reloads this screen.
        if (!StringUtil.isEmpty(firstCategory)) {
            pIntent.putExtra("first_category", firstCategory);
            LogUtil.info("NLC", "first_category intent 전달");
        }
        startActivityForResult(pIntent, 1002);
    }

    private void showConfirmDialog(int action, String msg) {
        // Stored before the dialog opens, because onLeftClick reads it to know what OK means. A
        // later dialog overwrites it.
        pendingAction = action;
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(msg);
        dialog.show();
        dialog.hideTitle();

        dialog.setLeftText(R.string.ok);
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        dialog.setRightText(R.string.cancel);
        dialog.setRightTextAppearance(this, R.style.whiteText17_bold);
        dialog.setClickListener(this);
    }

    private void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    private void openActivity(Class<?> cls, HashMap<String, String> extra) {
        LogUtil.info("NLC", "이값은 언제오는가");
        LogUtil.info("NLC", "mUsageDetail.getBound_gubun() : " + mUsageDetail.getBound_gubun());
        Intent intent = new Intent(this, cls);
        // Every child started here gets the cached total and the center code, and string extras
        // are added on top. All share request code 1001.
        intent.putExtra("total_money", totalMoneyText);
        intent.putExtra("centercode", mUsageDetail.getBound_gubun());

        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        startActivityForResult(intent, 1001);
    }

    private void disableViewTree(View v) {
        if (v != null) {
            if (v.getTag() != null) {
                Intent intent = null;

                // A PAYMENT_REQUEST tag opens the buy or shipping payment screen, but only while
                // the matching pay flag is still Y. Any other tag opens the completed-payment
                // screen, with 2 for the buy row and 1 for the delivery row.
                if (v.getTag().toString().equals("PAYMENT_REQUEST")) {
                    if (v.getId() == R.id.rlBuyPayment && mUsageDetail.getOrderDataPay2().equals("Y")) {
                        // buy payment
                        intent = new Intent(this, PaymentBuyActivity.class);
                    } else if (v.getId() == R.id.rlDeliveryPayment && mUsageDetail.getOrderDataPay1().equals("Y")) {
                        // delivery payment
                        intent = new Intent(this, PaymentShippingActivity.class);
                    }
                } else {
                    intent = new Intent(this, PaymentCompleteActivity.class);
                    if (v.getId() == R.id.rlBuyPayment) {
                        intent.putExtra("ordDataComp", 2);
                    } else if (v.getId() == R.id.rlDeliveryPayment) {
                        intent.putExtra("ordDataComp", 1);
                    }
                }

                intent.putExtra("edi_grp_sno", ediGrpSno);

                startActivity(intent);
            }
        }
    }

    private boolean isSuperpassEligible() {
        // Superpass needs order type B and center 00001; applyUsageDetail also checks
        // OrderUtil.allowTransfer.
        return "B".equals(mUsageDetail.getOrd_type_cd()) && "00001".equals(mUsageDetail.getBound_gubun());
    }

    protected void parsePromoInfo(JSONObject json) throws JSONException {
        Gson gson = new Gson();

        // A missing or null list is skipped; each element is parsed separately and appended to the
        // detail's existing list.
        if (!json.isNull("lstMyPromoInfo")) {

            JSONArray list = json.getJSONArray("lstMyPromoInfo");


            for (int i = 0; i < list.length(); i++) {
                MyPromoInfo myPromoInfo = gson.fromJson(list.get(i).toString(), MyPromoInfo.class);
                mUsageDetail.getMyPromoInfo().add(myPromoInfo);
            }
        }
    }

    /**
     * 리버스프로모션
     *
     * @param json
     */
    private void parseMyRepPromoInfo(JSONObject json) throws JSONException {
        Gson gson = new Gson();

        // Same handling as parsePromoInfo, but the elements go into the list for the other
        // promotion type.
        if (!json.isNull("lstMyRepPromoInfo")) {

            JSONArray list = json.getJSONArray("lstMyRepPromoInfo");

            for (int i = 0; i < list.length(); i++) {
                MyRepPromoInfo myPromoInfo = gson.fromJson(list.get(i).toString(), MyRepPromoInfo.class);
                mUsageDetail.getMyRepPromoInfos().add(myPromoInfo);
            }
        }
    }

    private void requestDetail(String ediSno) {
        // Used for transport type 3: it asks for one product's EDI info by edi_sno instead of
        // opening the tracking screen.
        initWebInterface(RequestBuilder.buildEdiInfoRequest(this, ediSno));
    }

    private void openTrackingInfo(View v) {
        // The tag is treated as a url and opened only when it is set and non-empty.
        if (v.getTag() != null && !v.getTag().toString().equals(""))
            Utils.openUrl(this, v.getTag().toString());
    }

    private void updateBoundSections() {
        // Center 00002 shows insurance and packing, with packing drawn as the last bordered row,
        // and hides etc.
        if (mUsageDetail.getBound_gubun().equals("00002")) {
            insuranceLayout.setVisibility(View.VISIBLE);
            packingWayLayout.setVisibility(View.VISIBLE);
            packingWayLayout.setBackgroundResource(R.drawable.bg_border_white);
            etcLayout.setVisibility(View.GONE);
        }

        if (mUsageDetail.getUsageDetailProds().size() > 0) {
            // Runs after the center rule, so a first product with modifyStatusFast Y hides all
            // three rows even at center 00002.
            if (mUsageDetail.getUsageDetailProds().get(0).getModifyStatusFast().equals("Y")) {
                insuranceLayout.setVisibility(View.GONE);
                packingWayLayout.setVisibility(View.GONE);
                etcLayout.setVisibility(View.GONE);
            }
        }

    }

    private void showOverPriceWarning(String centerCode) {
        // Shown only for inspection Y. Action 3 has no branch in onLeftClick, so OK adds nothing
        // more. A center code not listed below leaves the dialog without a message.
        if ("Y".equals(mUsageDetail.getInspection_option())) {
            pendingAction = 3;
            MessageDialog dialog = new MessageDialog(this);
            if ("00004".equals(centerCode)) {
                dialog.setMessage(getString(R.string.warning_over_price_jp_usage));
            } else if ("00002".equals(centerCode)) {
                dialog.setMessage(getString(R.string.warning_over_price_kr_usage));
            } else if ("00006".equals(centerCode)) {
                dialog.setMessage(getString(R.string.warning_over_price_hk_usage));
            } else if (OrderUtil.isDollarCountry(centerCode)) {
                dialog.setMessage(getString(R.string.warning_over_price_us_usage));
            } else if ("00008".equals(centerCode)) {
                dialog.setMessage(getString(R.string.warning_over_price_uk_usage));
            } else if ("00007".equals(centerCode)) {
                dialog.setMessage(getString(R.string.warning_over_price_ge_usage));
            } else if ("00010".equals(centerCode)) {
                dialog.setMessage(getString(R.string.warning_over_price_frc_usage));
            } else if ("00011".equals(centerCode)) {
                dialog.setMessage(getString(R.string.warning_over_price_it_usage));
            } else if ("00012".equals(centerCode)) {
                dialog.setMessage(getString(R.string.warning_over_price_ch_usage));
            }
            dialog.show();
            dialog.hideTitle();

            dialog.setLeftText(R.string.ok);
            dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
            dialog.hideRightButton();
            dialog.setClickListener(this);
        }
    }

    private void showAlertMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        // The OK listener does nothing, so the dialog only informs and never changes state.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity registers itself with the communication base before super.onCreate runs;
        // keep this order when changing startup.
        register(this, false);

        super.onCreate(savedInstanceState);
    }
}
