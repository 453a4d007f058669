/*
 * Edits only the order quantity of one product line in the UsageManager usage detail; the "index"
 * intent extra picks the line. initViews binds the field and calls initDetail, which prefills
 * ord_qty. Tapping btnRight reads the trimmed text and runs save, which validates it and sends a
 * one-column EDI update. onMessage parses the reply, and handleResult copies the quantity into the
 * cached product and returns RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductQuantityActivity extends CommunicationBaseActivity implements View.OnClickListener{
	protected EditText quantityEdit;
	protected String quantity;
	protected UsageDetailProd usageDetailProd;

	private void readQuantity() {
		quantity = quantityEdit.getText().toString().trim();
	}

	private void showOrdQty() {
		quantityEdit.setText(usageDetailProd.getOrdQty());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_product_quantity;
	}

	@Override
	protected void initViews() {
		
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(getString(R.string.quantity));
		backButton = (ImageButton) findViewById(R.id.btnRight);
		backButton.setOnClickListener(this);
		CommonFooterDef cfd = (CommonFooterDef) findViewById(R.id.common_footer_def);
		cfd.setButtonOn(R.id.ivUsage);

		subtitleView = (TextView) findViewById(R.id.tvDescription);
		subtitleView.setText(Html.fromHtml(getString(R.string.desc_quantity)));

		quantityEdit = (EditText) findViewById(R.id.etQuantity);
		initDetail();
	}

	protected void initDetail() {
		
		
		usageDetail = UsageManager.getInstance().getUsageDetail();
		
		
		itemIndex = getIntent().getIntExtra("index", -1);

		usageDetailProd = usageDetail.getUsageDetailProds()
				.get(itemIndex);
		
		showOrdQty();
		applyItemState(itemIndex);
	}

	
	/**
	 * For category "38", the ord_qty of all other lines plus qty must stay below 15, skipping the
	 * line at itemIndex. For example, other lines summing 10 allow 4 and reject 5.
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
					 
			         UsageDetailProd item = prods.get(i);
			         if(!TextUtils.isEmpty(item.getOrdQty())) {
			        	 totalNum += Integer.parseInt(item.getOrdQty());
			         }
				 }
				
				 if (totalNum + Integer.parseInt(qty) >= 15) {
					 return true;
				 }
			 }
		}
		
		return false;
	}
	
	
	/**
	 * Checks the field text, not the quantity field. The checks run in order, and the first
	 * failure shows its toast and returns false.
	 */
	protected boolean validateQuantity() {
		String qty = quantityEdit.getText().toString().trim();
		if (qty.equals("")) {
			Utils.showToastShort(this, getString(R.string.input_quantity));
			return false;
		} else if (qty.equals("0")) {
			Utils.showToastShort(this, getString(R.string.cannot_input_zero));
			return false;
		} else if (exceedsLimit(qty)) {
			Utils.showToastShort(this, getString(R.string.over_summer_clothes));
			return false;
		} else {
			return true;
		}
	}

	protected void save() {
		if (!validateQuantity()) {
			return;
		}

		String category = usageDetailProd.getProdCategory();

		int qty = Integer.parseInt(quantity);

		// Even after validation, a special service category refuses any quantity above 1; for
		// example, 2 stops here with a toast and nothing is sent.
		if (OrderUtil.isSpecialServiceCode(category) && qty > 1) {
			Utils.showToastShort(this, getString(R.string.alert_tv_over_1));
			return;
		}

		// ord_qty is the only column sent, against this line's item serial number within the
		// group.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("P1", "ord_qty");
		map.put("V1", quantity);

		initWebInterface(RequestBuilder.buildEdiUpdateRequest(this,
				usageDetail.getEdiGrpSno(), usageDetailProd.getEdiSno(), map));
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.btnRight) {
			readQuantity();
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
	 * Code -6 shows the server's msg and -8 shows a fixed alert, both leaving the screen open;
	 * other codes pass only when showResultError returns true. Success shows no toast and leaves
	 * usageDetail set. It only writes ord_qty into the cached product before returning RESULT_OK
	 * with warning_over_price.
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
			}
			
			else if (!OrderUtil.showResultError(this, code)) {
				return;
			}

			usageDetailProd.setOrdQty(quantity);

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
			// Only a message that is not JSON is reported here, because handleResult catches its
			// own lookup errors. The finally block dismisses the progress dialog on every path.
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
