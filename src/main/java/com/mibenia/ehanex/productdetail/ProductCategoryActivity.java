/*
 * Lets the user choose a product category and then an item within it for one product line of a
 * usage order, and saves that choice to the server. Start-up loads the order and product from
 * UsageManager and requests the category list. handleResponse then routes each reply by type:
 * categories fill the category spinner, choosing a category requests its items, and a successful
 * save copies the choice onto the local product and finishes the activity. Category changes are
 * checked against the order's first category and product list, and may show a reset, confirm or
 * warning dialog.
 */
package com.mibenia.ehanex.productdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarel.sdk.common.util.StringUtil;
import com.mibenia.ehanex.AdapterSpinner;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited fields used here (usageDetail, itemIndex, titleView, backButton, progressDialog)
 * are set in this class before they are read. Spinner callbacks and network replies both write the
 * shared selection fields below.
 */
public class ProductCategoryActivity extends CommunicationBaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    protected Spinner categorySpinner;
    protected Spinner itemSpinner;
    /**
     * Each category row has 14 columns: code, name, status, alert message, max quantity, brand,
     * hap_yn, max product count, image URL, text color, product name, price, site URL and
     * svc_limit. Row 0 is the placeholder, and only its code ("100") and name are set.
     */
    protected String[][] categoryRows;
    protected String[][] itemRows;
    /**
     * Maps a category display name to its code. Lookups go by the spinner's label text, so two
     * categories with the same name keep only the later code.
     */
    protected HashMap<String, String> categoryCodes;
    protected HashMap<String, String> itemCodes;
    /**
     * One-shot flags that limit the saved selection to being restored only on the first category
     * load and the first item load.
     */
    protected boolean categoriesLoaded;
    protected boolean itemsLoaded;
    /**
     * Stays false until the first category event has been handled, so the first selection fired by
     * the spinner shows no change dialogs.
     */
    protected boolean firstSelectionDone = false;
    protected String boundGubun;
    private AdapterSpinner categoryAdapter;
    private ArrayAdapter<String> itemAdapter;
    private String[] categoryNames;
    private String[] categoryColors;
    private String[] itemNames;
    private Service service;
    private UsageDetailProd usageDetailProd;
    /**
     * Code of the order's first category, taken from the "first_category" extra. It is compared
     * with each code_valu in parseCategories to fill hasMatch, matchedName and matchedStatus.
     */
    private String firstCategory = "";
    private boolean addCategory = false;
    private String matchedName = "";
    protected String categoryCode;
    protected String categoryName;
    protected String categoryStatus;
    protected String alertMsg;
    private String matchedStatus = "";
    protected String maxQty;
    protected String brandName;
    private boolean hasMatch = false;
    protected String hapYn;
    protected String maxProdCnt;
    protected String prodImgUrl;
    protected String prodName;
    protected String prodPrice;
    protected String siteUrl;
    protected String svcLimit;
    protected String prodItem;
    /**
     * Product list of the shared Service. Its first entry's status is compared with the selected
     * category's status in onItemSelected.
     */
    private ArrayList<ServiceDetailProd> prodList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_category;
    }

    @Override
    protected void initViews() {
        // The steps below run in order. backButton must be found before loadUsageDetail enables or
        // disables it. Both maps must exist before requestCategories, because its reply clears and
        // fills them.
        service = Service.getInstance();
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.category_item_title));
        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);

        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);

        categorySpinner = (Spinner) findViewById(R.id.spnCategory);
        categorySpinner.setOnItemSelectedListener(this);
        itemSpinner = (Spinner) findViewById(R.id.spnCategoryItems);
        itemSpinner.setOnItemSelectedListener(this);

        categoryCodes = new HashMap<String, String>();
        itemCodes = new HashMap<String, String>();

        firstCategory = getIntent().getStringExtra("first_category");
        if (!StringUtil.isEmpty(firstCategory)) {
            LogUtil.info("NLC" , "고정배송비 확인" + firstCategory);
            // loadUsageDetail reads the same "index" extra again without any condition, so
            // itemIndex is set either way.
            itemIndex = getIntent().getIntExtra("index" ,-1);
            LogUtil.info("NLC" , "mIndex 확인" + itemIndex);
        }
        addCategory = getIntent().getBooleanExtra("add_category" , false);

        loadUsageDetail();
        // The category request goes out last because it reads usageDetail, which loadUsageDetail
        // has just set.
        prodList = service.getArrProd();
        requestCategories();
    }

    @Override
    public void onRequestFail() {
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        register(this, false);
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Only the category spinner is handled here. The item spinner's choice is read when the
        // user saves, in readSelections.
        if (parent.getId() == R.id.spnCategory) {
            LogUtil.info("NLC", "setData : " + categoriesLoaded);

            // All fields come from the row at the spinner's current position. Column 9, the text
            // color, is used only for the adapter.
            categoryCode = categoryRows[categorySpinner.getSelectedItemPosition()][0];
            categoryName = categoryRows[categorySpinner.getSelectedItemPosition()][1];
            categoryStatus = categoryRows[categorySpinner.getSelectedItemPosition()][2];
            alertMsg = categoryRows[categorySpinner.getSelectedItemPosition()][3];
            maxQty = categoryRows[categorySpinner.getSelectedItemPosition()][4];
            brandName = categoryRows[categorySpinner.getSelectedItemPosition()][5];
            hapYn = categoryRows[categorySpinner.getSelectedItemPosition()][6];
            maxProdCnt = categoryRows[categorySpinner.getSelectedItemPosition()][7];
            prodImgUrl = categoryRows[categorySpinner.getSelectedItemPosition()][8];
            prodName = categoryRows[categorySpinner.getSelectedItemPosition()][10];
            prodPrice = categoryRows[categorySpinner.getSelectedItemPosition()][11];
            siteUrl = categoryRows[categorySpinner.getSelectedItemPosition()][12];
            svcLimit = categoryRows[categorySpinner.getSelectedItemPosition()][13];
            String spnResult = categorySpinner.getItemAtPosition(position).toString();
            LogUtil.verbose("ProductCategoryActivity", "#spinner# " + spnResult);
            LogUtil.verbose("NLC", "#spinner# " + spnResult);

            LogUtil.verbose("NLC", "#mSvc_limit " + svcLimit);

            // When the service's inspection option is "N" and the category has svc_limit "Y", a
            // reset dialog is shown. Processing does not return here, so the checks below still
            // run.
            if ("N".equals(service.getInspection_option()) && svcLimit != null && svcLimit.equals("Y")) {
                showResetDialog(String.format(getString(R.string.never_prod_nm)));
            }

            // 카테고리를 선택하세요가 아닌 항목을 선택한 경우
            if (!"카테고리를 선택하세요.".equals(spnResult)) {
                // 카테고리 변경시 확인 Dialog 출력
                if (firstSelectionDone) {
                    // A status "Y" category conflicts with an order whose first category has
                    // another status. When adding, any mismatch with the matched first category
                    // resets. When editing, itemIndex 0 (the first product itself) is exempt.
                    if (categoryStatus != null && categoryStatus.equals("Y")) {
                        if (addCategory) {
                            if (hasMatch && !matchedStatus.equals("Y")) {
                                    LogUtil.info("NLC", " use_fix_chk && mIndex!=0 &&!use_fix_CategorycodeSt.equals(\"Y\") mIndex 확인"+itemIndex);
                                    showResetDialog(String.format(getString(R.string.fixing_add), categoryName, matchedName));
                                    return;
                            }
                        }else {
                            if (hasMatch && itemIndex != 0 && !matchedStatus.equals("Y")) {
                                LogUtil.info("NLC", " use_fix_chk && mIndex!=0 &&!use_fix_CategorycodeSt.equals(\"Y\") mIndex 확인" + itemIndex);
                                showResetDialog(String.format(getString(R.string.fixing_add), categoryName, matchedName));
                                return;
                            }
                        }
                        // With more than one product in the order, the first product's status is
                        // used as the reference. Selecting a "Y" category while that status lacks
                        // "Y" resets the choice.
                        if (prodList != null && prodList.size() > 1&& !prodList.get(0).getStatus().contains("Y")) {
                            showResetDialog(String.format(getString(R.string.fixing_add), categoryName, prodList.get(0).getProdCategoryNm()));
                            return;
                        }
                        LogUtil.info("NLC", "고정배송비");
                        // No conflict was found, so the category's own alert message is shown.
                        // Confirming leads to the usual category warning.
                        showConfirmDialog(alertMsg, spnResult);
                    } else {
                        // Mirror of the branch above for a category whose status is not "Y". Here
                        // a conflict is a matched first category, or a first product, whose status
                        // is "Y".
                        if (addCategory) {
                            if (hasMatch && matchedStatus.equals("Y")) {
                                LogUtil.info("NLC", " else mIndex 확인" + itemIndex);
                                showResetDialog(String.format(getString(R.string.fixing_add), categoryName, matchedName));
                                return;
                            }

                        }else {
                            if (hasMatch && itemIndex != 0 && matchedStatus.equals("Y")) {
                                LogUtil.info("NLC", " else mIndex 확인" + itemIndex);
                                showResetDialog(String.format(getString(R.string.fixing_add), categoryName, matchedName));
                                return;
                            }
                        }
                        if (prodList != null  && prodList.size() > 1 && (prodList.get(0).getStatus() != null && prodList.get(0).getStatus().contains("Y"))) {
                            showResetDialog(String.format(getString(R.string.fixing_add), categoryName, prodList.get(0).getProdCategoryNm()));
                            return;
                        }
                        showCategoryWarning(spnResult, categoryCodes.get(spnResult));
                    }
                }
                // Runs on the first selection and after every change that passes the checks. The
                // placeholder label never requests items.
                requestItems(categoryCodes.get(spnResult));
                LogUtil.info("NLC", "mapCategory : " + categoryCodes.get(spnResult));
            }
            // Set even when the placeholder was selected. After the first event, every later
            // change goes through the dialog checks.
            firstSelectionDone = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The category argument is the display name. It is passed on unchanged and is also used to
     * look up the code for the warning.
     */
    protected void showConfirmDialog(String msg, String category) {
        final String code = category;
        final MessageDialog dialog = new MessageDialog(this);
        // 메시지 설정
        dialog.setMessage(msg);
        // 다이얼로그 표시
        dialog.show();
        // title 미표시
        dialog.hideTitle();
        // Left버튼 텍스트
        dialog.setLeftText(R.string.ok);
        // Right버튼 텍스트
        dialog.setRightText(R.string.no);
        // left버튼 Text Appearance 적용
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onRightClick() {
                // Declining empties the item spinner and item rows and moves the category spinner
                // back to the placeholder. The placeholder's map entry and row 0 values are
                // written again.
                itemAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_2, new String[0]);
                itemSpinner.setAdapter(itemAdapter);
                itemRows = new String[0][0];
                itemSpinner.setSelection(0);
                itemAdapter.notifyDataSetChanged();

                categorySpinner.setSelection(0);

                categoryCodes.put("카테고리를 선택하세요.", "100");
                categoryRows[0][0] = "100";
                categoryRows[0][1] = "카테고리를 선택하세요.";
            }

            @Override
            public void onLeftClick() {
                // Confirming only shows the warning. Items were already requested when this dialog
                // was opened.
                showCategoryWarning(code, categoryCodes.get(code));
            }
        });
    }

    /**
     * Single-button dialog that, once acknowledged, resets both spinners to the empty or
     * placeholder state, like the "no" path of showConfirmDialog.
     */
    protected void showResetDialog(String msg) {
        MessageDialog dialog = new MessageDialog(this);
        // 메시지 설정
        dialog.setMessage(msg);
        // 다이얼로그 표시
        dialog.show();
        // title 미표시
        dialog.hideTitle();
        // Left버튼 텍스트
        dialog.setLeftText(R.string.ok);
        // left버튼 Text Appearance 적용
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        //right버튼 미표시
        dialog.hideRightButton();
        dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {
                itemAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_2, new String[0]);
                itemSpinner.setAdapter(itemAdapter);
                itemRows = new String[0][0];
                itemSpinner.setSelection(0);
                itemAdapter.notifyDataSetChanged();

                categorySpinner.setSelection(0);

                categoryCodes.put("카테고리를 선택하세요.", "100");
                categoryRows[0][0] = "100";
                categoryRows[0][1] = "카테고리를 선택하세요.";
            }
        });
    }

    /**
     * Informational dialog with no reset. Both button handlers do nothing.
     */
    protected void showMessage(String msg) {
        MessageDialog dialog = new MessageDialog(this);
        // 메시지 설정
        dialog.setMessage(msg);
        // 다이얼로그 표시
        dialog.show();
        // title 미표시
        dialog.hideTitle();
        // Left버튼 텍스트
        dialog.setLeftText(R.string.ok);
        // left버튼 Text Appearance 적용
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        //right버튼 미표시
        dialog.hideRightButton();
        dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onRightClick() {
            }
            @Override
            public void onLeftClick() {
            }
        });
    }

    /**
     * Checks both quantity limits before anything is sent. A blocked save only shows a toast, and
     * the activity stays open.
     */
    protected void saveCategory() {
        if (exceedsSummerLimit()) {
            Utils.showToastShort(this, getString(R.string.over_summer_clothes));
            return;
        }
        if (exceedsQuantityLimit()) {
            Utils.showToastShort(this, getString(R.string.alert_tv_over_1));
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // Fields are sent as name and value pairs: P1/V1 carries the category code and P2/V2 the
        // item code.
        params.put("P1", "prod_category");
        params.put("V1", categoryCode);
        params.put("P2", "prod_item");
        params.put("V2", prodItem);

        // The request is only submitted here. Local fields on usageDetailProd are updated when the
        // response code "U010111" succeeds in handleResponse.
        initWebInterface(RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), usageDetailProd.getEdiSno(), params));
        // 고정배송비가 유효한 경우 productUrl 저장
        if ("Y".equals(categoryStatus) && siteUrl != null && !siteUrl.equals("")) {
            // Unlike the other fields, the site URL is written to the local product as soon as the
            // request is sent, without waiting for the reply.
            LogUtil.info("NLC", "전 jehuurl : " + usageDetailProd.getJehuSiteUrl());
            usageDetailProd.setJehuSiteUrl(siteUrl);
        }
    }

    /**
     * The item list comes back through handleResponse as type "U010313" and is parsed by
     * parseItems.
     */
    protected void requestItems(String categoryCode) {
        prepareProgressDialog(getString(R.string.search_category_item));
        initWebInterface(RequestBuilder.buildProdCategoryRequest(this, categoryCode));
    }

    /**
     * Overridable hook. showCategoryWarning checks it only after the explicitly listed category
     * codes.
     */
    protected boolean needsFixFee(String categoryCode) {
        return OrderUtil.isSpecialServiceCode(categoryCode);
    }

    /**
     * Sums the order quantities of every product line in the order. Blank quantities count as 0,
     * and any other text must parse as an int. Example: lines of 10 and 5 make 15, which meets the
     * limit of 15, so saving category "38" is blocked.
     */
    private boolean exceedsSummerLimit() {
        ArrayList<UsageDetailProd> arrDetailProd = usageDetail.getUsageDetailProds();
        // 계절의류는 전체 주문 수량이 15개 이상이면 초과
        if ("38".equals(categoryCode)) {
            int sum = 0;
            for (int i = 0; i < arrDetailProd.size(); i++) {
                UsageDetailProd detailProd = arrDetailProd.get(i);
                if (!TextUtils.isEmpty(detailProd.getOrdQty())) {
                    sum += Integer.parseInt(detailProd.getOrdQty());
                }
            }
            if (sum >= 15) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same summing as exceedsSummerLimit, but for special service codes and with a limit of one.
     * Example: two lines of quantity 1 make 2, which is more than 1, so the save is blocked. A
     * single line of 1 passes.
     */
    protected boolean exceedsQuantityLimit() {
        ArrayList<UsageDetailProd> arrDetailProd = usageDetail.getUsageDetailProds();
        if (OrderUtil.isSpecialServiceCode(categoryCode)) {
            int sum1 = 0;
            for (int i = 0; i < arrDetailProd.size(); i++) {
                UsageDetailProd detailProd = arrDetailProd.get(i);
                if (!TextUtils.isEmpty(detailProd.getOrdQty())) {
                    sum1 += Integer.parseInt(detailProd.getOrdQty());
                }
            }
            if (sum1 > 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMessage(String message) {
        super.onMessage(message);
        // Closes the progress dialog left open by a request when a message arrives instead.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btnRight is held in backButton and acts as the save button. loadUsageDetail disables
            // it when the product may not be edited.
            case R.id.btnRight:
                // 미리 값을 읽는다.
                readSelections();

                saveCategory();
                break;
            default:
                break;
        }
    }

    /**
     * Matches the name against localized keywords in a fixed order, and the first match wins. A
     * name with no match shows nothing.
     */
    protected void showWarningFor(String category) {
        String result = null;
        if (category.contains(getString(R.string.watch))) {
            result = getString(R.string.msg_watch);
        } else if (category.contains(getString(R.string.perfume))) {
            result = getString(R.string.msg_perfume);
        } else if (category.contains(getString(R.string.wallet))) {
            result = getString(R.string.msg_wallet);
        } else if (category.contains(getString(R.string.tie))) {
            result = getString(R.string.msg_tie);
        } else if (category.contains(getString(R.string.headset))) {
            result = getString(R.string.msg_headset);
        } else if (category.contains(getString(R.string.shoes))) {
            result = getString(R.string.msg_shoes);
        }
        if (result != null) {
            showMessage(result);
        }
    }

    /**
     * Picks one warning for the category code. Checks run in order, so the codes listed first win
     * over needsFixFee and the name-based fallback. When nothing matches, no dialog appears.
     */
    protected void showCategoryWarning(String category, String categoryCode) {
        String warningMessage = null;
        String vehicle = Service.getInstance().getVehicle();
        // For code "20" the message is built from a common header, a country line and a suffix
        // chosen by boundGubun. Dollar countries get the us_ca suffix for "00001" and the us
        // suffix otherwise.
        if ("20".equals(categoryCode)) {
            if (OrderUtil.isDollarCountry(boundGubun)) {
                if ("00001".equals(boundGubun)) {
                    warningMessage = getString(R.string.msg_category_electronic_2)
                            + String.format(getString(R.string.msg_category_electronic_3),
                            OrderUtil.getCountryName(this, boundGubun))
                            + getString(R.string.msg_category_electronic_us_ca);
                } else {
                    warningMessage = getString(R.string.msg_category_electronic_2)
                            + String.format(getString(R.string.msg_category_electronic_3),
                            OrderUtil.getCountryName(this, boundGubun))
                            + getString(R.string.msg_category_electronic_us);
                }
            } else {
                if ("00008".equals(boundGubun) || "00010".equals(boundGubun) || "00011".equals(boundGubun)) {
                    warningMessage = getString(R.string.msg_category_electronic_2)
                            + String.format(getString(R.string.msg_category_electronic_3),
                            OrderUtil.getCountryName(this, boundGubun))
                            + getString(R.string.msg_category_electronic_uk);
                } else if ("00004".equals(boundGubun)) {
                    warningMessage = getString(R.string.msg_category_electronic_2)
                            + String.format(getString(R.string.msg_category_electronic_3),
                            OrderUtil.getCountryName(this, boundGubun))
                            + getString(R.string.msg_category_electronic_jp);
                } else if ( !"00012".equals(boundGubun) || !"S".equals(vehicle)) {
                    String countryName = OrderUtil.getCountryName(this, boundGubun);
                    // Air delivery ("F") for "00012" adds the express air label to the country
                    // name, for example "Country Express".
                    if ("00012".equals(boundGubun) && "F".equals(vehicle)) {
                        countryName = countryName + " " + getResources().getString(R.string.express_air);
                    }
                    warningMessage = getString(R.string.msg_category_electronic_2)
                            + String.format(getString(R.string.msg_category_electronic_3),
                            countryName)
                            + getString(R.string.msg_category_electronic_others);
                } else {
                    warningMessage = getString(R.string.msg_category_electronic_2);
                }
            }
        } else if ("6".equals(categoryCode)) {
            warningMessage = getString(R.string.etc_category_msg);
        } else if ("14".equals(categoryCode) || "37".equals(categoryCode)) {
            warningMessage = getString(R.string.health_category_msg);
        } else if ("38".equals(categoryCode)) {
            // Category "38" reads the inspection option from usageDetail, whereas onItemSelected
            // reads it from the Service singleton.
            if ("N".equals(usageDetail.getInspection_option())) {
                warningMessage = getString(R.string.msg_fixed_service);
            }else{
                warningMessage = getString(R.string.msg_summer_clothes);
            }
        } else if ("44".equals(categoryCode)) {
            // 알림 팝업 성인용품
            warningMessage = getString(R.string.popup_adult_goods);
        } else if ("15".equals(categoryCode)) {
            warningMessage = getString(R.string.popup_medicne);
        } else if (needsFixFee(categoryCode)) {
            warningMessage = getString(R.string.alert_tv_fixfee);
        } else if ("25".equals(categoryCode) || "17".equals(categoryCode)) {
            // Perfume-type codes follow the same country split as code "20". China codes with
            // vehicle "S" get no message.
            if (OrderUtil.isDollarCountry(boundGubun)) {
                warningMessage = String.format(getString(R.string.msg_category_perfume), OrderUtil.getCountryName(this, boundGubun)) +
                        getString(R.string.msg_category_perfume_us);
            } else if(OrderUtil.isChinaCode(boundGubun) && "S".equals(vehicle)){
                // 안내 없음
            } else {
                String countryName = OrderUtil.getCountryName(this, boundGubun);
                if (OrderUtil.isChinaCode(boundGubun) && "F".equals(vehicle)) {
                    countryName = countryName + " " + getResources().getString(R.string.express_air);
                }
                warningMessage = String.format(getString(R.string.msg_category_perfume), countryName) +
                        getString(R.string.msg_category_perfume_others);
            }
        } else if ("47".equals(categoryCode)) {
            // The second Japan message appears only for "00004" orders whose inspection option is
            // not "Y".
            if(!"00004".equals(boundGubun) || "Y".equals(usageDetail.getInspection_option())) {
                warningMessage = getString(R.string.popup_category_jpn_cd_1);
            }else{
                warningMessage = getString(R.string.popup_category_jpn_cd_2);
            }
        } else if ("2".equals(categoryCode)) {
            warningMessage = getString(R.string.popup_category_jpn_cd_3);
        } else if (category.contains(getString(R.string.fixed_fee))) {
            // In this fallback warningMessage stays null, so only the dialog chosen by
            // showWarningFor can appear.
            showWarningFor(category);
        }
        if (warningMessage != null) {
            showMessage(warningMessage);
        }
    }

    /**
     * Precondition: the intent carries a valid "index". With the default of -1, get(itemIndex)
     * throws IndexOutOfBoundsException.
     */
    protected void loadUsageDetail() {
        usageDetail = UsageManager.getInstance().getUsageDetail();
        boundGubun = usageDetail.getBound_gubun();

        Intent intent = getIntent();
        itemIndex = intent.getIntExtra("index", -1);
        backButton.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, itemIndex));
        usageDetailProd = usageDetail.getUsageDetailProds().get(itemIndex);
    }

    protected void requestCategories() {
        prepareProgressDialog(getString(R.string.search_category));
        // The reply comes back through handleResponse as type "U010302", which fills the category
        // spinner.
        initWebInterface(RequestBuilder.buildOrderCheckRequest(this, usageDetail.getBound_gubun(), usageDetail.getInspection_option(), usageDetail.getOrd_type_cd(), usageDetail.getVehicle()));
    }


    /**
     * Clears with empty strings, not null. saveCategory then sends empty values for whatever was
     * cleared.
     */
    protected void clearSelection(boolean category, boolean item) {
        if (category) {
            categoryCode = "";
            categoryName = "";
        }
        if (item) {
            prodItem = "";
        }
    }

    /**
     * Runs once per load to select the product's saved category.
     */
    protected void restoreCategorySelection() {
        // The flag is never reset, so later category reloads leave the user's selection as it is.
        if (categoriesLoaded) {
            return;
        }
        // Looks up the saved category code in column 0. A negative result leaves the spinner on
        // the placeholder at position 0.
        int categoryIndex = Utils.indexOfValue(categoryRows, 0, usageDetailProd.getProdCategory());
        if (categoryIndex > -1) {
            categorySpinner.setSelection(categoryIndex);
        }
        categoriesLoaded = true;
    }

    protected void restoreItemSelection() {
        if (itemsLoaded) {
            return;
        }
        // Set before the lookup, so only the first item list loaded restores the saved item. Items
        // loaded after a later category change start at the placeholder.
        itemsLoaded = true;
        int itemIndex = Utils.indexOfValue(itemRows, 0, usageDetailProd.getProd_item());
        if (itemIndex > -1) {
            itemSpinner.setSelection(itemIndex);
        }
    }

    /**
     * Reads both spinners right before a save, because the item spinner has no selection listener
     * of its own.
     */
    private void readSelections() {
        if (categoryRows != null) {
            // 현재 선택된 카테고리에 대한 정보를 읽는다.
            categoryCode = categoryRows[categorySpinner.getSelectedItemPosition()][0];
            categoryName = categoryRows[categorySpinner.getSelectedItemPosition()][1];
            categoryStatus = categoryRows[categorySpinner.getSelectedItemPosition()][2];
            alertMsg = categoryRows[categorySpinner.getSelectedItemPosition()][3];

            // 카테고리를 선택 하시세요를 선택한 경우
            if ("카테고리를 선택하세요.".equals(categoryName)) {
                clearSelection(true, true);
            }
        }
        if (itemRows != null) {
            // An emptied item spinner (after a reset) reports -1, so prodItem keeps its earlier
            // value. The same happens when no items have been loaded yet, because itemRows is
            // null.
            if (itemSpinner.getSelectedItemPosition() > -1) {
                prodItem = itemRows[itemSpinner.getSelectedItemPosition()][0];
                // 품목을 선택하세요를 선택한 경우
                if ("100".equals(prodItem)) {
                    clearSelection(false, true);
                }
            }
        }
    }

	@Override
	protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
		try {
			// The base handler runs first. Any non-zero code shows the server message and stops,
			// so no local field changes.
			super.handleResponse(type, code, msg, error, data);
			if (!OrderUtil.isZeroValue(code)) {
				Utils.showToastShort(this, msg);
				return;
			}
			if ("U010302".equals(type)) {
				parseCategories(data);
			} else if ("U010313".equals(type)) {
				parseItems(data);
			} else if ("U010111".equals(type)) {
				Utils.showToastShort(this, getString(R.string.save_success));
				// Only the successful save copies the category, name and item onto the shared
				// product object, so a failed save leaves it unchanged.
				usageDetailProd.setProdCategory(categoryCode);
				usageDetailProd.setProdCategoryNm(categoryName);
				usageDetailProd.setProd_item(prodItem);
				// Category "38" with inspection "Y" keeps the activity open and sends one more
				// request. It finishes when the "U010117" reply arrives.
				if("38".equals(categoryCode) && "Y".equals(usageDetailProd.getInspectionOption())){
					requestGroupInfo();
				}else if ("44".equals(categoryCode)) {
					// Makes sure the English name starts with the adult goods prefix. A null name
					// becomes the prefix alone, a name such as "Toy" becomes the prefix, a space
					// and "Toy", and a name already containing the prefix is kept.
					String adultName = usageDetailProd.getJehuProdNmEng();
					String dummy = getString(R.string.prefix_adult_goods);
					if (adultName == null) {
						adultName = dummy;
					} else if (!adultName.contains(dummy)) {
						adultName = dummy + " " + adultName;
					}
					usageDetailProd.setJehuProdNmEng(adultName);
					// Finishing with RESULT_OK tells the caller the product changed.
					Utils.finishWithResult(this, RESULT_OK);
				} else {
					Utils.finishWithResult(this, RESULT_OK);
				}
            } else if (type.equals("U010117")) {
                // Sets a fixed delivery note on the local product and then finishes with
                // RESULT_OK.
                usageDetailProd.setJehuProdDeliNote("폴리백 재 포장");
                Utils.finishWithResult(this, RESULT_OK);
            }
		} catch (JSONException je) {
			// A JSONException thrown by any branch above is logged, and a generic parse error
			// toast is shown.
			LogUtil.error("Common", je.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		}
	}

    /**
     * Rebuilds every category structure from body.list, with row 0 as the placeholder. For
     * example, 3 entries give 4 rows and 4 labels.
     */
    private void parseCategories(JSONObject body) {
        categoryCodes.clear();
        try {
            JSONArray jArr = body.getJSONArray("list");
            LogUtil.info("NLC", "jArr : " + jArr);
            categoryRows = new String[jArr.length() + 1][14];
            categoryNames = new String[jArr.length() + 1];
            categoryColors = new String[jArr.length() + 1];
            categoryCodes.put("카테고리를 선택하세요.", "100");
            categoryRows[0][0] = "100";
            categoryRows[0][1] = "카테고리를 선택하세요.";
            categoryNames[0] = "카테고리를 선택하세요.";
            categoryColors[0] = "#000000";
            LogUtil.verbose("ProductCategoryActivity", "jArr length: " + jArr.length());
            LogUtil.verbose("ProductCategoryActivity", "category1d length: " + categoryNames.length);
            // Loop index i is the row, and entry i - 1 is its source. getString throws if any key
            // is missing, and the catch below only prints the trace, so the spinner adapter is not
            // replaced.
            for (int i = 1; i <= jArr.length(); i++) {
                LogUtil.verbose("ProductCategoryActivity", "index: " + i);
                // CodeNm 이용
                String CodeValue = jArr.getJSONObject(i - 1).getString("code_valu");
                String CodeNm = jArr.getJSONObject(i - 1).getString("code_nm");
                String status = jArr.getJSONObject(i - 1).getString("status");
                String alert_msg = jArr.getJSONObject(i - 1).getString("alert_msg");
                String max_qty = jArr.getJSONObject(i - 1).getString("max_qty");
                String prod_brand_nm = jArr.getJSONObject(i - 1).getString("prod_brand_nm");
                String hap_yn = jArr.getJSONObject(i - 1).getString("hap_yn");
                String mMax_prod_cnt = jArr.getJSONObject(i - 1).getString("max_prod_cnt");
                String prod_img_url = jArr.getJSONObject(i - 1).getString("prod_img_url");
                String text_color = jArr.getJSONObject(i - 1).getString("text_color");
                String mProd_nm = jArr.getJSONObject(i - 1).getString("prod_nm");
                String mProd_price = jArr.getJSONObject(i - 1).getString("prod_price");
                String mSite_url = jArr.getJSONObject(i - 1).getString("site_url");
                String mSvc_limit = jArr.getJSONObject(i - 1).getString("svc_limit");
                LogUtil.info("NLC", "CodeNm : " + CodeNm);
                LogUtil.info("NLC", "CodeValue2 : " + CodeValue);
                LogUtil.info("NLC", "svc_limit : "+mSvc_limit);

                // Records the name and status of the order's first category when it appears in the
                // list. onItemSelected uses them for its conflict checks.
                if (!StringUtil.isEmpty(firstCategory) && firstCategory.equals(CodeValue)) {
                    matchedStatus = status;
                    hasMatch = true;
                    matchedName = CodeNm;
                }
                categoryCodes.put(CodeNm, CodeValue);
                categoryRows[i][0] = CodeValue;
                categoryRows[i][1] = CodeNm;
                categoryRows[i][2] = status;
                categoryRows[i][3] = alert_msg;
                categoryRows[i][4] = max_qty;
                categoryRows[i][5] = prod_brand_nm;
                categoryRows[i][6] = hap_yn;
                categoryRows[i][7] = mMax_prod_cnt;
                categoryRows[i][8] = prod_img_url;
                categoryRows[i][9] = text_color;
                categoryRows[i][10] = mProd_nm;
                categoryRows[i][11] = mProd_price;
                categoryRows[i][12] = mSite_url;
                categoryRows[i][13] = mSvc_limit;
                LogUtil.verbose("NLC", "arr success");
                LogUtil.verbose("ProductCategoryActivity", "arr success");
                categoryNames[i] = CodeNm;
                categoryColors[i] = text_color;
                LogUtil.verbose("NLC", "category1d success");
                LogUtil.verbose("ProductCategoryActivity", "category1d success");
            }
            // The adapter takes parallel arrays of names and colors. The placeholder is shown in
            // black.
            categoryAdapter = new AdapterSpinner(this, categoryNames, categoryColors);
            categorySpinner.setAdapter(categoryAdapter);

            if (categoryCodes.size() == 0) {
                Utils.showToastShort(this, getString(R.string.fail_search_category));
                finish();
                return;
            }
            // Runs after the adapter is set, so the restored position exists in the spinner.
            restoreCategorySelection();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as parseCategories but with two columns, the item code (item_sno) and the name.
     * Row 0 is the placeholder with code "100".
     */
    private void parseItems(JSONObject body) {
        itemCodes.clear();
        try {
            JSONArray jArr = body.getJSONArray("list");
            itemRows = new String[jArr.length() + 1][2];
            itemNames = new String[jArr.length() + 1];
            itemCodes.put("품목을 선택하세요.", "100");
            itemRows[0][0] = "100";
            itemRows[0][1] = "품목을 선택하세요.";
            itemNames[0] = "품목을 선택하세요.";
            for (int i = 1; i <= jArr.length(); i++) {
                String itemCode = jArr.getJSONObject(i - 1).getString("item_sno");
                String itemName = jArr.getJSONObject(i - 1).getString("item_nm");
                itemCodes.put(itemName, itemCode);
                itemRows[i][0] = itemCode;
                itemRows[i][1] = itemName;
                itemNames[i] = itemName;
            }
            itemAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_2, itemNames);
            itemAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_2);
            itemSpinner.setAdapter(itemAdapter);
            if (itemCodes.size() == 0) {
                Utils.showToastShort(this, getString(R.string.fail_search_category));
                finish();
                return;
            }
            // Tries to select the product's saved item, but only on the first item list loaded.
            restoreItemSelection();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the order's group number with a fixed code. The "U010117" reply sets the delivery note
     * and finishes the activity.
     */
    private void requestGroupInfo() {
        initWebInterface(RequestBuilder.buildDeliveryNoteRequest(this, usageDetail.getEdiGrpSno(), "00009"));
    }
}
