/*
 * Lets the user pick air or sea shipping, then moves on to ServiceChoiceActivity. The radio
 * listener only records the pick in vehicle and restyles the buttons. The Service shared through
 * Service.getInstance() changes only when the user taps next. Changing the way on a draft that has
 * products, unless it is a continued application, goes through a confirm dialog that starts a
 * fresh Service.
 */
package com.mibenia.ehanex.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.vo.Service;

/**
 * Step 2 of the application for the China center (00012): the way of shipping, air express ("F")
 * or sea express ("S"). The choice is stored as the Service's vehicle before the service choice.
 */
public class WayChoiceActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup wayGroup;
	private RadioButton airRadio, shipRadio;
	/** The pending choice, "F", "S" or null; written to service only when the user goes on. */
	private String vehicle;
	private Service service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_way_choice;
	}

	@Override
	protected void initViews() {
		service = Service.getInstance();

		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText("2." + getString(R.string.select_way));
		title.setGravity(Gravity.CENTER_HORIZONTAL);

		((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivServiceApplication);
		((CommonFooterDef) findViewById(R.id.common_footer_def)).setInputLocked(true);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnPrevious);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setBackgroundResource(R.drawable.selector_btn_previous);
		btnBack.setOnClickListener(this);

		ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		btnRight.setBackgroundResource(R.drawable.selector_btn_next);

		airRadio = (RadioButton) findViewById(R.id.rbAir);
		shipRadio = (RadioButton) findViewById(R.id.rbShip);
		wayGroup = (RadioGroup) findViewById(R.id.rgWay);
		// The chosen button turns bold blue and the other grey; a check with neither id changes
		// nothing.
		wayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbAir) {
					vehicle = "F";
					airRadio.setTextAppearance(WayChoiceActivity.this, R.style.blueText15_bold);
					shipRadio.setTextAppearance(WayChoiceActivity.this, R.style.grayText15_5);
				} else if (checkedId == R.id.rbShip) {
					vehicle = "S";
					shipRadio.setTextAppearance(WayChoiceActivity.this, R.style.blueText15_bold);
					airRadio.setTextAppearance(WayChoiceActivity.this, R.style.grayText15_5);
				}
			}
		});

		// A saved way is checked again, which runs the listener as a tap would.
		if ("F".equals(service.getVehicle())) {
			wayGroup.check(R.id.rbAir);
		} else if ("S".equals(service.getVehicle())) {
			wayGroup.check(R.id.rbShip);
		}
	}

	private void startNextActivity() {
		startActivity(new Intent(this, ServiceChoiceActivity.class));
	}

	private void showChangeWayDialog() {
		AlertDialog.Builder confirmDiag = new AlertDialog.Builder(this);
		confirmDiag.setTitle(R.string.warning);
		confirmDiag.setMessage(getString(R.string.change_way));
		// The negative button carries the yes label, so it runs the reset; the positive one,
		// labelled no, only closes the dialog.
		confirmDiag.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A new way discards the products entered; the order type and center carry over.
				String oldOrderType = service.getOrd_type_cd();
				String oldBoundGubun = service.getBound_gubun();

				// From here the field points to the new Service, and vehicle is the pending choice
				// from the radio group.
				service = Service.newInstance();
				service.setOrd_type_cd(oldOrderType);
				service.setBound_gubun(oldBoundGubun);
				service.setVehicle(vehicle);
				startNextActivity();
			}
		});
		confirmDiag.setPositiveButton(getString(R.string.no), null);
		confirmDiag.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
			// Checked in order: no pick yet; the same way as stored, which leaves the Service
			// untouched; a change with products on a new application, which asks first; otherwise
			// the new way is stored and the flow goes on.
			if (vehicle == null) {
				Utils.showToastShort(this, getString(R.string.err_input_way));
			} else if (vehicle.equals(service.getVehicle())) {
				startNextActivity();
			} else if (service.getArrProd().size() > 0 && !service.isContinue_application()) {
				showChangeWayDialog();
			} else {
				service.setVehicle(vehicle);
				startNextActivity();
			}
			break;

		case R.id.btnPrevious:
			// Going back leaves the Service as it was, since the pick is stored only on next.
			finish();
			break;
		}
	}
}
