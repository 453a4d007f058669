/*
 * A dialog with a title, a content area and a bottom bar with left and right buttons, using the
 * dlg_base layout. initViews binds these views and wires both buttons. A click calls the optional
 * listener and then dismisses the dialog. Methods that touch views only work after initViews has
 * run during onCreate; setTitleBackgroundColor must be called before then, because the color is
 * read only in initViews.
 */
package com.mibenia.ehanex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibenia.ehanex.R;

public abstract class ButtonDialog extends BaseDialog implements View.OnClickListener {

	protected Button leftButton;
	protected Button rightButton;
	protected TextView titleView;
	protected LinearLayout contentLayout;
	protected LinearLayout bottomLayout;
	/**
	 * 0 means the title background is left as the layout defines it, so a fully transparent color
	 * cannot be applied through this field.
	 */
	protected int titleBackgroundColor;

	private OnButtonClickListener clickListener;

	public ButtonDialog(Context context) {
		super(context);
	}

	public void setLeftTextAppearance(Context context, int resid) {
		leftButton.setTextAppearance(context, resid);
	}

	@Override
	protected void initViews() {
		leftButton = (Button) findViewById(R.id.left);
		rightButton = (Button) findViewById(R.id.right);
		titleView = (TextView) findViewById(R.id.title);
		contentLayout = (LinearLayout) findViewById(R.id.content);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// Applied here and nowhere else, so a color set after the views are bound has no effect.
		if (titleBackgroundColor != 0) {
			titleView.setBackgroundColor(titleBackgroundColor);
		}

	}

	/**
	 * Removes the bottom bar and zeroes the content area's bottom margin by changing its existing
	 * layout params in place.
	 */
	public void hideBottomBar() {
		bottomLayout.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		lp.bottomMargin = dpToPixels(0);
	}

	public void hideRightButton() {
		rightButton.setVisibility(View.GONE);
	}

	public void setLeftText(int resid) {
		leftButton.setText(resid);
	}

	public void hideRightButtonNow() {
		rightButton.setVisibility(View.GONE);
	}

	public void setTitleBackgroundColor(int color) {
		titleBackgroundColor = color;
	}

	public void setTitleText(int resid) {
		titleView.setText(resid);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by id; the listener runs before dismiss, and a null listener still
		// lets either button close the dialog.
		if (v.getId() == leftButton.getId()) {
			if (clickListener != null) {
				clickListener.onLeftClick();
			}

			dismiss();
		} else if (v.getId() == rightButton.getId()) {
			if (clickListener != null) {
				clickListener.onRightClick();
			}

			dismiss();
		}

	}

	public void setClickListener(OnButtonClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Removes the title and zeroes the content area's top margin, changing its existing layout
	 * params in place.
	 */
	public void hideTitle() {
		titleView.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		lp.topMargin = dpToPixels(0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dlg_base;
	}

	public interface OnButtonClickListener {
		void onLeftClick();

		void onRightClick();
	}

	public void setRightText(int resid) {
		rightButton.setText(resid);
	}

	public void setRightTextAppearance(Context context, int resid) {
		rightButton.setTextAppearance(context, resid);
	}

	public void setTitleTextAppearance(Context context, int resid) {
		titleView.setTextAppearance(context, resid);
	}

}
