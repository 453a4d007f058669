/*
 * Offers a choice between two inspection options, "N" for fast and "Y" for general, for the shared
 * Service object, shows description text that matches the choice, and moves to the next screen.
 * initViews takes Service.getInstance(), hides an option for certain bound codes, attaches the
 * checked-change listener, then restores the stored option through that listener. Each check sets
 * inspectionOption and swaps the description rows. The next button compares the pick with the
 * option stored on the Service. If they match, or if the order has no products or the application
 * is continuing, it goes straight on. Otherwise it asks for confirmation and rebuilds the Service
 * before moving on.
 */
package com.mibenia.ehanex.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ex.ProductMallurlActivityEx;
import com.mibenia.ehanex.vo.Service;

public class ServiceChoiceActivity extends BaseActivity implements OnClickListener {

	private TextView descText1, descText2, descText3, descText4, descText5, descText6;
	private LinearLayout descLayout1, descLayout2, descLayout3, descLayout4, descLayout5, descLayout6;
	private RadioButton fastRadio;
	private RadioButton generalRadio;
	private RadioGroup radioGroup;

	/**
	 * Starts as the Service's stored option and becomes "Y" or "N" when a radio is checked. It is
	 * written back to the Service only when the next button commits it.
	 */
	private String inspectionOption;
	/**
	 * True once the fast-service notice has shown, or when the Service already held "N". This
	 * keeps the notice to at most once per screen instance.
	 */
	private boolean fastNoticeShown;
	private Service service;

	private void startNextActivity() {
		// Only bound code "00005" with option "N" opens TheSlimActivity; every other pair,
		// including a null bound code, opens ProductMallurlActivityEx. The test reads the Service
		// field, so each caller stores the option before calling.
		if ("00005".equals(service.getBound_gubun()) && "N".equals(service.getInspection_option())) {
			startActivity(new Intent(this, TheSlimActivity.class));
		} else {
			startActivity(new Intent(this, ProductMallurlActivityEx.class));
		}
	}

	private void showGeneralDescription() {
		descLayout1.setVisibility(View.VISIBLE);
		descLayout2.setVisibility(View.VISIBLE);
		descLayout3.setVisibility(View.GONE);
		descLayout4.setVisibility(View.GONE);
		descLayout5.setVisibility(View.GONE);
		descLayout6.setVisibility(View.GONE);

		// Html.fromHtml renders the markup held in the string resources.
		descText1.setText(Html.fromHtml(getString(R.string.desc_the_general_service_1)));
		descText2.setText(Html.fromHtml(getString(R.string.desc_the_general_service_2)));

		findViewById(R.id.description).setVisibility(View.VISIBLE);
		// do not show a 6th item on general
		descLayout6.setVisibility(View.GONE);
	}

	private void restoreSelection() {
		// radioGroup.check fires the listener set in initViews, which sets inspectionOption again
		// and redraws the description. fastNoticeShown is already true for "N", so the notice does
		// not reappear here. Any other value, null included, checks no radio.
		if ("N".equals(inspectionOption)) {
			// FastService
			radioGroup.check(R.id.rbTheFast);
			showFastDescription(OrderUtil.isDollarCountry(service.getBound_gubun()));
		} else if ("Y".equals(inspectionOption)) {
			radioGroup.check(R.id.rbGeneral);
			showGeneralDescription();
		}
	}

