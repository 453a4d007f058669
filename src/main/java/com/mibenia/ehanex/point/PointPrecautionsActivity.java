/*
 * Shows the point usage precautions screen: it sets the title and hides the right header button,
 * with no other logic.
 */
package com.mibenia.ehanex.point;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;

/**
 * 
 * 포인트 사용 주의 사항 클래스
 *
 */
public class PointPrecautionsActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.point_precautions;
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.point_use);
		findViewById(R.id.btnRight).setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// register is called before super.onCreate, in the same order as the other point screens.
		register(PointPrecautionsActivity.this, false);
		super.onCreate(savedInstanceState);
	}

}
