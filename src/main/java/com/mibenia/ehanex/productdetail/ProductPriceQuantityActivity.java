/*
 * Edits the unit price and order quantity of one product line in the usage detail held by
 * UsageManager; the "index" intent extra picks the line. initViews binds the fields and calls
 * initDetail, which installs the price input filters, prefills both fields and may lock the
 * quantity. Tapping btnRight runs readInput to normalise the price text, then save, which
 * validates the input and sends an EDI update request through the base class. The JSON reply
 * arrives in onMessage and handleResult, which on success copies the sent values into the cached
 * product and returns RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valtarel.sdk.common.util.StringUtil;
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
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPriceQuantityActivity extends CommunicationBaseActivity implements View.OnClickListener{
	protected EditText moneyEdit, quantityEdit;
	private UsageDetailProd usageDetailProd;
	/**
	 * price holds the text normalised by readInput, and it is what validatePrice checks and save
	 * sends; quantity is the trimmed raw text.
	 */
	protected String price, quantity;
	protected TextView currencyText;
	/**
	 * When status is "Y" and no jehu price is set yet, the product's list price is shown, with "0"
	 * shown as an empty field so the user has to type a value; otherwise the stored jehu price is
	 * shown. Both branches show ord_qty.
	 */
	private void fillFromDetail() {
		if(usageDetailProd != null ){
			if(usageDetailProd.getStatus()!=null &&usageDetailProd.getStatus().equals("Y") && StringUtil.isEmpty(usageDetailProd.getJehuPrice())){
				if(usageDetailProd.getProd_price().equals("0")) 
					moneyEdit.setText("");
				else 
					moneyEdit.setText(usageDetailProd.getProd_price());
				quantityEdit.setText(usageDetailProd.getOrdQty());
				
			} else {
				moneyEdit.setText(usageDetailProd.getJehuPrice());
				quantityEdit.setText(usageDetailProd.getOrdQty());	
			}
			
			
			currencyText.setText("("+ OrderUtil.getCurrencyCode(usageDetail.getBound_gubun()) + "/" + getString(R.string.per) + ")");
		}
	}
	
	/**
	 * Returns true only when the price is non-empty, non-zero and at least the minimum for
	 * shipmentCode, and the quantity is non-empty, not "0" and within exceedsLimit; each failure
	 * shows its own toast. The quantity comes from quantityEdit directly, not from the quantity
	 * field.
	 */
	protected boolean validatePrice(String shipmentCode) {
		if (this.price != null && !this.price.equals("")) {
			// Minimum price by code: euro countries, "00008" and any other code 0.1; "00012" and
			// "00006" 1; "00004" 10; "00002" 100. For example, price "50" with "00002" fails
			// because 50 < 100, and the toast shows the currency symbol followed by "100.0".
			double unitPrice = 1.0;

			if (OrderUtil.isEuroCountry(shipmentCode)) {
				unitPrice = 0.1;
			} else if("00008".equals(shipmentCode)) {
				unitPrice = 0.1;
			} else if("00012".equals(shipmentCode)) {
				unitPrice = 1;
			} else if("00006".equals(shipmentCode)) {
				unitPrice = 1;
			} else if("00004".equals(shipmentCode)) {
				unitPrice = 1 * 10;
			} else if("00002".equals(shipmentCode)) {
				unitPrice = 1 * 100;
			} else {
				unitPrice = 0.1;
			}
			
			// readInput has already reformatted price, so it parses here; text that failed to
			// parse there became zero and lands in the zero branch below.
			double num = Float.parseFloat(this.price);

			if (num == 0) {
				Utils.showToastShort(this,
						this.getString(R.string.input_money));
				return false;
			} else if (num < unitPrice) {
				Utils.showToastShort(
						this,
						String.format(
								this.getString(R.string.under_min_price),
								OrderUtil.getCurrencySymbol(shipmentCode)
										+ unitPrice));
				return false;
			} else {
				String qty = this.quantityEdit.getText().toString().trim();
				if (qty.equals("")) {
					Utils.showToastShort(this,
							this.getString(R.string.input_quantity));
					return false;
				} else if (qty.equals("0")) {
					Utils.showToastShort(this,
							this.getString(R.string.cannot_input_zero));
					return false;
				} else if (exceedsLimit(qty)) {
					Utils.showToastShort(this,
							this.getString(R.string.over_summer_clothes));
					return false;
				} else {
					return true;
				}
			}
		} else {
			Utils.showToastShort(this, this.getString(R.string.input_money));
			return false;
		}
	}
	
	/**
	 * Applies only to category code "38". It sums ord_qty over every other line in the usage
	 * detail, skipping the line at itemIndex and lines with an empty quantity, and reports a
	 * breach when that sum plus qty reaches 15. For example, other lines holding 6 and 4 allow qty
	 * 4 (total 14) but reject qty 5 (total 15).
	 */
	protected boolean exceedsLimit(String qty) {
		String prodCategoryCode = usageDetailProd.getProdCategory();

		ArrayList<UsageDetailProd> prods = this.usageDetail.getUsageDetailProds();
		 
		//weather is summer category
		if (!TextUtils.isEmpty(prodCategoryCode)) {
			 if ("38".equals(prodCategoryCode)) {
				 int totalNum = 0; 
				 //calculate total qty
				 for (int i = 0; i < prods.size(); i++) {
					 //to exclude current selected item.
					 if(itemIndex == i) {
						 continue;
					 } 
					 
			         UsageDetailProd item2 = prods.get(i);
			         if(!TextUtils.isEmpty(item2.getOrdQty())) {
			        	 totalNum += Integer.parseInt(item2.getOrdQty());
			         }
				 }
				
				 if (totalNum + Integer.parseInt(qty) >= 15) {
					 return true;
				 }
			 }
		}
		
		return false;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_product_price_quantity;
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(getString(R.string.price_quantity));
		backButton = (ImageButton) findViewById(R.id.btnRight);
		backButton.setOnClickListener(this);
		CommonFooterDef cfd = (CommonFooterDef) findViewById(R.id.common_footer_def);
		cfd.setButtonOn(R.id.ivUsage);

		moneyEdit = (EditText) findViewById(R.id.etMoney);
		currencyText = (TextView) findViewById(R.id.tvCurrency);
		quantityEdit = (EditText) findViewById(R.id.etQuantity);
		initDetail();
	}

	protected void showMessage(String msg) {
		MessageDialog md = new MessageDialog(ProductPriceQuantityActivity.this);
		md.setMessage(msg);
		md.show();
		md.hideTitle();
		md.setLeftText(R.string.ok);
		md.setLeftTextAppearance(this, R.style.whiteText17_bold);
		md.hideRightButton();
		md.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftClick() {
			}

			@Override
			public void onRightClick() {
			}
		});
	}

	/**
	 * Reformats price with Locale.US so the decimal separator is a dot: no decimals for "00002"
	 * and "00004", two decimals otherwise. For example, "7.8" becomes "8" or "7.80", and text that
	 * fails to parse, such as "1 2" (the filter accepts spaces), becomes "0" or "0.00".
	 */
	protected void readInput() {
		price = moneyEdit.getText().toString().trim();
		if(price != null && price.length() > 0){
			float tmp;
			try {
				tmp = Float.parseFloat(price);
			} catch (NumberFormatException e) {
				tmp = 0;
			}
			if("00002".equals(usageDetail.getBound_gubun())
					|| "00004".equals(usageDetail.getBound_gubun())){
				price = String.format(Locale.US, "%.0f", tmp);
			}else{
				price = String.format(Locale.US, "%.2f", tmp);
			}
		}
		quantity = quantityEdit.getText().toString().trim();
	}

	/**
	 * Needs the views already bound, since it uses currencyText, moneyEdit, quantityEdit and
	 * backButton. usageDetail is fetched first because the input filter below and every later step
	 * read it.
	 */
	protected void initDetail() {
		
		usageDetail = UsageManager.getInstance().getUsageDetail();
		
		if("00002".equals(usageDetail.getBound_gubun())){
			currencyText.setTextAppearance(this, R.style.grayText15_2);
		}
		
		// Price input is capped at 10 characters. Each typed chunk must be only digits and spaces
		// for "00002" and "00004", or digits, dots and spaces otherwise.
		InputFilter[] filters = new InputFilter[2];
		
		filters[0] = new InputFilter.LengthFilter(10);
			filters[1] = new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					// An empty source is a deletion, so it always passes.
					if (source.equals(""))
						return source;
					if("00002".equals(usageDetail.getBound_gubun())
							|| "00004".equals(usageDetail.getBound_gubun())){
						if (source.toString().matches("[0-9 ]+"))
							return source;
						else
						Utils.showToastShort(ProductPriceQuantityActivity.this, getString(R.string.input_money_number));
					}
					else{
						if (source.toString().matches("[0-9. ]+"))
							return source;
						else
						Utils.showToastShort(ProductPriceQuantityActivity.this, getString(R.string.input_money_number));
					}
					// Returning an empty string drops the rejected input; the toast above tells
					// the user why.
					return "";
				}

			};
		moneyEdit.setFilters(filters);

		// itemIndex, which exceedsLimit also uses to skip this line, comes from the "index" extra.
		itemIndex = getIntent().getIntExtra("index", -1);

		usageDetailProd = usageDetail.getUsageDetailProds()
				.get(itemIndex);
		LogUtil.info("NLC", "ProductPriceQuantity : " + usageDetailProd.toString());
		// btnRight is the save trigger in onClick, so disabling it here blocks edits when
		// canModifyDetail refuses.
		backButton.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, itemIndex));

		currencyText.setText("("+ OrderUtil.getCurrencyCode(usageDetail.getBound_gubun())+ "/" + getString(R.string.per) + ")");
		
		fillFromDetail();
		applyItemState(itemIndex);
		
		// A max_qty of "1" replaces the quantity and locks the field. This runs after
		// fillFromDetail, so it overrides ord_qty.
		if(usageDetailProd.getMax_qty()!=null &&usageDetailProd.getMax_qty().equals("1")){
			LogUtil.info("NLC", "ProductPriceQuantityEX? : " + usageDetailProd.toString());
			LogUtil.info("NLC", "ProductPriceQuantity maxqty : " + usageDetailProd.getMax_qty());
			quantityEdit.setText(usageDetailProd.getMax_qty());
			quantityEdit.setEnabled(false);
		}
	}

	/**
	 * Expects readInput to have run first. Beyond validatePrice, a product with status "Y" and a
	 * max_qty other than "0" rejects a quantity above max_qty with a dialog naming the category
	 * and the limit; for example, max_qty "3" with quantity "5" stops here and nothing is sent.
	 */
	protected void save() {
		if (!validatePrice(usageDetail.getBound_gubun())) {
			return;
		}
		
		if(usageDetailProd.getStatus() != null && usageDetailProd.getStatus().equals("Y") && usageDetailProd.getMax_qty() != null && !usageDetailProd.getMax_qty().equals("0") ){
			if(Integer.parseInt(quantityEdit.getText().toString()) > Integer.parseInt(usageDetailProd.getMax_qty())){
				showMessage(String.format(getString(R.string.fixing_max), usageDetailProd.getProdCategoryNm(), usageDetailProd.getMax_qty()));
				return;
			}
			
			
		}
		// Each P key names a column and the matching V key holds its new value: jehu_price_usd
		// gets the normalised price, ord_qty gets the quantity.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("P1", "jehu_price_usd");
		map.put("V1", price);
		map.put("P2", "ord_qty");
		map.put("V2", quantity);

		initWebInterface(RequestBuilder.buildEdiUpdateRequest(this,
				usageDetail.getEdiGrpSno(), usageDetailProd.getEdiSno(), map));
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.btnRight) {
			readInput();
			save();
		}
	}

	@Override
	public void onRequestFail() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);

		
		
	}
	

	
	/**
	 * Code -6 shows the server's msg and -8 shows a fixed alert; both leave the screen open. Every
	 * other code goes through showResultError, and the save counts as done only when that returns
	 * true.
	 */
	protected void handleResult(JSONObject result) {
		try {
			int code = result.getInt("code");
			if (code == -6) {
				Utils.showToastShort(this, result.getString("msg"));
				return;
			} else if (code == -8) {
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setMessage(getString(R.string.over_200_when_modify));
				ad.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				ad.show();
				return;
			}else if (!OrderUtil.showResultError(this, code)) {
				return;
			}
			Utils.showToastShort(this,
					getString(R.string.save_success));

			// The cached product is updated in place with the values that were sent, so it matches
			// what the server accepted.
			usageDetailProd.setJehuPrice(price);
			usageDetailProd.setOrdQty(quantity);
			usageDetail = null;
			Intent i = new Intent();
			i.putExtra("warning_over_price", true);
			this.setResult(Activity.RESULT_OK, i);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMessage(String message) {
		try {
			// A JSONException here means the message itself is not JSON, because handleResult
			// catches its own lookup errors. The finally block dismisses the progress dialog on
			// every path.
			JSONObject result = new JSONObject(message);
			handleResult(result);
		} catch (JSONException e) {
			Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		} finally {
			progressDialog.dismiss();
		}
	}

}
