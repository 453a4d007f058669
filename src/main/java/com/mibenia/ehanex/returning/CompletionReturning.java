/*
 * Shows the read-only confirmation screen after a return request succeeds. It reads the request
 * number, the selected product indexes and the chosen return options from the launching intent. It
 * looks the products up in the shared usage detail held by UsageManager and lists one row for
 * each. The indexes must point into that same shared list, so it has to still hold the data the
 * request was built from. The label file and URL rows appear only for return way "00001", and OK
 * simply closes the activity.
 */
package com.mibenia.ehanex.returning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;

public class CompletionReturning extends CommunicationBaseActivity implements View.OnClickListener
{
	/**
	 * Products resolved from the intent's indexes, in intent order; showProducts walks it and
	 * addProductRow uses its size to find the last row.
	 */
	private ArrayList<UsageDetailProd> products;

	private LinearLayout productsLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.completion_return;
	}

	@Override
	protected void initViews()
	{
		((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.returning_svc_req));
		findViewById(R.id.btnRight).setVisibility(View.GONE);

		((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);

		Intent intent = getIntent();

		String ret_grp_sno = intent.getStringExtra("ret_grp_sno");
		((TextView) findViewById(R.id.req_no_valu)).setText(ret_grp_sno);

		productsLayout = (LinearLayout) findViewById(R.id.llProducts);

		// Each entry of the "arrProdIdx" extra is a position in this shared list, so the launching
		// screen must supply that extra and every index must be in range.
		ArrayList<UsageDetailProd> usageDetailProds = UsageManager.getInstance().getUsageDetail().getUsageDetailProds();
		ArrayList<Integer> arrProdIdx = intent.getIntegerArrayListExtra("arrProdIdx");

		products = new ArrayList<UsageDetailProd>();
		for (int ndx : arrProdIdx)
		{
			products.add(usageDetailProds.get(ndx));
		}

		showProducts();

		String ret_way_nm = intent.getStringExtra("ret_way_nm");
		((TextView) findViewById(R.id.tvRetWayNm)).setText(ret_way_nm);

		String retWayCode = intent.getStringExtra("retWayCd");

		// Only return way "00001" carries a label file and URL; for every other way both rows are
		// hidden rather than left blank.
		if ("00001".equals(retWayCode))
		{
			String fileName = intent.getStringExtra("fileName");
			((TextView) findViewById(R.id.tvFileName)).setText(fileName);

			// The string concatenation below shows the text "null" if the extra is absent, instead
			// of passing null to setText.
			String ret_label_url = intent.getStringExtra("ret_label_url");
			((TextView) findViewById(R.id.tvRetLabelUrl)).setText("" + ret_label_url);
		}
		else
		{
			findViewById(R.id.tvFileName).setVisibility(View.GONE);
			findViewById(R.id.tvRetLabelUrl).setVisibility(View.GONE);
		}

		String ret_req_note = intent.getStringExtra("ret_req_note");
		((TextView) findViewById(R.id.tvRetReqNote)).setText(ret_req_note);

		String ret_prod_way_nm = intent.getStringExtra("ret_prod_way_nm");
		((TextView) findViewById(R.id.tvretProdWayNm)).setText(ret_prod_way_nm);

		findViewById(R.id.btnOk).setOnClickListener(this);
	}

	private void showProducts()
	{
		for (int i = 0; i < products.size(); i++)
		{
			addProductRow(products.get(i), i);
		}
	}

	private void addProductRow(UsageDetailProd product, int ndx)
	{
		LinearLayout ll;
		// Inflated without a parent, so the row gets default layout params from addView.
		ll = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_usage_history, null);

		TextView tvIndex = (TextView) ll.findViewById(R.id.tvIndex);
		TextView tvProductName = (TextView) ll.findViewById(R.id.tvProductName);

		// Reuses the usage-history row layout; the detail, transfer and check box controls are
		// hidden because nothing here is editable.
		ll.findViewById(R.id.ivDetail).setVisibility(View.GONE);
		ll.findViewById(R.id.ivTrans).setVisibility(View.GONE);

		// Shown 1-based with a leading zero, e.g. ndx 0 gives "01" and ndx 8 gives "09".
		if (ndx < 11)
		{
			tvIndex.setText("0" + (ndx + 1));
		}
		else
		{
			tvIndex.setText("" + (ndx + 1));
		}
		tvIndex.setVisibility(View.VISIBLE);

		((CheckBox) ll.findViewById(R.id.chk)).setVisibility(View.GONE);

		String prodName = product.getJehuProdNmEng();
		String currencyCode = product.getBoundGubun();
		String unit = OrderUtil.getCurrencySymbol(currencyCode);
		tvProductName.setText(getString(R.string.square_bracket_start) + product.getStatusNm()
				+ getString(R.string.square_bracket_end) + " " + prodName + " " + unit
				+ product.getJehuPrice());

		// Only the final row gets the bordered background, e.g. with three products only ndx 2.
		if (ndx == products.size() - 1)
		{
			ll.setBackgroundResource(R.drawable.bg_border_white);
		}
		productsLayout.addView(ll);
	}

	@Override
	public void onClick(View v)
	{
		// OK only finishes; ReturningRequest has already finished itself with RESULT_OK, so this
		// returns to the screen before it.
		if (v.getId() == R.id.btnOk)
		{
			CompletionReturning.this.finish();
		}
	}
}