	private void showChangeServiceDialog() {
		AlertDialog.Builder confirmDiag = new AlertDialog.Builder(this);
		confirmDiag.setTitle(R.string.warning);
		confirmDiag.setMessage(getString(R.string.change_service));
		// The yes label sits on the negative button and is the only one with an action. The
		// positive "no" button has no listener and just closes the dialog.
		confirmDiag.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Reset Service info
				String oldOrderType = service.getOrd_type_cd();
				String oldBoundGubun = service.getBound_gubun();

				// The field is replaced by Service.newInstance(), and only the order type and
				// bound code are carried over. The picked option is then stored so
				// startNextActivity sees it.
				service = Service.newInstance();
				service.setOrd_type_cd(oldOrderType);
				service.setBound_gubun(oldBoundGubun);

				service.setInspection_option(inspectionOption);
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

			// Null or empty means no radio was ever checked and the Service held no option.
			if (inspectionOption == null || inspectionOption.length() == 0) {
				Utils.showToastShort(this, getString(R.string.err_input_service));
				break;
			}

			// Example: the Service holds "Y" and the user picks "N". With two products and no
			// continuing application, the confirmation dialog opens. With no products, "N" is
			// stored and the next screen opens at once.
			if (inspectionOption.equals(service.getInspection_option())) {
				// Same inspection value
				startNextActivity();
			} else {
				// Different inspection value
				if (service.getArrProd().size() > 0 && !service.isContinue_application()) {
					// Ask user to change service
					showChangeServiceDialog();
				} else {
					// If changing service but no product or is continuing
					service.setInspection_option(inspectionOption);
					startNextActivity();
				}
			}

			break;

		case R.id.btnPrevious:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_service;
	}

