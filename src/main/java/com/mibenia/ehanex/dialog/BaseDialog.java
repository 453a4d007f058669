/*
 * A base dialog: onCreate removes the title bar, makes the window background transparent and turns
 * off cancel-on-outside-touch. It then sets the content from getLayoutId and calls initViews,
 * which subclasses use to bind their views. Helpers convert dp to pixels, read strings, inflate
 * layouts and set the window width.
 */
package com.mibenia.ehanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mibenia.ehanex.functional.DensityUtils;

public abstract class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
	}

	protected int dpToPixels(int dp) {
		return DensityUtils.dpToPixels(getContext(), dp);
	}

	protected String getStringById(int id) {
		return getContext().getResources().getString(id);
	}

	protected View inflateView(int layoutId) {
		return LayoutInflater.from(getContext()).inflate(layoutId, null);
	}

	/**
	 * Only the width changes; the other current window attributes are copied across first.
	 * Example: 300 becomes DensityUtils.dpToPixels(context, 300) pixels.
	 */
	public void setDialogWidth(int width) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = dpToPixels(width);
		getWindow().setAttributes(lp);
	}

	protected abstract void initViews();

	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// transparent window background so only the layout is drawn
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCanceledOnTouchOutside(false);

		setContentView(getLayoutId());

		// Runs after setContentView, so the findViewById calls in subclasses can find the layout's
		// views.
		initViews();
	}

}
