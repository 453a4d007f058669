package com.mibenia.ehanex.usage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.HashMap;
import java.util.Map;

/**
 * Before a product is added to an order of several shops, the user picks the shop it belongs to.
 * The "map" extra holds each shop URL of the order with the name of its last product; the chosen
 * URL goes back as the "url" extra of RESULT_OK, and the caller opens the product screen with it.
 */
public class ChoiceMallUrlActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup mallGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_choice_mallurl;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.mall_url);
		((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);

		ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		btnRight.setBackgroundResource(R.drawable.selector_btn_next);

		mallGroup = (RadioGroup) findViewById(R.id.rgMallUrl);
		// The HashMap is keyed by shop URL, so each shop appears once. The unchecked cast throws
		// ClassCastException if another Serializable is passed.
		HashMap<String, String> map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		if (map == null) {
			// The caller fills the map only for inspection "Y"; otherwise the shops come from the
			// order it holds in UsageManager.
			map = new HashMap<>();
			// Products of the same shop collapse to one entry, and put keeps the name of the last
			// of them. Two products from one shop give one button, labelled with the second
			// product's name.
			for (UsageDetailProd prod : UsageManager.getInstance().getUsageDetail().getUsageDetailProds()) {
				map.put(prod.getJehuSiteUrl(), prod.getJehuProdNmEng());
			}
		}
		// A HashMap keeps no order, so the buttons can come out in any order of shops.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			RadioButton mallRadio = new RadioButton(this);
			// The generated id lets onClick find the checked button again through
			// getCheckedRadioButtonId and findViewById.
			mallRadio.setId(View.generateViewId());
			// The URL is returned from the tag, not parsed back out of the two-line text.
			mallRadio.setTag(entry.getKey());
			mallRadio.setText(entry.getKey() + "\n" + entry.getValue());
			mallRadio.setTextAppearance(this, R.style.grayText15_5);
			mallGroup.addView(mallRadio);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRight) {
			// With nothing checked, getCheckedRadioButtonId gives -1 and findViewById(-1) gives
			// null, which the check below turns into the toast.
			View checked = findViewById(mallGroup.getCheckedRadioButtonId());
			if (checked == null) {
				Utils.showToastShort(this, getString(R.string.err_input_mall_url));
				return;
			}
			Intent data = new Intent();
			data.putExtra("url", checked.getTag().toString());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
