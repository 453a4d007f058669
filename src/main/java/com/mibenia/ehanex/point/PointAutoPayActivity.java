/*
 * Runs an auto-pay opt-in step, backed by a point balance, with up to two coupon choices, then
 * writes the result into the shared Service singleton and opens the next screen. initViews wires
 * the views and reads the passed-in balance. It then either greys out coupons for a special
 * product category or calls loadPage, whose U050003 reply onMessage parses into Service's two
 * promo lists before restoreCouponState re-applies any saved choice. The two pickers report back
 * through the two onCouponSelected overloads, which fill the slot-1 and slot-2 fields; the slot-1
 * coupon decides whether slot 2 is allowed. The next button passes through an optional tax warning
 * to saveAutoPayAndProceed, which copies the fields into Service and chooses SuperPassActivity or
 * RcvActivity.
 */
package com.mibenia.ehanex.point;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.ListDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.payment.PaymentAddCouponAdapter;
import com.mibenia.ehanex.payment.PaymentCouponAdapter;
import com.mibenia.ehanex.service.MainServiceActivity;
import com.mibenia.ehanex.service.RcvActivity;
import com.mibenia.ehanex.service.SuperPassActivity;
import com.mibenia.ehanex.vo.MyPromoInfo;
import com.mibenia.ehanex.vo.MyRepPromoInfo;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both coupon adapters, the tax-warning dialog and every clickable view,
 * so onClick and the callbacks below tell their sources apart by view id or by overload.
 */
public class PointAutoPayActivity extends CommunicationBaseActivity implements PaymentCouponAdapter.OnCouponSelectedListener , PaymentAddCouponAdapter.AddCouponSelectListener, ButtonDialog.OnButtonClickListener, View.OnClickListener {


    /**
     * The icon and layout are toggled together by the precautions header in onClick.
     */
    private ImageView precautionsIcon;
    private LinearLayout precautionsLayout;

    private RelativeLayout couponSelectLayout;
    private TextView couponSelectText;
    private RelativeLayout addCouponSelectLayout;
    private TextView addCouponSelectText;

    /**
     * Holds whichever list dialog was opened last; both selection callbacks dismiss it, so they
     * rely on a show method having run first.
     */
    private ListDialog couponDialog;
    private Service service;

    /**
     * Slot 1 is the general coupon and slot 2 the additional coupon; null means nothing chosen in
     * that slot.
     */
    private String promotionID1;
    private String promotionID2;

    private String promotionName1;
    private String promotionName2;

    /**
     * Passed through from the adapters and saved into Service unchanged; this class never reads
     * their meaning.
     */
    private String repUseYn1;
    private String repUseYn2;

    private CheckBox autoPayCheckBox;
    /**
     * Formatted point balance from the "my_point" extra; null disables the checkbox, and the
     * formatted text "0" blocks checking it.
     */
    private String myPoint;

    /**
     * Set only from the U050003 reply, so it stays false until that reply arrives or when the
     * special-category path skips loading.
     */
    private boolean taxMsgRequired;
    private String taxMessage;


    @Override
    protected void initViews() {
        // The same Service instance is read for products and promo lists and written on save, so
        // later screens see what this one stores.
        service = Service.getInstance();

        ((TextView)findViewById(R.id.tvTitle)).setText("7." + getString(R.string.auto_pay));

        final CommonFooterDef footerDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footerDef.setButtonOn(R.id.ivServiceApplication); // 현재 선택된 화면의 아이콘을 세팅해준다.

        // backButton is an inherited field, reused here as the right-hand next button; its clicks
        // arrive in onClick as btnRight.
        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);
        backButton.setBackgroundResource(R.drawable.selector_btn_next);

        autoPayCheckBox = (CheckBox) findViewById(R.id.chkAgree);


