/*
 * A paged list of usage records, either the delivery history (ord_type_cd "B") or the purchase
 * history (any other value), filtered by a status spinner and region tabs. Each reload goes
 * through loadUsages, which calls initWebInterface, and the reply comes back in onMessage; list
 * replies are passed to handleResponse, which fills the adapter, the tab counts and the "more"
 * footer. Tapping a row stores it in selectedUsage and shows an overlay of action buttons whose
 * icons updateActionButtons sets from UsagePermissions. The buttons open other screens or
 * confirmation dialogs. Dialogs that use this activity as their listener come back through
 * onLeftClick and onRightClick, and the pending flags tell those methods which dialog was open.
 */
package com.mibenia.ehanex.usage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommonFooterDef.OnMenuClickListener;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog.OnButtonClickListener;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.payment.PaymentBuyActivity;
import com.mibenia.ehanex.payment.PaymentReturnActivity;
import com.mibenia.ehanex.payment.PaymentShippingActivity;
import com.mibenia.ehanex.payment.PaymentShippingFeeActivity;
import com.mibenia.ehanex.point.PointChargeActivity;
import com.mibenia.ehanex.vo.Usage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for its own views, the list, the spinner, the footer menu and
 * several dialogs, so every dialog given setClickListener(this) shares one onLeftClick and one
 * onRightClick.
 */
