/*
 * Lets the user choose between the delivery ("B") and buy ("C") order types. On each tap it gets a
 * fresh BaseInfo from Service.newInstance, stores the chosen code and opens
 * ApplicationMenuActivity with CLEAR_TOP. When launched with the from_shopping extra, initViews
 * taps the matching button itself. Back has to be pressed twice within two seconds to close the
 * screen.
 */
package com.mibenia.ehanex.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.vo.BaseInfo;
import com.mibenia.ehanex.vo.Service;

/**
 * @comment 주문유형선택 화면 
 * ( 미 사용 )
 */
@Deprecated
public class ServiceMainActivity extends BaseActivity implements View.OnClickListener, CommonFooterDef.OnMenuClickListener {
	
	private TextView titleView;
	/**
	 * Starts at zero, so the first back press is always later than 0 + 2000 and shows the toast.
	 */
	private long lastBackPressTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_type;
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivlogo)).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.btnRight)).setVisibility(View.GONE);

		CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivServiceApplication);
		footer.setOnMenuClickListener(this);

		ImageView delivery = (ImageView) findViewById(R.id.btnDelivery);
		delivery.setOnClickListener(this);
		ImageView buy = (ImageView) findViewById(R.id.btnBuy);
		buy.setOnClickListener(this);

		
		// Example: from_shopping true with ord_type_cd "B" runs the delivery click at once. Any
		// other type leaves the screen waiting for a tap.
		if(getIntent().getBooleanExtra("from_shopping", false)){
			//쇼핑에서 실행
			String type = getIntent().getStringExtra("ord_type_cd");
			if("B".equals(type)){
				//배대
				delivery.performClick();
			}else if("C".equals(type)){
				//구매
				buy.performClick();
			}
		}
	}

	@Override
	public void onMenuClick() {
		// The footer menu closes every activity through finishAll.
		finishAll();
	}

	@Override
	public void onClick(View v) {

		// A new Service instance is created on every click, even one that reaches the default
		// branch.
		final BaseInfo baseInfo = Service.newInstance();

		switch (v.getId()) {
		case R.id.btnDelivery: {
			baseInfo.setOrd_type_cd("B");
			
			Intent intent = new Intent(this, ApplicationMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;
		}
		case R.id.btnBuy: {
			baseInfo.setOrd_type_cd("C");
			
			Intent intent = new Intent(this, ApplicationMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Example: a press at time t shows the toast and records t. A press at t+1500 finishes,
		// while one at t+2500 shows the toast again and records the new time.
		if (System.currentTimeMillis() > lastBackPressTime + 2000) {
			lastBackPressTime = System.currentTimeMillis();
			Utils.showToastShort(this, getString(R.string.back_close));
		} else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
			finish();
		}
	}
}
