package com.mibenia.ehanex.usage;

import android.content.Context;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.dialog.MessageDialog;

/**
 * The message dialog that asks before an application is cancelled, with a second, smaller line
 * under the message. Set both before show. Its caller hides the button bar, so the content carries
 * its own OK and Close buttons, which act as the bar's left and right buttons.
 */
public class CancelRequestDialog extends MessageDialog {
    /**
     * Read once, when setupContent runs; a later change does not reach a dialog already built.
     * Null shows an empty line.
     */
    private String subMessage;

    public CancelRequestDialog(Context context) {
        super(context);
        layoutId = R.layout.dlg_cancel_request;
    }

    public void setSubMessage(String subMessage) {
        this.subMessage = subMessage;
    }

    @Override
    protected void setupContent() {
        // The parent fills the main message first. The lines below add the sub line and wire the
        // in-content buttons.
        super.setupContent();
        ((TextView) contentLayout.findViewById(R.id.tvSubMessage)).setText(subMessage);
        // Passing leftButton to the dialog's own onClick makes OK take the same path a tap on the
        // bar's left button would.
        contentLayout.findViewById(R.id.btnCancelOk).setOnClickListener(v -> onClick(leftButton));
        contentLayout.findViewById(R.id.btnCancelClose).setOnClickListener(v -> onClick(rightButton));
    }
}