public class UsageActivity extends CommunicationBaseActivity implements OnClickListener,
        OnItemClickListener, OnScrollListener, OnCheckedChangeListener, OnItemSelectedListener, OnButtonClickListener,
        OnMenuClickListener {
    private ListView usageList;
    private LinearLayout footerView;
    private UsageListAdapter usageAdapter;

    private Spinner statusSpinner;
    private ImageView bulkButton;
    private ImageView cancelButton;
    private ImageView historyButton;
    private ImageView payBuyButton;
    private ImageView payDeliButton;
    private ImageView payRetButton;
    private ImageView trackButton;
    private ImageView holdButton;
    protected LinearLayout buttonLayout;
    private TextView descriptionText;
    private LinearLayout countryMenu;
    private ImageView deliveryImage;
    private ImageView noDataImage;

    private TextView allText;
    private TextView usText;
    private TextView euText;
    private TextView asiaText;

    /**
     * Read from the "ord_type_cd" extra in initViews and compared with equals, so that extra must
     * be present. "B" picks the delivery layout, status array and button set; any other value
     * picks the purchase variant.
     */
    private String ordTypeCd;

    /**
     * The region last passed to loadUsages with a non-null value. Reloads reuse it, and the empty
     * string is what the "all" tab sends.
     */
    private String regionCode = "";

    /**
     * Set to false in loadUsages and read only by onScroll; nothing in this class sets it to true.
     */
    private boolean isLoading;
    /**
     * Taken from "sPage" in each list response; the footer asks for currentPage + 1.
     */
    private int currentPage;
    /**
     * Taken from "sTotalPage"; the footer stays visible only while currentPage is below it.
     */
    private int totalPage;

    /**
     * The row whose buttons are showing. clearSelection sets it to null, and most button branches
     * dereference it without a check, so they rely on the overlay being visible only while a row
     * is selected.
     */
    private Usage selectedUsage;
    /**
     * The spinner position as a string, starting at "0". The footer and the region tabs reuse it
     * so that paging and region changes keep the status filter.
     */
    private String selectedStatus;
    /**
     * True while the button overlay is shown. It decides whether onItemClick rebuilds the buttons
     * and whether Back only closes the overlay.
     */
    private boolean detailVisible;
    /**
     * Makes onItemSelected skip one callback. It is set before the code moves the spinner itself
     * and by the region tabs, and it is cleared by that skipped callback or by a list response in
     * onMessage.
     */
    private boolean spinnerSuppressed;
    /**
     * Set while the cancel-request dialog is open, so its OK button leads to sendCancelRequest.
     */
    private boolean cancelRequestPending;
    /**
     * Set while the bulk-ship confirmation is open; its right button turns into the bulk-cancel
     * confirmation instead of closing.
     */
    private boolean bulkShipPending;
    /**
     * Set while the bulk-cancel confirmation is open, so its OK button leads to requestBulkCancel.
     */
    private boolean bulkCancelPending;
    /**
     * Records whether the last hold request asked for "Y" (hold) or "N" (release), so onMessage
     * can pick the result message.
     */
    private boolean holdPending;
    /**
     * The time of the last Back press that showed the exit toast. A second press within 2000 ms
     * finishes the activity.
     */
    private long lastBackPressTime = 0;

    /**
     * Picks the toast text by button id: tracking and bulk have their own texts and every other id
     * gets the generic one. It then clears the selection, so a caller that also calls
     * clearSelection only repeats the reset.
     */
    private void showServiceDisabled(int buttonId) {
        if (buttonId == R.id.btnSearch) {
            Utils.showToastShort(this, getString(R.string.disable_tracking_service));
        } else if (buttonId == R.id.btnBulk) {
            Utils.showToastShort(this, getString(R.string.disable_bulk_shipping));
        } else {
            Utils.showToastShort(this, getString(R.string.disable_service));
        }
        clearSelection();
    }

    /**
     * Shows the point balance in the message. OK opens point charging with type "pay" under
     * request code 1004, and an OK result from that screen reloads page 1 in onActivityResult.
     * Cancel only closes the dialog.
     */
    private void showShortagePointDialog(String point) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(String.format(getString(R.string.shortage_point), point));
        dialog.show();
        dialog.hideTitle();
        dialog.setLeftText(R.string.ok);
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        dialog.setRightText(R.string.cancel);
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        dialog.setClickListener(new OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                Intent intent = new Intent(UsageActivity.this, PointChargeActivity.class);
                intent.putExtra("type", "pay");
                startActivityForResult(intent, 1004);
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    /**
     * The server reply arrives in onMessage, keyed by its type field. The group serial is passed
     * in before clearSelection drops selectedUsage.
     */
    private void requestBulkCancel(String ediGrpSno) {
        prepareProgressDialog(getString(R.string.proc_bulk_cancel));
        initWebInterface(RequestBuilder.buildGroupCheckRequest(this, ediGrpSno));
        clearSelection();
    }

    /**
     * The flag is set before the dialog appears. OK then reaches openBulkList through onLeftClick,
     * while the right button reaches onRightClick and opens the bulk-cancel confirmation instead
     * of closing.
     */
    private void showBulkShipConfirm(String ediGrpSno) {
        bulkShipPending = true;
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(String.format(getString(R.string.alert_bulk_msg), ediGrpSno));
        dialog.show();
        dialog.hideTitle();
        dialog.setLeftText(R.string.req_bulk_shipping);
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        dialog.setRightText(R.string.req_bulk_cancel);
        dialog.setRightTextAppearance(this, R.style.grayText17_6);
        dialog.setClickListener(this);
    }

    /**
     * Needs a non-null selectedUsage and ordTypeCd. Statuses in OrderUtil's category range get the
     * return-oriented set (return payment visible, fixed icons per exact code). All other statuses
     * start from the default selectors and are greyed out one by one by the permission checks.
     * Example: status "00006" with hold_yn "N" and no hold_ymdh gives getHoldState 0, so the
     * cancel button is hidden and the hold button shows the hold selector.
     */
    private void updateActionButtons() {
        String reqStatusCd = selectedUsage.getReqStatusCd();
        String ediWorkGbn = selectedUsage.getEdi_work_gbn();

        // Purchase lists keep the buy button visible with a greyed icon here; delivery lists hide
        // both payment buttons and show only return payment.
        if (OrderUtil.isCategoryRange(reqStatusCd)) {
            payRetButton.setVisibility(View.VISIBLE);
            if (ordTypeCd.equals("B")) {
                payDeliButton.setVisibility(View.GONE);
                payBuyButton.setVisibility(View.GONE);
            } else {
                payDeliButton.setVisibility(View.GONE);
                payBuyButton.setVisibility(View.VISIBLE);
                payBuyButton.setImageResource(R.drawable.icon_circle03_1none);
            }
            cancelButton.setImageResource(R.drawable.selector_usage_btn_ret_cancel);
            bulkButton.setImageResource(R.drawable.icon_circle03_none);
            // Only 00032 gets an active return-payment selector and only 00034 an active tracking
            // selector. Codes 00031 and 00032 keep the active return-cancel icon, and codes
            // outside 00031–00037 keep the images set just above.
            if (reqStatusCd.equals("00031")) {
                cancelButton.setImageResource(R.drawable.selector_usage_btn_ret_cancel);
                payRetButton.setImageResource(R.drawable.icon_circle_ret_pay_none);
                trackButton.setImageResource(R.drawable.icon_circle05_none);
            } else if (reqStatusCd.equals("00032")) {
                cancelButton.setImageResource(R.drawable.selector_usage_btn_ret_cancel);
                payRetButton.setImageResource(R.drawable.selector_usage_btn_ret_pay);
                trackButton.setImageResource(R.drawable.icon_circle05_none);
            } else if (reqStatusCd.equals("00033")) {
                cancelButton.setImageResource(R.drawable.icon_circle_ret_cancel_none);
                payRetButton.setImageResource(R.drawable.icon_circle_ret_pay_none);
                trackButton.setImageResource(R.drawable.icon_circle05_none);
            } else if (reqStatusCd.equals("00034")) {
                cancelButton.setImageResource(R.drawable.icon_circle_ret_cancel_none);
                payRetButton.setImageResource(R.drawable.icon_circle_ret_pay_none);
                trackButton.setImageResource(R.drawable.selector_usage_btn_search);
            } else if (reqStatusCd.equals("00035")) {
                cancelButton.setImageResource(R.drawable.icon_circle_ret_cancel_none);
                payRetButton.setImageResource(R.drawable.icon_circle_ret_pay_none);
                trackButton.setImageResource(R.drawable.icon_circle05_none);
            } else if (reqStatusCd.equals("00036")) {
                cancelButton.setImageResource(R.drawable.icon_circle_ret_cancel_none);
                payRetButton.setImageResource(R.drawable.icon_circle_ret_pay_none);
                trackButton.setImageResource(R.drawable.icon_circle05_none);
            } else if (reqStatusCd.equals("00037")) {
                cancelButton.setImageResource(R.drawable.icon_circle_ret_cancel_none);
                payRetButton.setImageResource(R.drawable.icon_circle_ret_pay_none);
                trackButton.setImageResource(R.drawable.icon_circle05_none);
            }

        } else {
            payRetButton.setVisibility(View.GONE);
            if (ordTypeCd.equals("B")) {
                payDeliButton.setVisibility(View.VISIBLE);
                payBuyButton.setVisibility(View.GONE);
            } else {
                payDeliButton.setVisibility(View.VISIBLE);
                payBuyButton.setVisibility(View.VISIBLE);
            }
            cancelButton.setImageResource(R.drawable.selector_usage_btn_cancel);
            bulkButton.setImageResource(R.drawable.selector_usage_btn_bulk);
            if (!canCancel()) {
                cancelButton.setImageResource(R.drawable.icon_circle02_none);
            }

            // Cancel and hold swap places in the layout. A result of 0 offers a hold and 1 offers
            // a release; -1 and any other value keep the cancel button.
            int holdResult = getHoldState(reqStatusCd);
            if (holdResult == -1) {
                cancelButton.setVisibility(View.VISIBLE);
                holdButton.setVisibility(View.GONE);
            } else if (holdResult == 0) {
                cancelButton.setVisibility(View.GONE);
                holdButton.setVisibility(View.VISIBLE);
                holdButton.setImageResource(R.drawable.selector_usage_btn_hold);

            } else if (holdResult == 1) {
                cancelButton.setVisibility(View.GONE);
                holdButton.setVisibility(View.VISIBLE);
                holdButton.setImageResource(R.drawable.selector_usage_btn_release);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                holdButton.setVisibility(View.GONE);
            }

            if (!isBulkShipAvailable()) {
                bulkButton.setImageResource(R.drawable.icon_circle03_none);
            }
            if (!canPayDelivery()) {
                payDeliButton.setImageResource(R.drawable.icon_circle_gy);
            }

            // Statuses 00002 and 00020 show the buy button as product payment, and every other
            // status shows it as payment cancellation. The same button runs different code in
            // onClick.
            String reqStatusCd1 = selectedUsage.getReqStatusCd();
            selectedUsage.getReqPayYn();
            if ("00002".equals(reqStatusCd1) || "00020".equals(reqStatusCd1)) {
                if (canPayBuy()) {
                    payBuyButton.setImageResource(R.drawable.selector_usage_btn_prod_pay);
                } else {
                    payBuyButton.setImageResource(R.drawable.icon_circle03_1none);
                }
            } else {
                if (canCancelBuy()) {
                    payBuyButton.setImageResource(R.drawable.selector_usage_btn_cancel_prod_pay);
                } else {
                    payBuyButton.setImageResource(R.drawable.icon186_circle06_none);
                }
            }

            if (!canTrack()) {
                trackButton.setImageResource(R.drawable.icon_circle05_none);
            }
        }

        // These overrides run after either branch and change icons only. onClick still runs its
        // own permission checks when a greyed button is tapped. "FR" gets a different
        // delivery-payment icon from "F".
        if (ediWorkGbn != null && ediWorkGbn.equals("F") && reqStatusCd.equals("00004")) {
            bulkButton.setImageResource(R.drawable.icon_circle03_none);
            cancelButton.setImageResource(R.drawable.icon_circle_ret_cancel_none);
            payDeliButton.setImageResource(R.drawable.icon_circle_gy);
        }

        if (ediWorkGbn != null && ediWorkGbn.equals("FR") && reqStatusCd.equals("00004")) {
            bulkButton.setImageResource(R.drawable.icon_circle03_none);
            cancelButton.setImageResource(R.drawable.icon_circle_ret_cancel_none);
            payDeliButton.setImageResource(R.drawable.icon_circle_dbl);
        }

        LogUtil.info("NLC", "er : " + ediWorkGbn);
    }


    /**
     * Quotes the worker text in front of the resource message and offers only OK. OK goes to
     * onLeftClick, which does nothing unless a pending flag is set.
     */
    private void showDetailPendingDialog(String name) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage("\"" + name + "\" " + getString(R.string.check_detail_mypage));
        dialog.show();
        dialog.setTitleText(R.string.not_yet_entering);
        dialog.setLeftText(R.string.ok);
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        dialog.hideRightButton();
        dialog.setClickListener(this);
    }

    /**
     * Each can… method asks UsagePermissions about the current selectedUsage, and some also pass
     * ordTypeCd. They must only be called while a row is selected.
     */
    private boolean isBulkShipAvailable() {
        return UsagePermissions.isBulkShipAvailable(selectedUsage, ordTypeCd);
    }

    private boolean canCancel() {
        return UsagePermissions.isCancelAvailable(selectedUsage, ordTypeCd);
    }

    private boolean canCancelBuy() {
        return UsagePermissions.isCancelBuyAvailable(selectedUsage);
    }


    private boolean canCancelReturn() {
        return UsagePermissions.isCancelReturnAvailable(selectedUsage);
    }

    private boolean canPayBuy() {
        return UsagePermissions.isPayBuyAvailable(selectedUsage, ordTypeCd);
    }

    private boolean canPayDelivery() {
        return UsagePermissions.isPayDeliveryAvailable(selectedUsage);
    }

    private boolean canPayReturn() {
        return UsagePermissions.isPayReturnAvailable(selectedUsage);
    }

    private boolean canTrack() {
        return UsagePermissions.isTrackAvailable(selectedUsage);
    }

    private boolean canTrackGlobal() {
        return UsagePermissions.isTrackGlobalAvailable(selectedUsage);
    }

    /**
     * Hides and un-tints the overlay, then drops the selection. No button handler may touch
     * selectedUsage after this until another row is tapped.
     */
    private void clearSelection() {
        buttonLayout.setVisibility(View.GONE);
        buttonLayout.setBackgroundColor(Color.TRANSPARENT);
        detailVisible = false;
        selectedUsage = null;
        resetButtonImages();
    }

    /**
     * Only these five buttons return to their default selectors. The hold and return-payment
     * images are always set again by updateActionButtons.
     */
    private void resetButtonImages() {
        cancelButton.setImageResource(R.drawable.selector_usage_btn_cancel);
        bulkButton.setImageResource(R.drawable.selector_usage_btn_bulk);
        payBuyButton.setImageResource(R.drawable.selector_usage_btn_prod_pay);
        payDeliButton.setImageResource(R.drawable.selector_usage_btn_pay);
        trackButton.setImageResource(R.drawable.selector_usage_btn_search);
    }

    /**
     * The group serial is read before clearSelection sets selectedUsage to null, so this order
     * must stay. An OK result under request code 1000 reloads page 1.
     */
    private void openBulkList() {
        Intent intent = new Intent(this, BulkListActivity.class);
        intent.putExtra("ediGrpSno", selectedUsage.getEdiGrpSno());
        startActivityForResult(intent, 1000);
        clearSelection();
    }

    /**
     * The null check covers an OK that arrives after the selection was cleared, for example by a
     * touch on the list while the dialog was open.
     */
    private void sendCancelRequest() {
        if (selectedUsage != null) {
            prepareProgressDialog(getString(R.string.proc_cancel));
            initWebInterface(RequestBuilder.buildGroupDetailRequest(this, selectedUsage.getEdiGrpSno()));
            clearSelection();
        }
    }

    /**
     * OK reaches requestBulkCancel through onLeftClick, which reads selectedUsage, so the
     * selection has to still exist when the user confirms.
     */
    private void showBulkCancelConfirm() {
        bulkCancelPending = true;
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(getString(R.string.confirm_bulk_cancel));
        dialog.show();
        dialog.hideTitle();
        dialog.setLeftText(R.string.ok);
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        dialog.setRightText(R.string.cancel);
        dialog.setRightTextAppearance(this, R.style.grayText17_6);
        dialog.setClickListener(this);
    }

    /**
     * The selection is not cleared here, because sendCancelRequest needs the group serial once OK
     * arrives through onLeftClick.
     */
    private void showCancelRequestDialog() {
        cancelRequestPending = true;
        CancelRequestDialog cancelDialog = new CancelRequestDialog(this);
        cancelDialog.setMessage(getString(R.string.request_cancel));
        cancelDialog.setSubMessage(getString(R.string.request_cancel2));
        cancelDialog.show();
        cancelDialog.setTitleText(R.string.app_cancel);
        cancelDialog.setTitleBackgroundColor(0xFF9FA7B4);
        cancelDialog.setLeftText(R.string.ok);
        cancelDialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        cancelDialog.setRightText(R.string.close);
        cancelDialog.setRightTextAppearance(this, R.style.grayText17_6);
        cancelDialog.setClickListener(this);
        cancelDialog.hideBottomBar();
        cancelDialog.setDialogWidth(320);
    }


    /**
     * Right button of every dialog that uses this activity as its listener. While the bulk-ship
     * confirmation is pending, its second choice opens the bulk-cancel confirmation. Otherwise the
     * cancel flags are reset and the overlay closes.
     */
    @Override
    public void onRightClick() {
        if (this.bulkShipPending) {
            this.bulkShipPending = false;
            showBulkCancelConfirm();
        } else {
            this.cancelRequestPending = this.bulkCancelPending = false;
            clearSelection();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usage_list;
    }

    /**
     * Wires the views, picks titles, texts and spinner items from ordTypeCd, and attaches the
     * adapters. No explicit first load happens here: a Spinner normally reports its initial
     * position 0 through onItemSelected, which calls loadUsages(1, null, regionCode).
     */
    @Override
    protected void initViews() {
        selectedStatus = "0";

        TextView titleTxt = (TextView) findViewById(R.id.tvTitle);
        titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageButton rightBtn = (ImageButton) findViewById(R.id.btnRight);
        rightBtn.setVisibility(View.GONE);

        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivUsage);

        countryMenu = (LinearLayout) findViewById(R.id.llCountryMenu);
        findViewById(R.id.rlAll).setOnClickListener(this);
        findViewById(R.id.rlUS).setOnClickListener(this);
        findViewById(R.id.rlEU).setOnClickListener(this);
        findViewById(R.id.rlAsia).setOnClickListener(this);

        allText = (TextView) findViewById(R.id.tvAll);
        usText = (TextView) findViewById(R.id.tvUS);
        euText = (TextView) findViewById(R.id.tvEU);
        asiaText = (TextView) findViewById(R.id.tvAsia);

        usageList = (ListView) findViewById(R.id.usageList);
        usageList.setOnItemClickListener(this);
        usageList.setOnScrollListener(this);
        // Any touch on the list closes an open overlay and returns false, so scrolling and item
        // clicks still happen. A tap on another row therefore clears the old selection first, and
        // onItemClick then sees detailVisible false and rebuilds the buttons.
        usageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (detailVisible) {
                    clearSelection();
                }
                return false;
            }
        });

        // Inflated without a parent and added to the list before setAdapter, which older ListView
        // versions require for footer views. Its click comes back to onClick.
        footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_footer, null);
        footerView.setOnClickListener(this);

        descriptionText = (TextView) findViewById(R.id.tvDescription);
        deliveryImage = (ImageView) findViewById(R.id.ivTextDelivery);
        noDataImage = (ImageView) findViewById(R.id.ivNoData);

        buttonLayout = (LinearLayout) findViewById(R.id.btnLayout);

        historyButton = (ImageView) findViewById(R.id.btnHistory);
        historyButton.setOnClickListener(this);

        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        holdButton = (ImageView) findViewById(R.id.btnHold);
        holdButton.setOnClickListener(this);

        bulkButton = (ImageView) findViewById(R.id.btnBulk);
        bulkButton.setOnClickListener(this);

        payBuyButton = (ImageView) findViewById(R.id.btnPayBuy);
        payBuyButton.setOnClickListener(this);

        payDeliButton = (ImageView) findViewById(R.id.btnPayDeli);
        payDeliButton.setOnClickListener(this);

        payRetButton = (ImageView) findViewById(R.id.btnPayRet);
        payRetButton.setOnClickListener(this);

        trackButton = (ImageView) findViewById(R.id.btnTrack);
        trackButton.setOnClickListener(this);

        ordTypeCd = getIntent().getStringExtra("ord_type_cd");
        if (ordTypeCd.equals("B")) {// 배송내역
            titleTxt.setText(getString(R.string.list_delivery));
            descriptionText.setText(Html.fromHtml(getString(R.string.activity_delivery_list_delivery)));
            deliveryImage.setImageResource(R.drawable.slide_text_delivery);
        } else {// 구매내역
            titleTxt.setText(getString(R.string.list_buy));
            bulkButton.setVisibility(View.GONE);
            payBuyButton.setVisibility(View.VISIBLE);

            // Purchase lists only offer the "all" and US region tabs, and they hide the bulk
            // button.
            findViewById(R.id.rlEU).setVisibility(View.GONE);
            findViewById(R.id.rlAsia).setVisibility(View.GONE);
            descriptionText.setText(Html.fromHtml(getString(R.string.activity_delivery_list_buy)));
            deliveryImage.setImageResource(R.drawable.slide_text_buy);
        }
        usageAdapter = new UsageListAdapter(this, this);
        usageList.addFooterView(footerView);
        usageList.setAdapter(usageAdapter);

        setFooterVisible(false);
        prepareProgressDialog(getString(R.string.serarch_usage));

        statusSpinner = (Spinner) findViewById(R.id.spinner);
        statusSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapter;
        if (ordTypeCd.equals("B")) {
            adapter = ArrayAdapter.createFromResource(this, R.array.usage_status_array,
                    android.R.layout.simple_spinner_item);
        } else {
            adapter = ArrayAdapter.createFromResource(this, R.array.usage_buy_status_array,
                    android.R.layout.simple_spinner_item);
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        statusSpinner.setAdapter(adapter);
    }


    /**
     * Only RESULT_OK results reload. 1000 is the bulk list, 1001 is cancel-buy, 1002 and 1003 are
     * the detail screens from openDetail, and 1004 is point charging. After the return detail
     * (1003) the list is reloaded with status "1", and the spinner is moved to match.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                loadUsages(1, null, regionCode);
            } else if (requestCode == 1001) {
                if (detailVisible) {
                    clearSelection();
                }
                loadUsages(1, null, regionCode);
            } else if (requestCode == 1002) {
                loadUsages(1, null, regionCode);
            } else if (requestCode == 1003) {
                loadUsages(1, "1", regionCode);
                statusSpinner.setSelection(1);
            }else if (requestCode == 1004) {
                loadUsages(1, null, regionCode);
            } else if (resultCode == 1005) {
                loadUsages(1, "1", regionCode);
            } else {
                loadUsages(1, null, regionCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at time t shows the toast, a press at t+1500 finishes the activity, and
        // a press at t+2500 shows the toast again and starts a new window. onKeyDown handles Back
        // first while the overlay is open.
        if (System.currentTimeMillis() > this.lastBackPressTime + 2000L) {
            this.lastBackPressTime = System.currentTimeMillis();
            Utils.showToastShort(this, getString(R.string.back_close));
        } else if (System.currentTimeMillis() <= this.lastBackPressTime + 2000L) {
            finish();
        }
    }

    /**
     * Action buttons act on selectedUsage and mostly end with clearSelection. The footer and the
     * region tabs reload the list instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBulk:
                // Clears flags left over from dialogs that were dismissed some other way, so a
                // stale flag cannot steer onLeftClick.
                cancelRequestPending = bulkShipPending = bulkCancelPending = false;
                // If both actions are allowed, a two-choice confirmation is shown; if only
                // shipping is allowed, the bulk list opens; if only cancelling is allowed, the
                // cancel confirmation is shown. Return-range statuses, and rows that fail
                // isBulkShipAvailable, fall through to the disabled message.
                if (isBulkShipAvailable()) {
                    if (!OrderUtil.isCategoryRange(selectedUsage.getReqStatusCd())) {
                        boolean bulkShipAvailable = UsagePermissions.isBulkShipAllowed(selectedUsage);
                        boolean bulkCancelAvailable = UsagePermissions.isBulkCancelAllowed(selectedUsage);

                        if (bulkShipAvailable && bulkCancelAvailable) {
                            showBulkShipConfirm(selectedUsage.getEdiGrpSno());
                        } else if (bulkShipAvailable) {
                            openBulkList();
                        } else if (bulkCancelAvailable) {
                            showBulkCancelConfirm();
                        } else {
                            Utils.showToastShort(this, getString(R.string.disable_bulk_shipping));
                        }
                        break;
                    }
                }
                showServiceDisabled(R.id.btnBulk);
                clearSelection();
                break;
            case R.id.btnCancel:
                // Return-range statuses open the return detail in cancel mode, and the other
                // statuses ask for confirmation first. The selection stays open in both allowed
                // paths because later steps still read it.
                if (OrderUtil.isCategoryRange(selectedUsage.getReqStatusCd())) {
                    if (canCancelReturn()) {
                        openDetail(true);
                    } else {
                        showServiceDisabled(R.id.btnCancel);
                    }
                } else {
                    if (canCancel()) {
                        showCancelRequestDialog();
                    } else {
                        showServiceDisabled(R.id.btnCancel);
                        clearSelection();
                    }
                }
                break;
            // Opens the matching detail screen in view mode; openDetail reads the selection before
            // it is cleared.
            case R.id.btnHistory:
                if (selectedUsage != null) {
                    openDetail(false);
                }
                clearSelection();
                break;
            // A row already on hold offers a release, which sends "N". Any other hold_yn offers a
            // hold, which sends "Y".
            case R.id.btnHold:
                if ("Y".equals(selectedUsage.getHold_yn())) {
                    showHoldDialog(R.string.msg_req_release, false);
                } else {
                    showHoldDialog(R.string.msg_req_hold, true);
                }
                break;
            case R.id.btnPayBuy:
                // Only status 00002 reaches product payment. The 00020 status, which gets the
                // product-payment icon in updateActionButtons, goes to the cancel-payment branch
                // here.
                if ("00002".equals(selectedUsage.getReqStatusCd())) {
                    // 상품 결제
                    if (canPayBuy()) {
                        Intent intent = new Intent(UsageActivity.this, PaymentBuyActivity.class);
                        intent.putExtra("edi_grp_sno", selectedUsage.getEdiGrpSno());
                        startActivity(intent);
                    }
                } else {
                    // 상품 결제 취소
                    if (canCancelBuy()) {
                        Intent intent = new Intent(UsageActivity.this, CancelBuyActivity.class);
                        intent.putExtra("edi_grp_sno", selectedUsage.getEdiGrpSno());
                        startActivityForResult(intent, 1001);
                    } else {
                        showServiceDisabled(R.id.btnPayBuy);
                    }
                }
                clearSelection();
                break;
            // Nothing opens unless reqPayYn is "Y". The fee screen is used when the work code
            // contains "F", which matches both "F" and "FR", and the status is 00004; the regular
            // shipping payment screen is used otherwise.
            case R.id.btnPayDeli:
                if (canPayDelivery()) {
                    if (selectedUsage.getReqPayYn().equals("Y")) {
                        Intent intent;
                        if (selectedUsage.getEdi_work_gbn() != null && "00004".equals(selectedUsage.getReqStatusCd())
                                && selectedUsage.getEdi_work_gbn().contains("F")) {
                            intent = new Intent(UsageActivity.this, PaymentShippingFeeActivity.class);
                            intent.putExtra("edi_grp_sno", selectedUsage.getEdiGrpSno());
                            LogUtil.info("NLC", "F포함");
                        } else {
                            intent = new Intent(UsageActivity.this, PaymentShippingActivity.class);
                            intent.putExtra("edi_grp_sno", selectedUsage.getEdiGrpSno());
                            LogUtil.info("NLC", "F안포함");
                        }
                        startActivity(intent);

                    }
                } else {
                    showServiceDisabled(R.id.btnPayDeli);
                }
                clearSelection();
                break;
            // The return payment screen gets both the order group serial and the return group
            // serial.
            case R.id.btnPayRet:
                if (canPayReturn()) {
                    Intent intent = new Intent(UsageActivity.this, PaymentReturnActivity.class);
                    intent.putExtra("edi_grp_sno", selectedUsage.getEdiGrpSno());
                    intent.putExtra("ret_grp_sno", selectedUsage.getRetGrpSno());
                    startActivity(intent);
                } else {
                    showServiceDisabled(R.id.btnPayRet);
                }
                clearSelection();
                break;
            // Return-range tracking needs the global invoice, carrier code and URL to all be
            // non-empty, and sends trans_gb "1". Other statuses need the local invoice number,
            // send trans_gb "2" and blank the global fields.
            case R.id.btnTrack:
                if (OrderUtil.isCategoryRange(selectedUsage.getReqStatusCd())) {// 회수
                    if (canTrackGlobal()) {
                        Intent intent = new Intent(this, TrackingActivity.class);
                        String invoiceNumber = selectedUsage.getGlobalInvcSno();
                        String globalDeliCompCd = selectedUsage.getGlobal_deli_comp_cd();
                        String globalDeliUrl = selectedUsage.getGlobal_deli_url();
                        if (TextUtils.isEmpty(invoiceNumber) || TextUtils.isEmpty(globalDeliCompCd)
                                || TextUtils.isEmpty(globalDeliUrl)) {
                            Utils.showToastShort(this, getString(R.string.disable_service));
                        } else {
                            intent.putExtra("trans_gb", "1");
                            intent.putExtra("bound_gubun", selectedUsage.getBound_gubun());
                            intent.putExtra("global_invc_sno", invoiceNumber);
                            intent.putExtra("global_deli_comp_cd", globalDeliCompCd);
                            intent.putExtra("global_deli_url", globalDeliUrl);
                            startActivity(intent);
                        }
                    } else {
                        showServiceDisabled(R.id.btnTrack);
                    }
                } else {
                    if (canTrack()) {// 회수x
                        Intent intent = new Intent(this, TrackingActivity.class);
                        String invcSno = selectedUsage.getInvcSno();
                        if (invcSno == null || invcSno.length() == 0) {
                            Utils.showToastShort(this, getString(R.string.wblnum_empty));
                        } else {
                            intent.putExtra("trans_gb", "2");
                            intent.putExtra("bound_gubun", "");
                            intent.putExtra("global_deli_comp_cd", "");
                            intent.putExtra("global_invc_sno", invcSno);
                            startActivity(intent);
                        }
                    } else {
                        Utils.showToastLong(this, getString(R.string.track_on_detailpage));
                    }
                }
                clearSelection();
                break;
            // The footer's click lands here and asks for the next page with the current status and
            // region.
            case R.id.llFooter:
                loadUsages(currentPage + 1, selectedStatus, regionCode);
                break;
            // Each region tab restyles the tab row, sets spinnerSuppressed and reloads page 1 with
            // the current status and the tab's region; "all" sends the empty region.
            case R.id.rlAll:
                disableViewTree(v);
                loadUsages(1, selectedStatus, "");
                break;
            case R.id.rlUS:
                disableViewTree(v);
                loadUsages(1, selectedStatus, "US");
                break;
            case R.id.rlEU:
                disableViewTree(v);
                loadUsages(1, selectedStatus, "EU");
                break;
            case R.id.rlAsia:
                disableViewTree(v);
                loadUsages(1, selectedStatus, "ASIA");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, true);
        super.onCreate(savedInstanceState);
    }

    /**
     * The overlay is built only when it is hidden. The list touch listener normally closes it
     * first, so each new tap rebuilds the buttons for the new row. Rows whose status name contains
     * the postponed-stock text also get the pending-detail dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedUsage = (Usage) usageAdapter.getItem(position);
        LogUtil.verbose("UsageActivity", "Worker Text" + selectedUsage.getWorkerText());
        if (!detailVisible) {
            buttonLayout.setVisibility(View.VISIBLE);
            buttonLayout.setBackgroundColor(0xB3000000);
            detailVisible = true;
            updateActionButtons();
        }
        if (selectedUsage.getReqStatusNm().contains(getString(R.string.postpone_stock))) {
            showDetailPendingDialog(selectedUsage.getWorkerText());
        }
    }

    /**
     * Position 0 means all statuses and loads with a null state; any other position n loads with
     * state "n". The skipped callback is the one caused by the code moving the spinner itself.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (spinnerSuppressed) {
            spinnerSuppressed = false;
        } else {
            selectedStatus = String.valueOf(position);
            if (position != 0) {
                loadUsages(1, String.valueOf(position), regionCode);
            } else {
                loadUsages(1, null, regionCode);
            }
        }
    }

    /**
     * While the overlay is open, Back only closes it, so onBackPressed and its exit window are not
     * reached.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && detailVisible) {
            clearSelection();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each re-delivered intent reloads page 1 with all statuses in the current region.
        loadUsages(1, null, regionCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only logs when the last rows come into view. Loading more pages is done through the footer,
     * not through scrolling.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0 && !isLoading) {
            LogUtil.verbose("Common", "Loading next items");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // 더보기 활성화
    private void setFooterVisible(boolean isVisible) {
        if (isVisible) {
            footerView.setVisibility(View.VISIBLE);
            usageList.setFooterDividersEnabled(true);
        } else {
            footerView.setVisibility(View.GONE);
            usageList.setFooterDividersEnabled(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Return-range rows open the return detail with ret_grp_sno under request code 1003, and the
     * others open the normal detail under 1002. A null status is sent as "" so the extra is always
     * a string, and cancelReturn tells the detail screen which mode to open in.
     */
    private void openDetail(boolean cancelReturn) {
        Intent intent;

        if (OrderUtil.isCategoryRange(selectedUsage.getReqStatusCd())) {
            intent = new Intent(UsageActivity.this, UsageDetailReturnActivity.class);
            intent.putExtra("ret_grp_sno", selectedUsage.getRetGrpSno());
        } else {
            intent = new Intent(UsageActivity.this, UsageDetailActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bound_gubun", selectedUsage.getBound_gubun());
        intent.putExtra("edi_grp_sno", selectedUsage.getEdiGrpSno());
        intent.putExtra("ord_type_cd", ordTypeCd);
        intent.putExtra("invc_sno", selectedUsage.getInvcSno());
        intent.putExtra("cancelReturn", cancelReturn);
        intent.putExtra("work_gbn", selectedUsage.getEdi_work_gbn());
        if (selectedUsage.getReqStatusCd() != null) {
            intent.putExtra("getReqStatusCd", selectedUsage.getReqStatusCd());
        } else {
            intent.putExtra("getReqStatusCd", "");
        }
        if (OrderUtil.isCategoryRange(selectedUsage.getReqStatusCd())) {
            startActivityForResult(intent, 1003);
        } else {
            startActivityForResult(intent, 1002);
        }
    }

    /**
     * A single-OK notice whose buttons only close the dialog; it is used for the hold result.
     */
    private void showMessageDialog(int reqResId) {
        MessageDialog dialog = new MessageDialog(UsageActivity.this);
        dialog.setMessage(getString(reqResId));
        dialog.show();
        dialog.hideTitle();
        dialog.setLeftText(R.string.ok);
        dialog.setLeftTextAppearance(UsageActivity.this, R.style.whiteText17_bold);
        dialog.hideRightButton();
        dialog.setClickListener(new OnButtonClickListener() {

            @Override
            public void onRightClick() {
                // do nothing
            }

            @Override
            public void onLeftClick() {
                // do nothing
            }
        });
    }

    /**
     * Every reply first dismisses the progress dialog. A reply missing data, type, msg or code
     * throws a JSONException, which shows the parse toast. The list type goes to handleResponse,
     * the two cancel types and the hold type show results and reload page 1, and any other type is
     * ignored. A code that OrderUtil.isZeroValue accepts counts as success.
     */
    @Override
    public void onMessage(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            JSONObject response = new JSONObject(message);
            JSONObject data = response.getJSONObject("data");
            String type = response.getString("type");
            String msg = response.getString("msg");
            int code = response.getInt("code");
            String error = "";
            if (!response.isNull("error")) {
                error = response.getString("error");
            }
            if ("U070108".equals(type)) {
                // A list reply ends any pending suppression. Otherwise a flag that no spinner
                // callback consumed would swallow the user's next status choice.
                if (spinnerSuppressed) {
                    spinnerSuppressed = false;
                }
                handleResponse(type, code, msg, error, data);
            } else if ("U010112".equals(type) || "U010120".equals(type)) {
                if (OrderUtil.isZeroValue(code)) {
                    Utils.showToastShort(this, getString(R.string.cancel_request));
                    loadUsages(1, null, regionCode);
                } else {
                    Utils.showToastLong(this, "" + error);
                }
            } else if ("U010123".equals(type)) {
                // The success message depends on whether a hold or a release was asked for, and
                // page 1 is reloaded whatever the result.
                if (holdPending) {
                    if (OrderUtil.isZeroValue(code)) {
                        showMessageDialog(R.string.complete_request_hold);
                    } else {
                        Utils.showToastLong(this, "" + error);
                    }
                } else {
                    if (OrderUtil.isZeroValue(code)) {
                        Utils.showToastShort(this, getString(R.string.complete_request));
                    } else {
                        Utils.showToastLong(this, "" + error);
                    }
                }
                loadUsages(1, null, regionCode);
            }
        } catch (JSONException e) {
            LogUtil.error("Common", "JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }
    }

    /**
     * Only restyles the region row: the tapped tab becomes white with bold text and the others get
     * the dark background. Each RelativeLayout child must hold a LinearLayout whose first child is
     * a TextView, or the casts throw. It also sets spinnerSuppressed, which the next list reply
     * clears.
     */
    private void disableViewTree(View view) {
        spinnerSuppressed = true;
        for (int i = 0; i < countryMenu.getChildCount(); i++) {
            if (countryMenu.getChildAt(i) instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) countryMenu.getChildAt(i);
                LinearLayout subLayout = (LinearLayout) layout.getChildAt(0);
                TextView textView = (TextView) subLayout.getChildAt(0);
                if (layout.getId() == view.getId()) {
                    layout.setBackgroundColor(Color.WHITE);
                    textView.setTextAppearance(this, R.style.grayText16_5_bold);
                } else {
                    layout.setBackgroundColor(0xFF454D58);
                    textView.setTextAppearance(this, R.style.grayText16_4);
                }
            }
        }
    }

    /**
     * A null state moves the spinner back to "all", with the flag set so that moving it does not
     * start a second load. A null region keeps regionCode. Page 1 clears the adapter and hides the
     * footer before the request. Example: the footer on page 2 with the US tab and status 2 calls
     * this with 3, "2" and "US".
     */
    private void loadUsages(int page, String state, String region) {
        prepareProgressDialog(getString(R.string.serarch_usage));
        if (statusSpinner != null && state == null) {
            spinnerSuppressed = true;
            statusSpinner.setSelection(0);
        }
        if (region != null) {
            this.regionCode = region;
        }
        if (page == 1) {
            setFooterVisible(false);
            usageAdapter.clear();
        }
        isLoading = false;
        initWebInterface(RequestBuilder.buildRecentOrderRequest(this, state, ordTypeCd, page, region));
    }

    /**
     * The first pending flag found wins, and it is cleared before its action runs. With no flag
     * set, OK does nothing.
     */
    @Override
    public void onLeftClick() {
        if (cancelRequestPending) {
            cancelRequestPending = false;
            sendCancelRequest();
        } else if (bulkShipPending) {
            bulkShipPending = false;
            openBulkList();
        } else if (bulkCancelPending) {
            bulkCancelPending = false;
            requestBulkCancel(selectedUsage.getEdiGrpSno());
        }
    }

    @Override
    public void onMenuClick() {
        finishAll();
    }

    /**
     * holdPending is set before the request so that onMessage can word the result, and the group
     * serial is read before clearSelection drops selectedUsage.
     */
    private void requestHoldChange(String holdYn, String message) {
        holdPending = "Y".equals(holdYn);
        prepareProgressDialog(message);
        initWebInterface(RequestBuilder.buildHoldRequest(this, selectedUsage.getEdiGrpSno(), holdYn));
        clearSelection();
    }

    /**
     * OK sends "Y" when isRequest is true and "N" otherwise. Cancel does nothing, so the overlay
     * and selection stay open.
     */
    private void showHoldDialog(int reqResId, boolean isRequest) {
        MessageDialog dialog = new MessageDialog(UsageActivity.this);
        dialog.setMessage(getString(reqResId));
        dialog.show();
        dialog.hideTitle();
        dialog.setLeftText(R.string.ok);
        dialog.setLeftTextAppearance(UsageActivity.this, R.style.whiteText17_bold);
        dialog.setRightText(R.string.cancel);
        dialog.setRightTextAppearance(UsageActivity.this, R.style.grayText17_6);
        dialog.setClickListener(new OnButtonClickListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
                if (isRequest) {
                    requestHoldChange("Y", getString(R.string.proc_hold));
                } else {
                    requestHoldChange("N", getString(R.string.proc_release));
                }
            }
        });
    }

    /**
     * Handles list replies only. A code rejected by OrderUtil.showResultError stops here. On page
     * 1 the no-data image is hidden; on later pages an empty listCount hides the footer and stops,
     * keeping the items already shown.
     */
    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data)
            throws JSONException {
        super.handleResponse(type, code, msg, error, data);
        if (!OrderUtil.showResultError(this, code)) {
            return;
        }

        currentPage = data.getInt("sPage");
        if (currentPage <= 1) {
            if (!OrderUtil.showResultError(this, code)) {
                setFooterVisible(false);
                noDataImage.setVisibility(View.VISIBLE);
                return;
            } else {
                noDataImage.setVisibility(View.GONE);
            }
        } else {
            if (data.getInt("listCount") == 0) {
                setFooterVisible(false);
                return;
            }
        }

        totalPage = data.getInt("sTotalPage");

        // The region tabs show sums of per-code counts from the reply. Example: "00001"=2,
        // "00003"=1, "00005"=0 and "00009"=4 put 7 on the US tab. Each value must parse as an int.
        allText.setText(data.getString("00000"));
        int count = Integer.parseInt(data.getString("00001")) + Integer.parseInt(data.getString("00003"))
                + Integer.parseInt(data.getString("00005")) + Integer.parseInt(data.getString("00009"));
        usText.setText("" + count);

        int count2 = Integer.parseInt(data.getString("00007")) + Integer.parseInt(data.getString("00008"))
                + Integer.parseInt(data.getString("00010")) + Integer.parseInt(data.getString("00011"));
        euText.setText("" + count2);

        int count3 = Integer.parseInt(data.getString("00004")) + Integer.parseInt(data.getString("00006"))
                + Integer.parseInt(data.getString("00002")) + Integer.parseInt(data.getString("00012"));
        asiaText.setText("" + count3);

        // Each list element is turned back into JSON text and mapped onto Usage by Gson.
        JSONArray array = data.getJSONArray("list");
        ArrayList<Usage> list = new ArrayList<Usage>();
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            Usage usage = gson.fromJson(array.get(i).toString(), Usage.class);
            list.add(usage);

        }

        // An empty list leaves the adapter as loadUsages left it, which is empty for page 1.
        if (data.getJSONArray("list").length() > 0) {
            usageAdapter.setItems(list);
            // With the "super_pass_yn" extra set to "Y", the first row's point balance is checked
            // on every non-empty reply. An empty balance shows the dialog with "0", and a balance
            // of 13000 or less shows it with that value. For example, "12000" shows the dialog and
            // "13001" does not.
            String super_pass_yn = getIntent().getStringExtra("super_pass_yn");
            if (!TextUtils.isEmpty(super_pass_yn)) {
                if ("Y".equals(super_pass_yn)) {
                    String point_valance = list.get(0).getPoint_valance();
                    if(TextUtils.isEmpty(point_valance)){
                        showShortagePointDialog("0");
                    }else{
                        if (13000 >= Integer.parseInt(point_valance)) {
                            showShortagePointDialog(point_valance);
                        }
                    }
                }
            }

        }
        // Example: page 2 of 3 keeps the footer visible, and page 3 of 3 hides it.
        setFooterVisible(currentPage >= totalPage ? false : true);

    }

    // 0: 출고보류 신청가능, 1: 출고요청 신청가능, -1: 신청불가
    private int getHoldState(String reqStatusCd) {
        // Only status 00006 with hold_yn other than "E" can return 0 or 1. "N" needs an empty
        // hold_ymdh to return 0, "Y" returns 1, and "N" with a hold date or any other value
        // returns -1.
        if ("00006".equals(reqStatusCd) && !"E".equals(selectedUsage.getHold_yn())) {
            if ("N".equals(selectedUsage.getHold_yn()) && TextUtils.isEmpty(selectedUsage.getHold_ymdh())) {
                LogUtil.verbose("UsageActivity", "출고보류 신청가능");
                return 0;
            }
            if ("Y".equals(selectedUsage.getHold_yn())) {
                LogUtil.verbose("UsageActivity", "출고요청 신청가능");
                return 1;
            }
            LogUtil.verbose("UsageActivity", "신청불가");
            return -1;
        }
        LogUtil.verbose("UsageActivity", "신청불가");

        return -1;
    }


}
