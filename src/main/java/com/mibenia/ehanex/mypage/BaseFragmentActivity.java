/*
 * Fixes a creation order for subclasses: the layout from getLayoutId becomes the content view
 * before initViews runs, so initViews can find its views.
 */
package com.mibenia.ehanex.mypage;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * 공통 액티비티
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initViews();
	}

	protected abstract int getLayoutId();

	protected abstract void initViews();
}
