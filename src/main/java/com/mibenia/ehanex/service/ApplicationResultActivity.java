/*
 * Shows a summary of a pending delivery service order, checks it when Complete is pressed, and
 * submits it to the server. All order data lives in the Service object fetched in initViews; the
 * summary views read it, and validate and submitServiceApplication write defaults into it before
 * it is turned into request JSON. initViews ends by sending a date request, onClick runs validate
 * and then submitServiceApplication, and handleResponse handles the replies. A reply typed U010301
 * finishes the screen at once. A U010311 reply's reqCnt is compared with an earlier baseline, and
 * onRequestFail resends the date request so a new count can arrive after a failed upload.
 */
package com.mibenia.ehanex.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebMultipartMultiFiles;
import com.mibenia.ehanex.usage.UsageActivity;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationResultActivity extends CommunicationBaseActivity implements View.OnClickListener {
    /**
     * Set from Service.getInstance() in initViews; every other method reads it, and validate and
     * submitServiceApplication also write defaults into it.
     */
    private Service mService;
    /**
     * -1 means no reqCnt baseline has been seen yet; handleResponse stores the first count here
     * and compares later counts against it.
     */
    private int mCountRequested = -1;
    /**
     * Null until a multipart submission is made; kept so onRequestFail can close its streams.
     */
    private WebMultipartMultiFiles multipartMultiFiles;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_applicationresult;
    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * True only when both jumin_no2 and jumin_no3 are non-empty; jumin_no1 is not consulted here.
     */
    private boolean isJuminNoInput() {
        return !(TextUtils.isEmpty(mService.getJumin_no2()) || TextUtils.isEmpty(mService.getJumin_no3()));
    }

    /**
     * Today's date as yyyyMMdd goes into the request sent through initWebInterface; this runs at
     * the end of initViews and again from onRequestFail.
     */
    private void requestTodayDate() {
        String dateStr = Utils.formatDate("yyyyMMdd");
        String json = RequestBuilder.buildTodayDateRequest(this, dateStr);
        initWebInterface(json);
    }

    /**
     * Sums JehuPrice times OrdQty over all products, counting a null quantity as 1; e.g. price
     * "12.50" with quantity "2" plus price "5" with null quantity gives 30.0. Only null is
     * defaulted, so an empty quantity string reaches Double.parseDouble and throws
     * NumberFormatException, as does a non-numeric price.
     */
    private double getSuppliedPrice() {
        double suppPrice = 0;
        for (int i = 0; i < mService.getArrProd().size(); i++) {
            ServiceDetailProd prod = mService.getArrProd().get(i);
            suppPrice += Double.parseDouble(prod.getJehuPrice()) * (prod.getOrdQty() != null ? Double.parseDouble(prod.getOrdQty()) : 1);
        }
        return suppPrice;
    }

    /**
     * Same product sum as getSuppliedPrice, then adds tax and shipping and subtracts discount,
     * skipping any that are empty; e.g. products 30.0, tax "2.40", shipping "" and discount "5"
     * give 27.4. validate uses this for the super pass limit.
     */
    private double getOrderTotal() {
        double suppPrice = 0;
        for (int i = 0; i < mService.getArrProd().size(); i++) {
            ServiceDetailProd prod = mService.getArrProd().get(i);
            suppPrice += Double.parseDouble(prod.getJehuPrice()) * (prod.getOrdQty() != null ? Double.parseDouble(prod.getOrdQty()) : 1);
        }

        if (!TextUtils.isEmpty(mService.getTotSalesTaxAmt()))
            suppPrice += Double.parseDouble(mService.getTotSalesTaxAmt());

        if (!TextUtils.isEmpty(mService.getTotShippingAmt()))
            suppPrice += Double.parseDouble(mService.getTotShippingAmt());

        if (!TextUtils.isEmpty(mService.getTotDiscountAmt()))
            suppPrice -= Double.parseDouble(mService.getTotDiscountAmt());

        return suppPrice;
    }

    /**
     * Reports success with a toast and RESULT_OK. Order types B and C also open UsageActivity with
     * their type code, and B also passes super_pass_yn. Other types only finish.
     */
    private void newAfterServiceSuccess() {
        Utils.showToastShort(this, getString(R.string.sent_service_req));
        Utils.finishWithResult(ApplicationResultActivity.this, RESULT_OK);
        setResult(RESULT_OK);

        if ("B".equals(mService.getOrd_type_cd())) {
            Intent intent = new Intent(this, UsageActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing UsageActivity in the task
            // are closed instead of a new copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ord_type_cd", "B");
            intent.putExtra("super_pass_yn", mService.getSuper_pass_yn());
            startActivity(intent);
        } else if ("C".equals(mService.getOrd_type_cd())) {
            Intent intent = new Intent(this, UsageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ord_type_cd", "C");
            startActivity(intent);
        }

        finish();
    }

    /**
     * More than six products makes onClick show a message dialog and wait for its OK before
     * submitting.
     */
    private boolean is7PProduct() {
        return mService.getArrProd().size() > 6;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing a toast and returning
     * false. Bound 00002 has its inspection option forced to "Y" only further down, so the earlier
     * inspection and tracking checks see the value as it was stored.
     */
    private boolean validate() {
        // 집중국 정보 입력 체크
        if (mService.getBound_gubun() == null) {
            showToast(getString(R.string.err_input_center));
            return false;
        }

        // The inspection option is required only for order type B outside bound 00002.
        if ("B".equals(mService.getOrd_type_cd()) &&
                !"00002".equals(mService.getBound_gubun())) {
            if (mService.getInspection_option() == null) {
                showToast(getString(R.string.err_input_service));
                return false;
            }
        }

        // 상품 몰사이트 정보 체크
        if (TextUtils.isEmpty(mService.getJehu_site_url())) {
            showToast(getString(R.string.err_input_mallurl));
            return false;
        }

        // 트래킹 정보 체크
        if ("N".equals(mService.getInspection_option())) {
            if (TextUtils.isEmpty(mService.getGlobal_deli_comp_cd()) || TextUtils.isEmpty(mService.getGlobal_invc_sno())) {
                showToast(getString(R.string.err_input_tracking));
                return false;
            }
        }

        // 상품정보 체크
        if (mService.getArrProd().size() == 0) {
            showToast(getString(R.string.plz_input_prod_info));
            return false;
        }

        // 포장정보 입력 체크
        if (!"00002".equals(mService.getBound_gubun())) {
            if ("Y".equals(mService.getInspection_option())
                    && TextUtils.isEmpty(mService.getJehu_prod_deli_note())) {
                Utils.showToastShort(this, getString(R.string.choose_packing));
                return false;
            }
        }

        // 배송정보 입력 체크
        if (TextUtils.isEmpty(mService.getRcv_nm_kor()) || TextUtils.isEmpty(mService.getRcv_nm_eng())
                || TextUtils.isEmpty(mService.getRcv_phone1()) || TextUtils.isEmpty(mService.getRcv_zipcode1())
                || TextUtils.isEmpty(mService.getRcv_addr1())) {
            showToast(getString(R.string.err_input_receiver));
            return false;
        }

        // 00002 Bound 일경우 강제로 입고선택
        if ("00002".equals(mService.getBound_gubun())) {
            // This write happens during validation, so "Y" stays stored even if the receiver
            // country check just below returns false.
            mService.setInspection_option("Y");
            if (mService.getRcv_country_cd() == null || mService.getRcv_country_nm() == null) {
                showToast(getString(R.string.err_input_receiver));
                return false;
            }
        }

        // The first product's category alone decides whether jumin_no1 must be filled.
        if (OrderUtil.isSpecialServiceCode(mService.getArrProd().get(0).getProdCategory())) {
            if (TextUtils.isEmpty(mService.getJumin_no1())) {
                Utils.showToastLong(this, getString(R.string.input_jumin_no));
                return false;
            }
        }

        // Super pass needs exactly one tracking number. With option "N" it is the order-level
        // number and company. Otherwise the first product with a non-empty number sets both, and
        // every later non-empty number must match it. Products with "A1", "" and "A1" pass, while
        // "A1" and "B2" fail. Empty numbers are ignored.
        if ("Y".equals(mService.getSuper_pass_yn())) {
            String tracking_num = "";
            String dliComp = "";

            if ("N".equals(mService.getInspection_option())) {
                tracking_num = mService.getGlobal_invc_sno();
                dliComp = mService.getGlobal_deli_comp_cd();
            } else {
                boolean isFinish = false;
                for (ServiceDetailProd prod : mService.getArrProd()) {
                    String invc_num = prod.getGlobalInvcSno();

                    if (!isFinish) {
                        if (!TextUtils.isEmpty(invc_num)) {
                            tracking_num = invc_num;
                            dliComp = prod.getGlobalDeliCompCd();
                            isFinish = true;
                        }
                    } else {
                        if (!TextUtils.isEmpty(invc_num)) {
                            if (!tracking_num.equals(invc_num)) {
                                Utils.showToastLong(this, getString(R.string.only_one_tracking_num));
                                return false;
                            }
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(tracking_num)) {
                Utils.showToastLong(this, getString(R.string.must_input_tracking_num));
                return false;
            }

            // Only a non-empty delivery company code is checked, and code 00001 is rejected.
            if (!TextUtils.isEmpty(dliComp)) {
                if ("00001".equals(dliComp)) {
                    Utils.showToastLong(this, getString(R.string.not_usps));
                    return false;
                }
            }

            // The full total from getOrderTotal must be below 150; 149.99 passes and 150 fails.
            if (getOrderTotal() >= 150) {
                Utils.showToastLong(this, getString(R.string.over_150));
                return false;
            }

            if (!"Y".equals(mService.getAuto_pay_req_yn())) {
                Utils.showToastLong(this, getString(R.string.must_auto_pay));
                return false;
            }
        }

        return true;
    }

    /**
     * Order type B first fixes the total, may stop at the 200 check, and defaults insurance before
     * sending. Every other order type is sent straight away as multipart with product images.
     */
    private void submitServiceApplication() {
        PrefManager prefMgr = PrefManager.getInstance();
        prefMgr.getUserId(this);
        String bound_gubun = mService.getBound_gubun();

        double totPrice = 0;
        if ("B".equals(mService.getOrd_type_cd())) {
            String insuVal = mService.getInsurance_yn();
            String tot_pire = mService.getTotPrice();
            // A stored total is parsed as it stands; the rebuilt path below is used only when it
            // is empty.
            if (!TextUtils.isEmpty(tot_pire))
                totPrice = Double.parseDouble(tot_pire);
            else {
                // With no stored total, the total is rebuilt from product prices only. Tax,
                // shipping and discount are just defaulted to "0" and are not added, unlike
                // getOrderTotal.
                totPrice = getSuppliedPrice();
                if (TextUtils.isEmpty(mService.getTotSalesTaxAmt()))
                    mService.setTotSalesTaxAmt("0");

                if (TextUtils.isEmpty(mService.getTotShippingAmt()))
                    mService.setTotShippingAmt("0");

                if (TextUtils.isEmpty(mService.getTotDiscountAmt()))
                    mService.setTotDiscountAmt("0");

                // Bounds 00002 and 00004 store the total with no decimals, rounding half up, so
                // 1234.5 becomes "1235". Other bounds use two decimals, giving "1234.50".
                // Locale.US keeps the decimal separator a dot on that path.
                if ("00002".equals(bound_gubun) || "00004".equals(bound_gubun))
                    mService.setTotPrice(String.valueOf(String.format("%.0f", totPrice)));
                else
                    mService.setTotPrice(String.valueOf(String.format(Locale.US, "%.2f", totPrice)));
            }

            // 200달러 초과 체크
            if ("Y".equals(mService.getInspection_option()) && OrderUtil.isDollarCountry(mService.getBound_gubun())) {
                // Blocks submission when the inspection option is "Y", the bound is a dollar
                // country, the total is over 200 and jumin_no_yn is exactly "N". The dialog's OK
                // does nothing, and the return means no request is sent.
                if (totPrice > 200 && "N".equals(mService.getJumin_no_yn())) {
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
                    alertDlg.setMessage(getString(R.string.over_200));
                    alertDlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }

                    });
                    alertDlg.show();
                    return;
                }
            }

            // Insurance is defaulted only when empty, with inclusive limits per bound; e.g. bound
            // 00006 gets "Y" at 30000 but stays empty at 30001. Bound 00002 always gets "N". A
            // bound that fails its own limit falls through to the later tests, including
            // isDollarCountry. Bounds and totals matching none of these leave it empty.
            if (TextUtils.isEmpty(insuVal)) {
                if ("00004".equals(bound_gubun) && totPrice <= 400000) {
                    mService.setInsurance_yn("Y");
                } else if ("00002".equals(bound_gubun)) {
                    mService.setInsurance_yn("N");
                } else if ("00006".equals(bound_gubun) && totPrice <= 30000) {
                    mService.setInsurance_yn("Y");
                } else if (OrderUtil.isDollarCountry(bound_gubun)) {
                    if (totPrice <= 4000) {
                        mService.setInsurance_yn("Y");
                    }
                } else if ("00008".equals(bound_gubun) && totPrice <= 2500) {
                    mService.setInsurance_yn("Y");
                } else if ("00007".equals(bound_gubun) && totPrice <= 3600) {
                    mService.setInsurance_yn("Y");
                }
            }

            // Bound 00002 sends the order JSON alone through initWebInterface. Other bounds also
            // send each product's file name and image bytes, added in arrProd order so the two
            // lists line up index by index.
            if ("00002".equals(mService.getBound_gubun())) {
                String json = RequestBuilder.buildServiceOrderJson(this, mService);
                initWebInterface(json);
            } else {
                String json = RequestBuilder.buildServiceOrderJson(this, mService);
                ArrayList<String> aryFileName = new ArrayList<>();
                ArrayList<byte[]> aryStream = new ArrayList<>();
                ArrayList<ServiceDetailProd> arrProd = mService.getArrProd();
                for (int i = 0; i < arrProd.size(); i++) {
                    ServiceDetailProd prod = arrProd.get(i);
                    aryFileName.add(prod.getImgFileName());
                    aryStream.add(prod.getImgStream());
                }
                // This activity is passed as the listener, so upload results come back to it. The
                // object is kept in the field for onRequestFail.
                multipartMultiFiles = new WebMultipartMultiFiles(this, json, aryFileName, aryStream, this);
            }
        } else {
            // Order types other than B always go as multipart, whatever the bound.
            String json = RequestBuilder.buildServiceOrderJson(this, mService);
            ArrayList<String> aryFileName = new ArrayList<>();
            ArrayList<byte[]> aryStream = new ArrayList<>();
            ArrayList<ServiceDetailProd> arrProd = mService.getArrProd();
            for (int i = 0; i < arrProd.size(); i++) {
                ServiceDetailProd prod = arrProd.get(i);
                aryFileName.add(prod.getImgFileName());
                aryStream.add(prod.getImgStream());
            }
            multipartMultiFiles = new WebMultipartMultiFiles(this, json, aryFileName, aryStream, this);
        }
    }

    /**
     * The title row combines the bound's country name with 해상 when the bound is 00012 and vehicle
     * is "S", and 항공 otherwise. It then adds the fast label when the inspection option is "N" and
     * the general label for any other value.
     */
    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.deli_service_request);

        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivServiceApplication);

        mService = Service.getInstance();
        String actStr;
        String bound_gubun = mService.getBound_gubun();
        String boundStr = OrderUtil.getCountryName(this, bound_gubun);
        if ("00012".equals(bound_gubun) && "S".equals(mService.getVehicle())) {
            actStr = boundStr + " 해상";
        } else {
            actStr = boundStr + " 항공";
        }
        if ("N".equals(mService.getInspection_option()))
            actStr += " [" + getString(R.string.the_fast) + "]";
        else
            actStr += " [" + getString(R.string.general) + "]";
        ((TextView) findViewById(R.id.center_service)).setText(actStr);

        if ("Y".equals(mService.getThe_slim_yn())) {
            ((TextView) findViewById(R.id.slimsvc_value)).setText(R.string.apply);
        } else {
            findViewById(R.id.ll_slimsvc).setVisibility(View.GONE);
        }

        // A URL containing "102^" is shown as a fixed site label instead of the raw value.
        if (mService.getJehu_site_url() != null && mService.getJehu_site_url().contains("102^"))
            ((TextView) findViewById(R.id.shopmall_url_value)).setText("amzon.com");
        else
            ((TextView) findViewById(R.id.shopmall_url_value)).setText(mService.getJehu_site_url());

        TextView product = (TextView) findViewById(R.id.product_value);
        int prodCount = mService.getArrProd().size();
        // getProd(0) expects at least one product. With more than one, the first name is shown
        // with the count of the rest; e.g. three products show the first name and 2.
        String firstProd = mService.getProd(0).getJehuProdNmEng();
        if (prodCount > 1) {
            product.setText(String.format(getString(R.string.product_count), firstProd, mService.getArrProd().size() - 1));
        } else {
            product.setText(firstProd);
        }

        // The tracking row is hidden only for option "Y"; any other value shows company name and
        // number.
        if ("Y".equals(mService.getInspection_option())) {
            findViewById(R.id.ll_tracking_info).setVisibility(View.GONE);
        } else {
            String global_deli_comp_nm = mService.getGlobal_deli_comp_nm();
            String global_invc_sno = mService.getGlobal_invc_sno();
            ((TextView) findViewById(R.id.tracking_info_value)).setText(String.format("%s %s", global_deli_comp_nm, global_invc_sno));
        }

        String totPrice = mService.getTotPrice();
        // The stored total string is passed through Utils.formatDecimal and shown after the
        // bound's currency symbol.
        totPrice = Utils.formatDecimal(totPrice);
        ((TextView) findViewById(R.id.total_fee_value)).setText(String.format("%s %s", OrderUtil.getCurrencySymbol(mService.getBound_gubun()), totPrice));

        // Bound 00002 shows fixed text in the request row. Other bounds hide the row for option
        // "N" and otherwise show the chosen packing name.
        if ("00002".equals(mService.getBound_gubun())) {
            ((TextView) findViewById(R.id.request_value)).setText("해당 없음");
        } else {
            if ("N".equals(mService.getInspection_option())) {
                findViewById(R.id.ll_request).setVisibility(View.GONE);
            } else {
                String jehu_prod_deli_name = mService.getJehu_prod_deli_name();
                ((TextView) findViewById(R.id.request_value)).setText(jehu_prod_deli_name);
            }
        }

        if ("Y".equals(mService.getAuto_pay_req_yn())) {
            ((TextView) findViewById(R.id.autopay_value)).setText(R.string.apply);
        } else {
            ((TextView) findViewById(R.id.autopay_value)).setText(R.string.no_apply);
        }

        if ("Y".equals(mService.getSuper_pass_yn())) {
            ((TextView) findViewById(R.id.superpass_value)).setText(R.string.apply);
        } else {
            findViewById(R.id.ll_superpass).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.rcv_value)).setText(mService.getRcv_nm_kor() + "");

        findViewById(R.id.btnPrevious).setVisibility(View.GONE);
        findViewById(R.id.btnRight).setVisibility(View.GONE);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);

        // Sent on every initViews, so the first U010311 reply can set the reqCnt baseline before
        // any submission.
        requestTodayDate();
    }

    /**
     * Dismisses the progress dialog and closes any multipart streams. It then resends the date
     * request so a later reqCnt can be compared with the baseline in handleResponse.
     */
    @Override
    public void onRequestFail() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        if (multipartMultiFiles != null)
            multipartMultiFiles.closeStreams();

        requestTodayDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_complete:
                // Nothing is sent unless validate passes. The progress message is set before
                // either submit path runs.
                if (validate()) {
                    progressDialog.setMessage(getString(R.string.save_data));
                    if (is7PProduct()) {
                        // For more than six products, only the left OK button submits; the right
                        // button is hidden and its handler does nothing.
                        final MessageDialog dialog = new MessageDialog(this);
                        dialog.setMessage(getString(R.string.health_category_msg));
                        dialog.show();
                        dialog.hideTitle();
                        dialog.setLeftText(R.string.ok);
                        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
                        dialog.hideRightButton();
                        dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
                            @Override
                            public void onLeftClick() {
                                submitServiceApplication();
                            }

                            @Override
                            public void onRightClick() {
                            }
                        });
                    } else {
                        if (isJuminNoInput()) {
                            submitServiceApplication();
                        } else {
                            submitServiceApplication();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // register runs before super.onCreate, so it is in place before the base class's onCreate
        // runs.
        register(this, false);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            // The base handler runs first, before the type-specific handling here.
            super.handleResponse(type, code, msg, error, data);

            // code -6 shows the server's message as is. Other results are processed only when
            // showResultError allows it.
            if (code == -6) {
                Utils.showToastShort(this, error);
            } else if (OrderUtil.showResultError(this, code)) {
                if (type.equals("U010301")) {
                    newAfterServiceSuccess();
                } else if (type.equals("U010311")) {
                    // A missing reqCnt or my_point key makes getString throw JSONException, which
                    // the catch below turns into a parse-error toast.
                    String reqCnt = data.getString("reqCnt");
                    int cnt = Integer.parseInt(reqCnt);
                    data.getString("my_point");

                    // 요청 건수가 이전보다 늘었으면 신청 완료로 처리
                    if (mCountRequested == -1) {
                        mCountRequested = cnt;
                    } else {
                        if (cnt > mCountRequested) {
                            newAfterServiceSuccess();
                        } else
                            mCountRequested = cnt;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
            progressDialog.dismiss();
        } finally {
            // Runs on every path, including after the catch block has already dismissed the
            // dialog.
            progressDialog.dismiss();
        }
    }
}