	@Override
	protected void initViews() {
		// The instance from Service.getInstance() supplies the bound code and option read below,
		// and it is the object updated when the choice is committed.
		service = Service.getInstance();

		if ("N".equals(service.getInspection_option())) {
			// Already set to fast service
			fastNoticeShown = true;
		}

		TextView title = (TextView) findViewById(R.id.tvTitle);
		// The step number in the title depends on the bound code: "00012" gives "3." and every
		// other code, null included, gives "2.".
		int addBy = "00012".equals(service.getBound_gubun()) ? 3 : 2;
		title.setText(addBy + "." + getString(R.string.select_service));
		title.setGravity(Gravity.CENTER_HORIZONTAL);

		((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivServiceApplication);
		((CommonFooterDef) findViewById(R.id.common_footer_def)).setInputLocked(true);

		ImageButton btnBack = (ImageButton) this.findViewById(R.id.btnPrevious);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setBackgroundResource(R.drawable.selector_btn_previous);
		btnBack.setOnClickListener(this);

		ImageButton btnRight = (ImageButton) this.findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		btnRight.setBackgroundResource(R.drawable.selector_btn_next);

		descLayout1 = (LinearLayout) findViewById(R.id.llDescBody1);
		descLayout2 = (LinearLayout) findViewById(R.id.llDescBody2);
		descLayout3 = (LinearLayout) findViewById(R.id.llDescBody3);
		descLayout4 = (LinearLayout) findViewById(R.id.llDescBody4);
		descLayout5 = (LinearLayout) findViewById(R.id.llDescBody5);
		descLayout6 = (LinearLayout) findViewById(R.id.llDescBody6);

		descText1 = (TextView) findViewById(R.id.descBody1);
		descText2 = (TextView) findViewById(R.id.descBody2);
		descText3 = (TextView) findViewById(R.id.descBody3);
		descText4 = (TextView) findViewById(R.id.descBody4);
		descText5 = (TextView) findViewById(R.id.descBody5);
		descText6 = (TextView) findViewById(R.id.descBody6);

		fastRadio = (RadioButton) findViewById(R.id.rbTheFast);
		generalRadio = (RadioButton) findViewById(R.id.rbGeneral);

		// Bound code "00001" allows fast service only and "00002" allows general only. A null
		// bound code matches neither test and shows both options.
		if (service.getBound_gubun() != null && service.getBound_gubun().equals("00001")) {
			generalRadio.setVisibility(View.GONE);

			// The divider is hidden together with the general option.
			ImageView line2 = (ImageView) findViewById(R.id.line2);
			line2.setVisibility(View.GONE);
		} else if ("00002".equals(service.getBound_gubun())) {
			fastRadio.setVisibility(View.GONE);
		} // else show default
		// The listener is attached before inspectionOption is loaded and restoreSelection runs, so
		// the restored check passes through it like a user tap.
		radioGroup = (RadioGroup) findViewById(R.id.rgService);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbGeneral:
					inspectionOption = "Y";

					generalRadio.setTextAppearance(ServiceChoiceActivity.this, R.style.blueText15_bold);
					fastRadio.setTextAppearance(ServiceChoiceActivity.this, R.style.grayText15_5);

					showGeneralDescription();
					break;
				case R.id.rbTheFast:
					// The notice opens only on the first fast pick. Bound code "00005" gets its
					// own message text.
					if (!fastNoticeShown) {
						MessageDialog dialog = new MessageDialog(ServiceChoiceActivity.this);

						if ("00005".equals(service.getBound_gubun())) {
							dialog.setMessage(getString(R.string.the_fast_service_msg_or));
						} else {
							dialog.setMessage(getString(R.string.the_fast_service_msg));
						}

						dialog.show();
						dialog.setTitleText(R.string.the_fast_service_is);
						dialog.setLeftText(R.string.ok);
						dialog.setTitleTextAppearance(ServiceChoiceActivity.this, R.style.whiteText17_bold);
						dialog.setMessageGravityAlt(Gravity.LEFT);
						dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {

							@Override
							public void onRightClick() {
							}

							@Override
							public void onLeftClick() {
							}
						});

						// Show only for the first time
						fastNoticeShown = true;
					}

					// This is set after the notice branch, so the pick counts whether or not the
					// dialog appeared.
					inspectionOption = "N";

					fastRadio.setTextAppearance(ServiceChoiceActivity.this, R.style.blueText15_bold);
					generalRadio.setTextAppearance(ServiceChoiceActivity.this, R.style.grayText15_5);

					showFastDescription(OrderUtil.isDollarCountry(service.getBound_gubun()));
					break;
				}

			}
		});

		inspectionOption = service.getInspection_option();

		restoreSelection();
	}

	/**
	 * The row count comes from OrderUtil.isDollarCountry on the bound code. Dollar countries get
	 * six description rows; others get five, with the sixth hidden, using a separate set of
	 * strings.
	 */
	private void showFastDescription(boolean isDollarCountry) {
		findViewById(R.id.description).setVisibility(View.VISIBLE);

		if (isDollarCountry) {
			// Dollar Countries
			descLayout1.setVisibility(View.VISIBLE);
			descLayout2.setVisibility(View.VISIBLE);
			descLayout3.setVisibility(View.VISIBLE);
			descLayout4.setVisibility(View.VISIBLE);
			descLayout5.setVisibility(View.VISIBLE);
			descLayout6.setVisibility(View.VISIBLE);

			descText1.setText(Html.fromHtml(getString(R.string.desc_the_fast_service_us_1)));
			descText2.setText(Html.fromHtml(getString(R.string.desc_the_fast_service_us_2)));
			descText3.setText(Html.fromHtml(getString(R.string.desc_the_fast_service_us_3)));
			descText4.setText(Html.fromHtml(getString(R.string.desc_the_fast_service_us_4)));
			descText5.setText(Html.fromHtml(getString(R.string.desc_the_fast_service_us_5)));
			descText6.setText(Html.fromHtml(getString(R.string.desc_the_fast_service_us_6)));
		} else {
			// Won Countries
			descLayout1.setVisibility(View.VISIBLE);
			descLayout2.setVisibility(View.VISIBLE);
			descLayout3.setVisibility(View.VISIBLE);
			descLayout4.setVisibility(View.VISIBLE);
			descLayout5.setVisibility(View.VISIBLE);
			descLayout6.setVisibility(View.GONE);

			descText1.setText(Html.fromHtml(getString(R.string.desc_the_fast_service_not_us_1)));
			descText2.setText(Html.fromHtml(getString(R.string.desc_the_fast_service_not_us_2)));
			descText3.setText(Html.fromHtml(getString(R.string.desc_the_fast_service_not_us_3)));
			descText4.setText(Html.fromHtml(getString(R.string.desc_the_fast_service_not_us_4)));
			descText5.setText(Html.fromHtml(getString(R.string.desc_the_fast_service_not_us_5)));
		}
	}

}
