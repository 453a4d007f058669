/*
 * A button dialog that inflates a message layout into the content area and shows the stored
 * message in the view with id "msg".
 */
package com.mibenia.ehanex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mibenia.ehanex.R;

public class MessageDialog extends ButtonDialog {
	/**
	 * Only read in setupContent, so setting it after the dialog's views exist does not change the
	 * shown text.
	 */
	protected String message;
	protected TextView messageView;

	/**
	 * Subclasses may set another layout before the views are built; it must contain a TextView
	 * with the id "msg".
	 */
	protected int layoutId = R.layout.dlg_normal;

	public MessageDialog(Context context) {
		super(context);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void initViews() {
		super.initViews();

		setupContent();
	}

	public void setMessageTextAppearance(Context context, int resid) {
		messageView.setTextAppearance(context, resid);
	}

	protected void setupContent() {
		// The layout is inflated with no parent and then added to contentLayout, which bases the
		// added view's layout params on that container.
		View contentView = inflateView(layoutId);
		contentLayout.addView(contentView);

		// The id is looked up by its name "msg" at runtime, so any layout assigned to layoutId
		// works if it defines that id.
		messageView = (TextView) contentView.findViewById(contentView.getResources().getIdentifier("msg", "id", getContext().getPackageName()));
		messageView.setText(message);
	}

	/**
	 * messageView is null until initViews has run, so this and the other messageView setters only
	 * work after the dialog is created.
	 */
	public void setMessageGravity(int gravity) {
		messageView.setGravity(gravity);
	}

	public void setMessageRes(int resId) {
		this.message = getStringById(resId);
	}

	public void setMessageGravityAlt(int gravity) {
		messageView.setGravity(gravity);
	}

}
