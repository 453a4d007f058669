/*
 * Turns automatic point payment on or off for the current usage and lets the user pick a general
 * coupon, plus an additional coupon when the general one allows duplicate use. loadSavedState
 * restores the checkbox and coupon choices from usageDetail. Checking the agreement reveals the
 * coupon area only when the point balance is non-null and not "0". Choices live in promotionId and
 * addCouponId. Confirm may first show a tax warning whose OK triggers the save. saveAutoPay sends
 * "Y" with both ids or "N" with empty ids, and onMessage handles the reply, finishing with
 * RESULT_OK when the code is zero.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.ListDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.payment.PaymentAddCouponAdapter;
import com.mibenia.ehanex.payment.PaymentCouponAdapter;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.MyPromoInfo;
import com.mibenia.ehanex.vo.MyRepPromoInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAutoPayActivity extends CommunicationBaseActivity implements PaymentCouponAdapter.OnCouponSelectedListener, View.OnClickListener, ButtonDialog.OnButtonClickListener, CompoundButton.OnCheckedChangeListener, PaymentAddCouponAdapter.AddCouponSelectListener {
	
	/**
	 * Set from usageDetail's tax flag in loadSavedState; when true, confirm goes through
	 * showTaxMessage instead of saving directly.
	 */
	private boolean taxMessageYn;
	private LinearLayout precautions;
	private RelativeLayout rlSelAddCoupon;
	private TextView tvSelectCoupon, tvSelectAddCoupon;
	private ImageView ivOpen;
	private CheckBox checkBox;
	private String taxMessage;
	/**
	 * General coupon id; null means none selected, and it is sent as-is when the agreement box is
	 * checked.
	 */
	private String promotionId;
	/**
	 * Additional coupon id. It is cleared whenever the add-coupon selector is disabled or a new
	 * general coupon is chosen.
	 */
	private String addCouponId;
	/**
	 * Point balance as a string. A null value disables the checkbox, and the exact value "0"
	 * blocks checking it.
	 */
	private String mypoint;
	/**
	 * Shared by both coupon lists. Each selection callback dismisses whichever list was opened
	 * last.
	 */
	private ListDialog couponListDialog;
	
	@Override
	public void onCreate(Bundle savedInstance) {
		register(this, false);
		super.onCreate(savedInstance);
	}
	
	@Override
	protected int getLayoutId(){
		return R.layout.point_auto_pay;
	}

	@Override
	protected void initViews() {

		((TextView) findViewById(R.id.tvTitle)).setText(R.string.auto_pay);

		((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);
		
		findViewById(R.id.btnRight).setOnClickListener(this);
		findViewById(R.id.precautions_header).setOnClickListener(this);
		findViewById(R.id.rlSelCoupon).setOnClickListener(this);
		rlSelAddCoupon = (RelativeLayout)findViewById(R.id.rlSelAddCoupon);
		rlSelAddCoupon.setOnClickListener(this);
		
		tvSelectCoupon = (TextView) findViewById(R.id.tvSelectCoupon);
		tvSelectAddCoupon = (TextView) findViewById(R.id.tvSelectAddCoupon);
		ivOpen = (ImageView) findViewById(R.id.ivOpen);
		precautions = (LinearLayout) findViewById(R.id.precautions);
		checkBox = (CheckBox) findViewById(R.id.chkAgree);
		checkBox.setOnCheckedChangeListener(this);
		
		((TextView)findViewById(R.id.tvAgree)).setText(R.string.agree_point_autopay);
		
		// initData must run first, because loadSavedState reads the usageDetail that initData
		// assigns.
		initData();
		
		loadSavedState();
	}
	
	protected void initData() {

		usageDetail = UsageManager.getInstance().getUsageDetail();
		
		// Defaults to 0 here, while the brand screen defaults to -1.
		itemIndex = getIntent().getIntExtra("index", 0);
		findViewById(R.id.btnRight).setEnabled(OrderUtil.canModifyDetail(this, usageDetail, itemIndex));
		
		applyItemState(itemIndex);
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {//agreement checked
			if (mypoint != null && !mypoint.equals("0")) {
				findViewById(R.id.coupon_title).setVisibility(View.VISIBLE);
				findViewById(R.id.coupon_layout).setVisibility(View.VISIBLE);
			} else {
				Utils.showToastShort(this, getString(R.string.no_point_charge));
				//return to unchecked state
				checkBox.setChecked(false);
			}
		} else {//unchecked
			tvSelectCoupon.setText(R.string.select_coupon);
			tvSelectAddCoupon.setText(R.string.select_add_coupon);
			promotionId = null;
			addCouponId = null;
			// Besides disabling the selector, this replaces the label set two lines above with the
			// disabled text.
			setAddCouponEnabled(false);
			findViewById(R.id.coupon_title).setVisibility(View.GONE);
			findViewById(R.id.coupon_layout).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnRight:
			// The same point check as the checkbox guards saving when the box is checked;
			// turning auto-pay off is always allowed.
			if (!checkBox.isChecked() || (mypoint != null && !mypoint.equals("0"))) {
				if (taxMessageYn) {
					showTaxMessage();//caution
				} else {
					saveAutoPay();
				}
			} else {
				Utils.showToastShort(this, getString(R.string.no_point_charge));
			}
			break;
		case R.id.precautions_header:
			// Toggles the precautions panel and swaps the arrow icon to match.
			if (precautions.isShown()) {
				precautions.setVisibility(View.GONE);
				ivOpen.setBackgroundResource(R.drawable.ico_open);
			} else {
				precautions.setVisibility(View.VISIBLE);
				ivOpen.setBackgroundResource(R.drawable.ico_close);
			}
			break;
		case R.id.rlSelCoupon:
			showCouponList();
			break;
		case R.id.rlSelAddCoupon:
			showAddCouponList();
			break;
		}
	}

	/**
	 * The dialog is shown before its title and buttons are set. Its listener is this activity, so
	 * OK reaches onLeftClick, which saves, and Cancel reaches the empty onRightClick.
	 */
	private void showTaxMessage() {
		
		MessageDialog tax_message = new MessageDialog(this);
		
		tax_message.setMessage(taxMessage);
		tax_message.show();
		
		tax_message.setTitleText(R.string.tax_warning_title);
		
		tax_message.setLeftText(R.string.ok);
		tax_message.setRightText(R.string.cancel);
		
		tax_message.setMessageTextAppearance(this, R.style.whiteText17_bold);
		tax_message.setRightTextAppearance(this, R.style.whiteText17_bold);
		
		tax_message.setClickListener(this);
	}
	
	@Override
	public void onLeftClick() {
		saveAutoPay();
	}
	
	@Override
	public void onRightClick() {
	}
		
	private void saveAutoPay() {

		// The progress dialog opened here is dismissed in onMessage or onRequestFail.
		prepareProgressDialog(getString(R.string.save_data));
		
		PrefManager.getInstance().getUserId(this);
		String ediGrpSno = usageDetail.getEdiGrpSno();

		initWebInterface(checkBox.isChecked()
				? RequestBuilder.buildAutoPayRequest(this, ediGrpSno, "Y",promotionId,addCouponId)
				: RequestBuilder.buildAutoPayRequest(this, ediGrpSno, "N", "", ""));
	}

	private void loadSavedState() {
		
		mypoint = usageDetail.getMyPoint();
		
		// With a null balance the label keeps its layout text and the user cannot tick the box.
		if (mypoint != null)
			((TextView)findViewById(R.id.mypoint)).setText(Utils.formatLong(mypoint));
		else
			checkBox.setEnabled(false);
		

		String auto_pay_req_yn = usageDetail.getAuto_pay_req_yn();
		// The add coupon is restored before the general one on purpose. If the general coupon does
		// not allow duplicate use, setAddCouponEnabled(false) then clears addCouponId and
		// overwrites its label.
		if ("Y".equals(auto_pay_req_yn)) {
			
			String AddCouponId = usageDetail.getUse_promotionId2();
			if(!TextUtils.isEmpty(AddCouponId)){
				addCouponId = usageDetail.getUse_promotionId2();
				tvSelectAddCoupon.setText(getAddCouponName(addCouponId));
			}else{
				tvSelectAddCoupon.setText(R.string.select_add_coupon);
			}
			
			String use_promotionid1 = usageDetail.getUse_promotionId1();
			if(!TextUtils.isEmpty(use_promotionid1)){
				promotionId = usageDetail.getUse_promotionId1();
				tvSelectCoupon.setText(getCouponName(promotionId));
				if(isDuplicateUseAllowed(promotionId)){
					setAddCouponEnabled(true);
				}else{
					setAddCouponEnabled(false);
				}
			}else{
				tvSelectCoupon.setText(R.string.select_coupon);
				setAddCouponEnabled(false);
			}
			
			// Checking last fires onCheckedChanged(true), which keeps the restored ids. Example: a
			// saved "Y" with a null balance still ticks the box here, then the listener shows
			// no_point_charge and unticks it, clearing both ids.
			checkBox.setChecked(true);
		} else {
			tvSelectCoupon.setText(R.string.select_coupon);
			tvSelectAddCoupon.setText(R.string.select_add_coupon);
			promotionId = null;
			addCouponId = null;
			setAddCouponEnabled(false);
		}

		String taxMsgYn = usageDetail.getTaxMsgYn();
		if ("Y".equals(taxMsgYn)) {
			taxMessageYn = true;
			taxMessage = usageDetail.getTaxMsg();
		} else {
			taxMessageYn = false;
		}
	}

	/**
	 * With no coupon list, an empty id gives "" and any other id gives the generic complete_select
	 * text. With a list, the name of the first entry whose id matches is returned, or "" when none
	 * matches.
	 */
	private String getCouponName(String couponId){
		ArrayList<MyPromoInfo> myPromoInfo = usageDetail.getMyPromoInfo();
		String couponName = "";
		
		if(myPromoInfo == null || myPromoInfo.size() == 0){
			if(TextUtils.isEmpty(couponId)){
				couponName = "";
			}else{
				couponName = getString(R.string.complete_select);
			}
			return couponName;
		}
		
		for(int i = 0; i < myPromoInfo.size(); i++){
			MyPromoInfo coupon = myPromoInfo.get(i);
			
			if(couponId.equals(coupon.getPromotionId())){
				couponName = coupon.getPromotionNm();
				break;
			}
		}
		
		return couponName;
	}
	
	private void showCouponList(){
		ArrayList<MyPromoInfo> myPromoInfo = usageDetail.getMyPromoInfo();
		
		if(myPromoInfo == null || myPromoInfo.size() == 0)
			return;
		
		// The reset entry goes into the list returned by usageDetail. Checking the first element
		// keeps repeated openings from inserting it twice when the same list comes back.
		if(!myPromoInfo.get(0).getPromotionId().equals("reset_coupon")){//prepend the reset entry once
			MyPromoInfo resetCoupon = new MyPromoInfo();
			resetCoupon.setPromotionId("reset_coupon");
			resetCoupon.setPromotionNm(getString(R.string.select_coupon));
			myPromoInfo.add(0, resetCoupon);
		}
		
		PaymentCouponAdapter adapter = new PaymentCouponAdapter(this, myPromoInfo, R.layout.listitem_coupon, this);
		
		couponListDialog = new ListDialog(this, adapter);
		
		couponListDialog.show();
		
		couponListDialog.setTitleText(R.string.general_discount_coupon);
		
		couponListDialog.setLeftText(R.string.close);
	}
	
	@Override
	public void onCouponSelected(String couponId, String custNo, String linkedProdGrpCd, String terminalCd, String expireDt) {
		couponListDialog.dismiss();
		
		if("reset_coupon".equals(couponId)){
			tvSelectCoupon.setText(R.string.select_coupon);
			tvSelectAddCoupon.setText(R.string.select_add_coupon);
			promotionId = null;
			addCouponId = null;
		}else{
			promotionId = couponId;
			// Choosing a different general coupon always drops any additional coupon.
			addCouponId = null;
			tvSelectCoupon.setText(custNo);
			tvSelectAddCoupon.setText(R.string.select_add_coupon);
			
			// early-bird promotion notice
			if("20170809E0000161".equals(promotionId)){
				AlertMsg(R.string.earlybird_msg1);
			}else if("20170809E0000062".equals(promotionId) || "20170809E0000063".equals(promotionId)){
				AlertMsg(R.string.earlybird_msg2);
			}
		}
		
		// The reset id is looked up like any other id. Only an entry whose duplicate-use flag is
		// "Y" enables the add-coupon selector.
		if(isDuplicateUseAllowed(couponId)){
			setAddCouponEnabled(true);
		}else{
			setAddCouponEnabled(false);
		}
	}
	
	/**
	 * The first entry with a matching id decides the result. A null list, no match, or any flag
	 * other than "Y" gives false.
	 */
	private boolean isDuplicateUseAllowed(String promotionId){
		ArrayList<MyPromoInfo> myPromoInfos = usageDetail.getMyPromoInfo();
		boolean isDuplicateUse = false;
		
		for(int i = 0; myPromoInfos != null && i < myPromoInfos.size(); i++){
			MyPromoInfo promotions = myPromoInfos.get(i);
			if(promotionId.equals(promotions.getPromotionId())){
				String AddCouponId = promotions.getCpnDuplUseYn();
				if("Y".equals(AddCouponId)){
					isDuplicateUse = true;
				}
				break;
			}
		}
		if(isDuplicateUse){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Disabling also drops addCouponId and shows the disabled label; enabling leaves both as they
	 * are.
	 */
	private void setAddCouponEnabled(boolean val){
		rlSelAddCoupon.setEnabled(val);
		
		if(!val){
			addCouponId = null;
			tvSelectAddCoupon.setText(R.string.disable_add_discount);
		}
	}
	
	private void showAddCouponList(){
		
		ArrayList<MyRepPromoInfo> myRepPromoInfos = usageDetail.getMyRepPromoInfos();
		if(myRepPromoInfos == null || myRepPromoInfos.size() == 0)
			return;
		
		// Same once-only reset entry as the general list, here inserted into the additional-coupon
		// list.
		if(!myRepPromoInfos.get(0).getPromotionId().equals("reset_add_coupon")){//prepend the reset entry once
			MyRepPromoInfo resetAddCoupon = new MyRepPromoInfo();
			resetAddCoupon.setPromotionId("reset_add_coupon");
			resetAddCoupon.setPromotionNm(getString(R.string.select_add_coupon));
			myRepPromoInfos.add(0, resetAddCoupon);
		}
		
		PaymentAddCouponAdapter addCouponAdapter = new PaymentAddCouponAdapter(this, myRepPromoInfos, R.layout.listitem_coupon, this);

		couponListDialog = new ListDialog(this, addCouponAdapter);
		
		couponListDialog.show();
		
		couponListDialog.setTitleText(R.string.add_discount_coupon);
		
		couponListDialog.setLeftText(R.string.close);
	}
	
	private String getAddCouponName(String AddCouponId){
		ArrayList<MyRepPromoInfo> myRepPromoInfos = usageDetail.getMyRepPromoInfos();
		String addCouponName = "";
		
		if(myRepPromoInfos == null || myRepPromoInfos.size() == 0){
			if(TextUtils.isEmpty(AddCouponId)){
				addCouponName = "";
			}else{
				addCouponName = getString(R.string.complete_select);
			}
			return addCouponName;
		}
		
		for(int i = 0; i < myRepPromoInfos.size(); i++){
			MyRepPromoInfo coupon = myRepPromoInfos.get(i);
			
			if(AddCouponId.equals(coupon.getPromotionId())){
				addCouponName = coupon.getPromotionNm();
				break;
			}
		}
		return addCouponName;
	}
	
	@Override
	public void onCouponSelected(String custNo, String linkedProdGrpCd, String terminalCd) {
		couponListDialog.dismiss();
		
		if("reset_add_coupon".equals(custNo)){
			// Reset clears the id and restores the default label.
			addCouponId = null;
			tvSelectAddCoupon.setText(R.string.select_add_coupon);
		}else{
			addCouponId = custNo;
			tvSelectAddCoupon.setText(linkedProdGrpCd);
			// early-bird promotion notice
			if("20170809E0000161".equals(addCouponId)){
				AlertMsg(R.string.earlybird_msg1);
			}else if("20170809E0000062".equals(addCouponId) || "20170809E0000063".equals(addCouponId)){
				AlertMsg(R.string.earlybird_msg2);
			}
		}
		
	}
	
	// shows a message dialog with a single OK button
	private void AlertMsg(int resMsgId){
			MessageDialog date_alert = new MessageDialog(this);
			date_alert.setMessage(getString(resMsgId));
			date_alert.show();
			
			date_alert.hideTitle();
			date_alert.setLeftText(R.string.ok);
			date_alert.hideRightButton();
			
			date_alert.setMessageTextAppearance(this, R.style.whiteText17_bold);
			
			// Both handlers are empty, so OK here never reaches saveAutoPay, unlike the tax
			// dialog, whose listener is this activity.
			date_alert.setClickListener(new ButtonDialog.OnButtonClickListener() {
				
				@Override
				public void onRightClick() {
				}
				
				@Override
				public void onLeftClick() {
					
				}
			});
	}
	
	@Override
	public void onMessage(String msg) {
		// The reply must carry "code" and "msg"; a missing key or bad JSON ends in the catch
		// block's toast. Any non-zero code shows the message and keeps the screen open.
		try {
			JSONObject json = new JSONObject(msg);
			int code = json.getInt("code");
			
			String msg1 = json.getString("msg");
			Utils.showToastShort(this, msg1);
			
			if(OrderUtil.isZeroValue(code)){
				Utils.finishWithResult(this, Activity.RESULT_OK);
			}
		} catch (JSONException e) {
			LogUtil.error("Common", "onPostReceive JSONException");
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
			progressDialog.dismiss();
		}finally {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onRequestFail() {
		// Dismisses the progress dialog only if it is still on screen.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
