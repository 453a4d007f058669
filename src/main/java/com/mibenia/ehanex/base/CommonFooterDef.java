/*
 * Bottom tab bar of six tabs that inflates common_footer_def and keeps each tab's icon and label.
 * On a tab click it notifies the menu listener held by MenuClickManager and starts that tab's
 * activity as a fresh task. setButtonOn highlights the current tab, and choosing the service tab
 * there also sets isEnableMove to false. After that, leaving through another tab first asks for
 * confirmation in a MessageDialog via checkTabSwitch. Confirming clears the flag and clicks the
 * same tab again so the move goes ahead, while setInputLocked(true) makes checkTabSwitch let moves
 * through without asking.
 */
package com.mibenia.ehanex.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.customer.CustomerCenterActivity;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.mainnews.MainNewsActivity;
import com.mibenia.ehanex.mypage.MyPageRainbowActivity;
import com.mibenia.ehanex.service.MainServiceActivity;
import com.mibenia.ehanex.shopping.MainShopping;
import com.mibenia.ehanex.usage.UsageActivity;

public class CommonFooterDef extends LinearLayout implements View.OnClickListener {

    /**
     * Read again from MenuClickManager at each click rather than stored at setup, so a listener
     * set through any footer applies to all of them.
     */
    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onMenuClick();
    }

    private Context context;

    private ImageView myPageIcon;
    private TextView myPageLabel;

    private ImageView mainNewsIcon;
    private TextView mainNewsLabel;

    private ImageView serviceIcon;
    private TextView serviceLabel;

    private ImageView usageIcon;
    private TextView usageLabel;

    private ImageView customerCenterIcon;
    private TextView customerCenterLabel;

    private ImageView shoppingIcon;
    private TextView shoppingLabel;

    /**
     * False while the service tab is highlighted: leaving then needs confirmation and the service
     * tab itself ignores clicks. Only the dialog's OK sets it back to true.
     */
    private boolean isEnableMove = true;

    /**
     * When true, checkTabSwitch shows no warning, even if isEnableMove is false.
     */
    private boolean isInputLocked;

    public CommonFooterDef(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this layout (third argument true), so the findViewById calls below search
        // the inflated children.
        inflater.inflate(R.layout.common_footer_def, this, true);

        myPageIcon = (ImageView) this.findViewById(R.id.ivMyPage);
        myPageLabel = (TextView) this.findViewById(R.id.tvMyPage);
        // Clicks are taken on the enclosing layouts, not the icons; onClick switches on these
        // layout ids and checkTabSwitch re-clicks them by the same id.
        this.findViewById(R.id.rlMyPage).setOnClickListener(this);

        mainNewsIcon = (ImageView) this.findViewById(R.id.imageViewMainNews);
        mainNewsLabel = (TextView) this.findViewById(R.id.textViewMainNews);
        this.findViewById(R.id.relativeLayoutMainNews).setOnClickListener(this);

        serviceIcon = (ImageView) this.findViewById(R.id.ivServiceApplication);
        serviceLabel = (TextView) this.findViewById(R.id.tvServiceApplication);
        this.findViewById(R.id.rlServiceApplication).setOnClickListener(this);

        usageIcon = (ImageView) this.findViewById(R.id.ivUsage);
        usageLabel = (TextView) this.findViewById(R.id.tvUsage);
        this.findViewById(R.id.rlUsage).setOnClickListener(this);

        shoppingIcon = (ImageView) this.findViewById(R.id.ivShopping);
        shoppingLabel = (TextView) this.findViewById(R.id.tvShopping);
        this.findViewById(R.id.rlShopping).setOnClickListener(this);

        customerCenterIcon = (ImageView) this.findViewById(R.id.ivCustomerCenter);
        customerCenterLabel = (TextView) this.findViewById(R.id.tvCustomerCenter);
        this.findViewById(R.id.rlCustomerCenter).setOnClickListener(this);


    }


    @Override
    public void onClick(View view) {

        Intent intent;
        // Each branch notifies the listener before starting the activity, so the listener runs
        // before the current task is cleared.
        switch (view.getId()) {

            case R.id.rlMyPage:
                // True means a warning dialog is now open, so nothing starts here; the dialog's OK
                // repeats this click.
                if (checkTabSwitch(view.getId()))
                    break;
                listener = MenuClickManager.getInstance().getListener();
                if (listener != null) {
                    listener.onMenuClick();
                }
                intent = new Intent(context, MyPageRainbowActivity.class);
                // NEW_TASK with CLEAR_TASK ends every activity in the current task and makes the
                // target its only one, so Back from it does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                break;


            case R.id.relativeLayoutMainNews:
                if (!checkTabSwitch(view.getId())) {
                    listener = MenuClickManager.getInstance().getListener();
                    if (listener != null) {
                        listener.onMenuClick();
                    }

                    intent = new Intent(context, MainNewsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
                break;

            case R.id.rlServiceApplication:
                // Tapping the service tab while it is current does nothing and shows no dialog,
                // unlike the other tabs.
                if (!isEnableMove)
                    break;

                listener = MenuClickManager.getInstance().getListener();
                if (listener != null) {
                    listener.onMenuClick();
                }
                intent = new Intent(context, MainServiceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                break;

            case R.id.rlUsage:
                if (!checkTabSwitch(view.getId())) {
                    listener = MenuClickManager.getInstance().getListener();
                    if (listener != null) {
                        listener.onMenuClick();
                    }

                    intent = new Intent(context, UsageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("ord_type_cd", "B");
                    context.startActivity(intent);
                    break;
                }
                break;
            case R.id.rlShopping:
                if (checkTabSwitch(view.getId()))
                    break;
                listener = MenuClickManager.getInstance().getListener();
                if (listener != null) {
                    listener.onMenuClick();
                }
                intent = new Intent(context, MainShopping.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("URL_TYPE", 1);
                context.startActivity(intent);
                break;


            case R.id.rlCustomerCenter:
                if (!checkTabSwitch(view.getId())) {
                    listener = MenuClickManager.getInstance().getListener();
                    if (listener != null) {
                        listener.onMenuClick();
                    }

                    intent = new Intent(context, CustomerCenterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Takes an icon id, not a tab layout id. Every icon is reset to its off image and every label
     * to white before the matching one is switched on, so at most one tab looks active; an unknown
     * id leaves all tabs off.
     */
    public void setButtonOn(int id) {
        myPageIcon.setImageResource(R.drawable.mainico_mypage_off);
        mainNewsIcon.setImageResource(R.drawable.promotion_off);
        serviceIcon.setImageResource(R.drawable.mainico_request_off);
        shoppingIcon.setImageResource(R.drawable.mainico_shopping_off);
        usageIcon.setImageResource(R.drawable.mainico_list_off);
        customerCenterIcon.setImageResource(R.drawable.mainico_cs_off);

        myPageLabel.setTextColor(Color.WHITE);
        mainNewsLabel.setTextColor(Color.WHITE);
        serviceLabel.setTextColor(Color.WHITE);
        usageLabel.setTextColor(Color.WHITE);
        shoppingLabel.setTextColor(Color.WHITE);
        customerCenterLabel.setTextColor(Color.WHITE);

        switch (id) {
            case R.id.ivMyPage:
                myPageIcon.setImageResource(R.drawable.mainico_mypage_on);
                // The style's text appearance replaces the white set above, for the chosen label
                // only.
                myPageLabel.setTextAppearance(context, R.style.orangeText12_2_bold);
                break;
            case R.id.imageViewMainNews:
                mainNewsIcon.setImageResource(R.drawable.promotion_on);
                mainNewsLabel.setTextAppearance(context, R.style.orangeText12_2_bold);
                break;
            case R.id.ivCustomerCenter:
                customerCenterIcon.setImageResource(R.drawable.mainico_cs_on);
                customerCenterLabel.setTextAppearance(context, R.style.orangeText12_2_bold);
                break;
            case R.id.ivServiceApplication:
                serviceIcon.setImageResource(R.drawable.mainico_request_on);
                serviceLabel.setTextAppearance(context, R.style.orangeText12_2_bold);
                // Marks the service screen as one to confirm before leaving; see checkTabSwitch.
                isEnableMove = false;
                break;
            case R.id.ivShopping:
                shoppingIcon.setImageResource(R.drawable.mainico_shopping_on);
                shoppingLabel.setTextAppearance(context, R.style.orangeText12_2_bold);
                break;
            case R.id.ivUsage:
                usageIcon.setImageResource(R.drawable.mainico_list_on);
                usageLabel.setTextAppearance(context, R.style.orangeText12_2_bold);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the listener in the shared MenuClickManager, replacing whatever any footer set
     * before; this footer keeps no copy.
     */
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        MenuClickManager.getInstance().setListener(listener);
    }

    public void setInputLocked(boolean isInputLocked) {
        this.isInputLocked = isInputLocked;
    }

    /**
     * Returns true when the move must wait: isEnableMove is false and input is not locked, and in
     * that case it opens the confirmation dialog. Returns false, so the caller starts the
     * activity, when input is locked or moving is enabled.
     */
    private boolean checkTabSwitch(final int viewId) {
        if (isInputLocked)
            return false;

        if (!isEnableMove) {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setMessageRes(R.string.move_tab_warning);
            dialog.show();
            dialog.setLeftText(R.string.ok);
            dialog.setLeftTextAppearance(context, R.style.whiteText17_bold);

            dialog.setRightText(R.string.cancel);
            dialog.setRightTextAppearance(context, R.style.whiteText17_bold);

            dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
                @Override
                public void onLeftClick() {
                    // Clearing the flag first lets the repeated click pass checkTabSwitch; for
                    // example, OK on the warning for the usage tab re-clicks rlUsage, which now
                    // starts UsageActivity.
                    isEnableMove = true;
                    // viewId is a tab layout id from onClick, so this cast depends on the footer
                    // layout using a RelativeLayout for each tab.
                    RelativeLayout  relativeLayout = (RelativeLayout) findViewById(viewId);
                    relativeLayout.performClick();
                }

                @Override
                public void onRightClick() {

                }
            });
            return true;
        }

        return false;

    }
}