        // Also fires on the programmatic setChecked(true) calls in initViews and
        // restoreCouponState, so those can be reverted here when there is no balance.
        autoPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The coupon title and layout are shown only while the box is checked.
                if (isChecked){
                    //내가 가지고 있는 포인트가 0원이 아닌 경우만
                    if(myPoint == null || myPoint.equals("0")) {
                        // Reverting to unchecked fires this listener again with false, which hides
                        // the coupon views.
                        Utils.showToastShort(PointAutoPayActivity.this,getString(R.string.no_point_charge));
                        autoPayCheckBox.setChecked(false);
                    }
                    else{
                        findViewById(R.id.coupon_title).setVisibility(View.VISIBLE);
                        findViewById(R.id.coupon_layout).setVisibility(View.VISIBLE);
                    }

                }
                else{

                    findViewById(R.id.coupon_title).setVisibility(View.GONE);
                    findViewById(R.id.coupon_layout).setVisibility(View.GONE);


                }
            }
        });

        // The listener was attached earlier but only reads myPoint when the box changes, which
        // happens after this assignment.
        myPoint = getIntent().getStringExtra("my_point");

        if(myPoint != null) {

            // The formatted text replaces the raw value, so the "0" test in the listener compares
            // against formatted output.
            myPoint = Utils.formatLong(myPoint);


            ((TextView)findViewById(R.id.mypoint)).setText(myPoint);
        }
        else{ //null
            autoPayCheckBox.setEnabled(false);
        }

        findViewById(R.id.precautions_header).setOnClickListener(this);

        couponSelectLayout = (RelativeLayout) findViewById(R.id.rlSelCoupon);
        couponSelectLayout.setOnClickListener(this);

        addCouponSelectLayout = (RelativeLayout) findViewById(R.id.rlSelAddCoupon);
        addCouponSelectLayout.setOnClickListener(this);

        couponSelectText = (TextView) findViewById(R.id.tvSelectCoupon);
        addCouponSelectText = (TextView) findViewById(R.id.tvSelectAddCoupon);


        precautionsIcon = (ImageView) findViewById(R.id.ivOpen);
        precautionsLayout = (LinearLayout) findViewById(R.id.precautions);

        // With no products, neither branch runs: no coupon request is made and the coupon pickers
        // use whatever lists Service already holds.
        if(service != null && service.getArrProd() != null && service.getArrProd().size() > 0) {
            ArrayList<ServiceDetailProd> prodArr = service.getArrProd();

            // Only the first product's category decides whether coupons are disabled for the whole
            // order.
            if (OrderUtil.isSpecialServiceCode(prodArr.get(0).getProdCategory())) {

                // 쿠폰은 미사용처리. 쿠폰 회색처리
                setCouponEnabled(false);
                setAddCouponEnabled(false);

                // 이전사용여부가 자동결재 신청일 경우엔 체크처리
                if ("Y".equals(service.getAuto_pay_req_yn())) {
                    // Restores a previous opt-in for special categories, where loadPage and
                    // restoreCouponState never run.
                    autoPayCheckBox.setChecked(true);
                }

            } else {
                // Coupon lists and the tax flag come back later in onMessage, so they are empty or
                // stale until then.
                loadPage();
            }
        }


        // The previous button only finishes this screen; Service keeps whatever was saved earlier.
        ImageButton previousButton = (ImageButton) findViewById(R.id.btnPrevious);
        previousButton.setVisibility(View.VISIBLE);
        previousButton.setBackgroundResource(R.drawable.selector_btn_previous);
        previousButton.setOnClickListener(this);

    }

    @Override
    public void onRequestFail() {

        // The dialog is the one built in createLoadingDialog; it is only dismissed when it is
        // showing.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.point_auto_pay;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.precautions_header:
                // isShown also requires every ancestor to be visible, so a hidden parent makes the
                // next tap expand the layout.
                if (precautionsLayout.isShown()) {
                    precautionsLayout.setVisibility(View.GONE);
                    precautionsIcon.setBackgroundResource(R.drawable.ico_open);
                } else {
                    precautionsLayout.setVisibility(View.VISIBLE);
                    precautionsIcon.setBackgroundResource(R.drawable.ico_close);
                }
                break;
            case R.id.btnRight:
                //완료

                if (autoPayCheckBox.isChecked() && taxMsgRequired) {
                    showTaxWarning();
                } else {
                    saveAutoPayAndProceed();
                }

                break;
            case R.id.rlSelCoupon:

                // Both picker methods return without a dialog when their list is empty.
                showCouponDialog();
                break;

            case R.id.rlSelAddCoupon:
                showAddCouponDialog();
                break;
            case R.id.btnPrevious:
                finish();

                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, false);	// 통신Receiver 등록

        super.onCreate(savedInstanceState);
    }

    /**
     * Enabling only re-enables the row; disabling clears the slot-2 ID and flag but keeps
     * promotionName2.
     */
    private void setAddCouponEnabled(boolean isEnabled) {
        addCouponSelectLayout.setEnabled(isEnabled);
        if (!isEnabled) {
            promotionID2 = null;
            repUseYn2 = null;
            addCouponSelectText.setText(R.string.disable_add_discount);
        }
    }

    /**
     * Same rule for slot 1: disabling clears the ID and flag and replaces the text, but keeps
     * promotionName1.
     */
    private void setCouponEnabled(boolean isEnabled) {
        couponSelectLayout.setEnabled(isEnabled);
        if (!isEnabled) {
            promotionID1 = null;
            repUseYn1 = null;
            couponSelectText.setText(R.string.disable_general_discount);
        }
    }

    /**
     * Replaces Service's representative-promo list only when the key is present and non-null; a
     * missing key keeps the old entries, including any inserted reset entry.
     */
    private void parseRepPromoInfo(JSONObject jdata) throws JSONException {
        Gson gson = new Gson();

        if(!jdata.isNull("lstMyRepPromoInfo")) {
            JSONArray arr = jdata.getJSONArray("lstMyRepPromoInfo");
            service.getMyRepPromoInfos().clear();
            for(int ii=0; ii < arr.length(); ii++) {
                // Each array element is turned back into a JSON string so Gson can map it onto
                // MyRepPromoInfo.
                MyRepPromoInfo myRepPromoInfo = gson.fromJson(arr.get(ii).toString(), MyRepPromoInfo.class);
                service.getMyRepPromoInfos().add(myRepPromoInfo);
            }
        }

    }

    /**
     * Callback from the general coupon list; a new slot-1 choice always wipes slot 2, because
     * which additional coupons are allowed depends on slot 1.
     */
    @Override
    public void onCouponSelected(String promotionId, String promotionName, String eventCd, String repUseYn, String couponCreateGubun) {
        couponDialog.dismiss();

        // "reset_coupon" is the entry showCouponDialog puts at the top of the list.
        if ("reset_coupon".equals(promotionId)) {    // 쿠폰 사용 안함
            clearCouponSelection();
        } else{
            promotionID1 = promotionId;
            promotionID2 = null;

            promotionName1 = promotionName;
            promotionName2 = null;

            repUseYn1 = repUseYn;
            repUseYn2 = null;

            couponSelectText.setText(promotionName);
            addCouponSelectText.setText(R.string.select_add_coupon);

            //어얼리버드 쿠폰 얼럿
            if("20170809E0000161".equals(promotionId)){
                showAlert(R.string.earlybird_msg1);

            }
            else if("20170809E0000062".equals(promotionId) || "20170809E0000063".equals(promotionId)){
                showAlert(R.string.earlybird_msg2);
            }

        }

        // 해당 쿠폰 중복사용여부 검색
        if (isDuplicateUsable(promotionId)) {
            setAddCouponEnabled(true);
        } else {
            setAddCouponEnabled(false);
        }
    }

    /**
     * Shows an OK-only message; the listener is empty, so pressing the button triggers no further
     * action in this class.
     */
    private void showAlert(int msg ){

        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(getString(msg));
        dialog.show();
        dialog.hideTitle();
        dialog.setLeftText(R.string.ok);
        dialog.hideRightButton();
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);

        dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
            }
        });


    }


    /**
     * Linear search of Service's general promo list; the first matching ID decides, and an ID that
     * is not in the list yields false.
     */
    private boolean isDuplicateUsable(String promotionId) {
        boolean isDuplicateUsable = false;
        ArrayList<MyPromoInfo> myPromoInfoList = service.getMyPromoInfo();
        for (int i = 0; i < myPromoInfoList.size(); i++) {
            MyPromoInfo myPromoInfo = myPromoInfoList.get(i);
            // For example, if the list holds A (dup "N") then A (dup "Y"), the result is false,
            // because the loop stops at the first A.
            if (promotionId.equals(myPromoInfo.getPromotionId())) {
                if ("Y".equals(myPromoInfo.getCpnDuplUseYn())) {
                    isDuplicateUsable = true;
                }

                break;
            }
        }

        return isDuplicateUsable;
    }

    /**
     * Resets both rows to their placeholder text and nulls IDs and flags, but leaves both
     * promotion names as they were.
     */
    private void clearCouponSelection() {
        couponSelectText.setText(R.string.select_coupon);
        addCouponSelectText.setText(R.string.select_add_coupon);
        promotionID1 = null;
        promotionID2 = null;

        repUseYn1 = null;
        repUseYn2 = null;
    }

    /**
     * Requests coupon data built from Service's bound, inspection and order-type values plus the
     * fixed "A" and "C" arguments; the handling of the result is in onMessage.
     */
    private void loadPage(){

        createLoadingDialog();

        PrefManager.getInstance().getUserId(this);


        String url = RequestBuilder.buildCouponOrderSubmitRequest(this,
                service.getBound_gubun(),
                service.getInspection_option(),
                service.getOrd_type_cd(),
                "A", "C");
        webInterface = new WebInterface(this, url, this);

    }
    /**
     * Order total used only by goToNextStep: the sum of price times quantity, plus tax and
     * shipping, minus discount. Empty amounts are skipped, and a null quantity counts as 1.
     */
    private double totalOfProducts() {
        double total = 0.0;

        for (int i = 0; i < service.getArrProd().size(); i++) {
            ServiceDetailProd prod = service.getArrProd().get(i);
            double price = Double.parseDouble(prod.getJehuPrice());
            // Example: prices 40 (qty "2") and 30 (qty null) give 80 + 30 = 110; with tax "10",
            // shipping "20" and discount "5" the total is 135.
            double qty = prod.getOrdQty() != null ? Double.parseDouble(prod.getOrdQty()) : 1.0;
            total += price * qty;
        }
        if (!TextUtils.isEmpty(service.getTotSalesTaxAmt())) {
            total += Double.parseDouble(service.getTotSalesTaxAmt());
        }
        if (!TextUtils.isEmpty(service.getTotShippingAmt())) {
            total += Double.parseDouble(service.getTotShippingAmt());
        }
        if (!TextUtils.isEmpty(service.getTotDiscountAmt())) {
            total -= Double.parseDouble(service.getTotDiscountAmt());
        }
        return total;
    }
    /**
     * Cancelling the dialog goes to the inherited cancelListener.
     */
    private void createLoadingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_page));
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setCanceledOnTouchOutside(false); //dialog 밖을 터치해도 꺼지지 않는다.
    }



    @Override
    public void onMessage(String message) {




        // Both reply types need "data", "type" and "code"; if any is missing, a JSONException is
        // thrown and handled by the catch below.
        try {
            final JSONObject json = new JSONObject(message);


            final JSONObject jdata = json.getJSONObject("data");

            String reqType = json.getString("type");
            int code = json.getInt("code");


            // Handling continues only when OrderUtil.showResultError returns true for the code.
            if (OrderUtil.showResultError(this, code)) {


                if(reqType.equals("U050003")){
                    parsePromoInfo(jdata);
                    parseRepPromoInfo(jdata);   //대표 쿠폰
                    // tax_msg is read only when tax_msg_yn is "Y"; otherwise taxMessage keeps its
                    // previous value but is not shown, because the flag is false.
                    if(!jdata.isNull("tax_msg_yn") && "Y".equals(jdata.getString("tax_msg_yn"))){
                        taxMsgRequired = true;
                        taxMessage = jdata.getString("tax_msg");
                    }
                    else{
                        taxMsgRequired = false;
                    }


                    // Must run after both parse calls, because isDuplicateUsable reads the list
                    // that was just replaced.
                    restoreCouponState();


                }
                else if(reqType.equals("U010105")){

                    // Shows the server's msg text, then returns to the main screen with CLEAR_TOP,
                    // which removes the activities above it from the back stack.
                    Utils.showToastShort(PointAutoPayActivity.this, json.getString("msg"));

                    // 처음 화면으로 이동

                    Intent intent = new Intent(this, MainServiceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    finish();

                }

            }
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException");
            Utils.showToastShort(PointAutoPayActivity.this,getString(R.string.json_parse_exception));
            progressDialog.dismiss();
        }  finally {
            // The finally block dismisses the progress dialog after every reply, parsed or not.
            progressDialog.dismiss();
        }



    }

    /**
     * Re-applies a saved selection only when auto-pay was saved as "Y"; otherwise both slots are
     * cleared and slot 2 is disabled.
     */
    private void restoreCouponState() {

        if ("Y".equals(service.getAuto_pay_req_yn())) {
            if(!TextUtils.isEmpty(service.getUsePromotionName1())){
                // Only the second-coupon fields are restored here, and this runs before the first
                // coupon below. The block is guarded by the first coupon's name. promotionID2 is
                // loaded from the stored second ID. If the first
                // coupon turns out not to be duplicate-usable, setAddCouponEnabled(false) below
                // clears promotionID2 again. promotionName2 is not cleared by that call.
                promotionID2 = service.getUse_promotionId2();
                promotionName2 = service.getUsePromotionName2();
                addCouponSelectText.setText(service.getUsePromotionName2());

            }
            else{
                addCouponSelectText.setText(R.string.select_add_coupon);

            }
            //첫번째 쿠폰 사용한 경우
            if (!TextUtils.isEmpty(service.getUse_promotionId1())) {
                promotionID1 = service.getUse_promotionId1();

                promotionName1 = service.getUsePromotionName1();

                couponSelectText.setText(service.getUsePromotionName1());

                // Whether slot 2 stays enabled depends on the current general promo list, not on
                // what was saved.
                if (isDuplicateUsable(promotionID1)) {
                    setAddCouponEnabled(true);
                } else {
                    setAddCouponEnabled(false);
                }

            } else {
                // With no saved first coupon, slot 2 is always disabled, whatever was stored for
                // it.
                couponSelectText.setText(R.string.select_coupon);
                setAddCouponEnabled(false);
            }
            // Fires the checkbox listener, which unchecks it again if myPoint is null or "0".
            autoPayCheckBox.setChecked(true);
        } else {
            clearCouponSelection();
            setAddCouponEnabled(false);
        }
    }

    /**
     * Same pattern as parseRepPromoInfo, for the general promo list that isDuplicateUsable and
     * showCouponDialog read.
     */
    private void parsePromoInfo(JSONObject jdata) throws JSONException {
        Gson gson = new Gson();

        if(!jdata.isNull("lstMyPromoInfo")) {
            JSONArray arr = jdata.getJSONArray("lstMyPromoInfo");
            service.getMyPromoInfo().clear();
            for(int ii=0; ii < arr.length(); ii++) {

                MyPromoInfo myPromoInfo = gson.fromJson(arr.get(ii).toString(),MyPromoInfo.class);
                service.getMyPromoInfo().add(myPromoInfo);
            }
        }

    }
    /**
     * Lists Service's representative promos; an empty or null list opens nothing.
     */
    private void showAddCouponDialog() {
        ArrayList<MyRepPromoInfo> myPromoInfoList = service.getMyRepPromoInfos();

        if (myPromoInfoList == null || myPromoInfoList.size() == 0) {
            return;
        }

        // The reset entry is added in place in the shared list, only once, by checking the first
        // element; it stays until the next parse clears the list.
        if (!myPromoInfoList.get(0).getPromotionId().equals("reset_add_coupon")) {
            MyRepPromoInfo resetCoupon = new MyRepPromoInfo();
            resetCoupon.setPromotionId("reset_add_coupon");
            resetCoupon.setPromotionNm(getString(R.string.select_add_coupon));
            myPromoInfoList.add(0, resetCoupon);
        }



        PaymentAddCouponAdapter adapter = new PaymentAddCouponAdapter(PointAutoPayActivity.this, myPromoInfoList, R.layout.listitem_coupon, PointAutoPayActivity.this);
        // couponDialog is replaced, so the next onCouponSelected dismisses this dialog.
        couponDialog = new ListDialog(PointAutoPayActivity.this, adapter);
        couponDialog.show();
        couponDialog.setTitleText(R.string.add_discount_coupon);
        couponDialog.hideRightButton();
        couponDialog.setLeftText(R.string.close);

    }
    private void showCouponDialog() {
        ArrayList<MyPromoInfo> myPromoInfoList = service.getMyPromoInfo();

        if (myPromoInfoList == null || myPromoInfoList.size() == 0) {
            return;
        }

        // Same one-time insertion for the general list; this entry is what onCouponSelected treats
        // as "no coupon".
        if (!myPromoInfoList.get(0).getPromotionId().equals("reset_coupon")) {
            MyPromoInfo resetCoupon = new MyPromoInfo();
            resetCoupon.setPromotionId("reset_coupon");
            resetCoupon.setPromotionNm(getString(R.string.select_coupon));
            myPromoInfoList.add(0, resetCoupon);
        }


        PaymentCouponAdapter adapter = new PaymentCouponAdapter(PointAutoPayActivity.this, myPromoInfoList, R.layout.listitem_coupon, PointAutoPayActivity.this);
        couponDialog = new ListDialog(PointAutoPayActivity.this, adapter);
        couponDialog.show();
        couponDialog.setTitleText(R.string.general_discount_coupon);
        couponDialog.hideRightButton();
        couponDialog.setLeftText(R.string.close);
    }


    /**
     * Opens SuperPassActivity only when auto-pay is checked, bound_gubun is "00001",
     * inspection_option is "N" and the total is at most 150 (135 passes, 150.01 does not); every
     * other case opens RcvActivity, and a null service opens nothing.
     */
    private void goToNextStep() {
        if(service != null) {

            if(autoPayCheckBox.isChecked() && "00001".equals(service.getBound_gubun()) && "N".equals(service.getInspection_option()) && totalOfProducts() <= 150) {
                Intent i = new Intent(PointAutoPayActivity.this, SuperPassActivity.class);
                // This screen is not finished, so going back returns to it with its current state.
                startActivity(i);
            } else {
                Intent i = new Intent(PointAutoPayActivity.this, RcvActivity.class);
                startActivity(i);
            }
        }
    }

    private void saveAutoPayAndProceed() {
        Intent intent = new Intent();

        // A coupon with no current selection has its saved fields blanked with "". Unchecking
        // blanks every coupon field with "" rather than null.
        if(autoPayCheckBox.isChecked()){
            if(promotionID1 != null){
                service.setUse_promotionId1(promotionID1);
                service.setUsePromotionName1(promotionName1);

                service.setRepUseYn1(repUseYn1);

            } else {
                service.setUse_promotionId1("");
                service.setUsePromotionName1("");
                service.setRepUseYn1("");
            }
            if(promotionID2 != null){
                service.setUse_promotionId2(promotionID2);
                service.setUsePromotionName2(promotionName2);

                service.setRepUseYn2(repUseYn2);

            } else {
                service.setUse_promotionId2("");
                service.setUsePromotionName2("");
                service.setRepUseYn2("");
            }

            // The stored "Y" is what restoreCouponState and the special-category path in initViews
            // read when the screen is built again.
            service.setAuto_pay_req_yn("Y");

        }
        else{
            service.setUse_promotionId1("");
            service.setUsePromotionName1("");
            service.setUse_promotionId2("");
            service.setUsePromotionName2("");

            service.setRepUseYn1("");
            service.setRepUseYn2("");


            service.setAuto_pay_req_yn("N");
        }

        // Navigation happens after Service is updated, so the next screen sees the saved values.
        goToNextStep();
    }

    /**
     * Only the tax-warning dialog uses this class as its listener, so its confirm button saves and
     * moves on.
     */
    @Override
    public void onLeftClick() {


        saveAutoPayAndProceed();
    }

    /**
     * Cancelling the tax warning leaves the user on this screen with nothing saved.
     */
    @Override
    public void onRightClick() {
        // no-op
    }

    private void showTaxWarning() {
        MessageDialog dialog = new MessageDialog(PointAutoPayActivity.this);
        // taxMessage comes from the last U050003 reply that had tax_msg_yn set to "Y".
        dialog.setMessage(taxMessage);
        dialog.show();

        dialog.setTitleText(R.string.tax_warning_title);
        dialog.setLeftText(R.string.ok);
        dialog.setRightText(R.string.cancel);
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        dialog.setRightTextAppearance(this, R.style.whiteText17_bold);
        dialog.setClickListener(this);
    }

    /**
     * Callback from the additional-coupon list; it changes slot 2 only and leaves the slot-1
     * choice untouched.
     */
    @Override
    public void onCouponSelected(String promotionId, String promotionName, String repUseYn) {

        couponDialog.dismiss();

        // "reset_add_coupon" is the entry showAddCouponDialog puts at the top of the list;
        // choosing it empties slot 2, including its name.
        if ("reset_add_coupon".equals(promotionId)) {    // 쿠폰 사용 안함
            promotionID2 = null;
            promotionName2 = null;
            repUseYn2 = null;
            addCouponSelectText.setText(R.string.select_add_coupon);
        } else{
            promotionID2 = promotionId;
            promotionName2 = promotionName;
            repUseYn2 = repUseYn;
            addCouponSelectText.setText(promotionName);

            //어얼리버드 쿠폰 얼럿
            if("20170809E0000161".equals(promotionId)){
                showAlert(R.string.earlybird_msg1);

            }
            else if("20170809E0000062".equals(promotionId) || "20170809E0000063".equals(promotionId)){
                showAlert(R.string.earlybird_msg2);
            }
        }
    }
}
