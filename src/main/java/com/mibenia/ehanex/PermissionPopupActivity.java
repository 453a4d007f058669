/*
 * Shown by MainActivity while permissions are missing: OK returns RESULT_OK, and leaving any other
 * way is reported as RESULT_CANCELED.
 */
package com.mibenia.ehanex;

import android.os.Bundle;
import android.view.View;

import com.mibenia.ehanex.base.BaseActivity;

public class PermissionPopupActivity extends BaseActivity {
	/**
	 * Set by the OK tap so onDestroy does not replace RESULT_OK.
	 */
	private boolean okClicked;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_permission_popup;
	}

	@Override
	protected void initViews() {
		View btnOk = findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okClicked = true;
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!okClicked)
			setResult(RESULT_CANCELED);
	}
}
