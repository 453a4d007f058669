/*
 * Shows the member's coupon list and lets the user register a promotion code, with collapsible
 * skypass and promotion sections. Creating the view starts a coupon list request, and each request
 * replaces the shared progressDialog and webInterface fields that the WebCallback methods show,
 * dismiss and cancel. Responses pass from onMessage to handleResponse, which sends the user to
 * login, shows an error, or by response type either refreshes the list after a registration or
 * rebuilds couponItems and renders them as rows into couponContainer.
 */
package com.mibenia.ehanex.mypage;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.functional.DensityUtils;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.vo.CouponItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberBenefitFragment extends Fragment implements OnClickListener, WebCallback {

    private ProgressDialog progressDialog;
    private WebInterface webInterface;
    private ViewGroup container;
    private EditText promotionEdit;
    private LayoutInflater layoutInflater;
    /**
     * Replaced by a new empty list on each coupon list request and refilled from the response
     * before renderCoupons reads it.
     */
    private ArrayList<CouponItem> couponItems;
    private LinearLayout couponContainer;
    /**
     * Both flags start false, so the first tap on each header expands its section; every tap then
     * flips visibility and flag together.
     */
    private boolean skypassExpanded;
    private boolean promotionExpanded;
    /**
     * Read only in onCreateView, so enableAutoOpenPromotion takes effect only when called before
     * the view is created.
     */
    private boolean autoOpenPromotion;
    /**
     * Sent as the second argument of the promo check request, beside the code the user typed;
     * stays null unless setPromotionId was called.
     */
    private String promotionId;

    /**
     * Acts on whichever dialog and WebInterface the latest request stored, so backing out of the
     * dialog cancels that request.
     */
    private OnCancelListener cancelListener = new OnCancelListener() {

        @Override
        public void onCancel(DialogInterface arg0) {
            webInterface.cancel();
            progressDialog.dismiss();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept so renderCoupons can later inflate rows against the same parent, with attachment
        // off, after this method returns.
        layoutInflater = inflater;
        this.container = container;

        View view = inflater.inflate(R.layout.fragment_benefit, container, false);
        final LinearLayout skypassLayout = view.findViewById(R.id.ll_skypass);
        couponContainer = view.findViewById(R.id.ll_coupon_list);

        Button skypassBtn = view.findViewById(R.id.bt_skypass);
        skypassBtn.setOnClickListener(this);

        promotionEdit = view.findViewById(R.id.et_promotion);
        Button promotionBtn = view.findViewById(R.id.bt_promotion);
        promotionBtn.setOnClickListener(this);

        // Each creation of the view requests the list again.
        requestCouponList();

        final TextView skypass = view.findViewById(R.id.tv_skypass);
        skypass.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (skypassExpanded) {
                    skypassLayout.setVisibility(View.GONE);
                    skypassExpanded = false;
                } else {
                    skypassLayout.setVisibility(View.VISIBLE);
                    skypassExpanded = true;
                }
            }
        });

        final LinearLayout promotionLayout = view.findViewById(R.id.ll_promotion);
        final RelativeLayout promotionToggle = view.findViewById(R.id.rlPromotion);
        final ImageView promotionOpenIcon = view.findViewById(R.id.ivPromotionOpen);
        promotionToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promotionExpanded) {
                    promotionLayout.setVisibility(View.GONE);
                    promotionOpenIcon.setBackgroundResource(R.drawable.ico_open);
                    promotionExpanded = false;
                } else {
                    promotionLayout.setVisibility(View.VISIBLE);
                    promotionOpenIcon.setBackgroundResource(R.drawable.ico_close);
                    promotionExpanded = true;
                }
            }
        });

        // performClick runs the toggle listener above; with promotionExpanded still false it
        // expands the section and sets the close icon before the edit field takes focus.
        if (autoOpenPromotion) {
            promotionToggle.performClick();
            promotionEdit.requestFocus();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_promotion) {
            // This local shadows the field: the trimmed text is sent as promotionNo while the
            // promotionId field goes as a separate argument. Whitespace-only input trims to empty
            // and gets the toast instead of a request.
            String promotionId = promotionEdit.getText().toString().trim();
            if (promotionId != null && promotionId.length() > 0) {
                requestPromotion(promotionId);
            } else {
                Utils.showToastShort(getActivity(), getString(R.string.input_promotion_id));
            }
        }
    }

    public void enableAutoOpenPromotion() {
        this.autoOpenPromotion = true;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    private void requestPromotion(String promotionNo) {
        // The dialog is built before the WebInterface because the callbacks use progressDialog; it
        // is shown only from onRequestStart.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.register_coupon));
        progressDialog.setOnCancelListener(cancelListener);

        PrefManager.getInstance().getUserId(getActivity());
        webInterface = new WebInterface(getActivity(), RequestBuilder.buildPromoCheckRequest(getContext(), promotionNo, promotionId), this);
    }

    /* 쿠폰 목록 요청 후 전송 */
    private void requestCouponList() {
        couponItems = new ArrayList<>();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.get_couponlist));
        progressDialog.setOnCancelListener(cancelListener);

        PrefManager.getInstance().getUserId(getActivity());
        webInterface = new WebInterface(getActivity(), RequestBuilder.buildCouponOrderRequest(getActivity()), this);
    }

    /* 쿠폰 목록 출력 */
    private void renderCoupons() {
        // Rows from an earlier render are removed first, so rendering again after a refresh does
        // not stack duplicates.
        couponContainer.removeAllViews();

        for (int i = 0; i < couponItems.size(); i++) {
            CouponItem couponItem = couponItems.get(i);
            View view = layoutInflater.inflate(R.layout.layout_coupon_row, container, false);
            ((TextView) view.findViewById(R.id.number)).setText(couponItem.getId());
            ((TextView) view.findViewById(R.id.content)).setText(couponItem.getPromotionNm());
            ((TextView) view.findViewById(R.id.remaining_days)).setText(couponItem.getPromotionYmdh());

            TextView OrdTypeCdView = view.findViewById(R.id.ord_type_cd);
            // A missing order type or fast-use flag becomes an empty string, so the trims and
            // concatenation below never meet null.
            String ordTypeCd = couponItem.getOrdTypeCd() == null ? "" : couponItem.getOrdTypeCd();
            OrdTypeCdView.setText(ordTypeCd);

            TextView TheFastUseYnView = view.findViewById(R.id.the_fast_use_yn);
            String theFastUseYn = couponItem.getTheFastUseYn() == null ? "" : couponItem.getTheFastUseYn();

            // The slash separates the flag from a shown order type: order type "A" with flag "Y"
            // shows "A" then "/Y", while a blank order type shows just "Y".
            if (!TextUtils.isEmpty(ordTypeCd.trim())) {
                TheFastUseYnView.setText("/" + theFastUseYn);
            } else {
                TheFastUseYnView.setText(theFastUseYn);
            }

            // A null vehicle leaves the vehicle view's text as the layout defines it.
            if (couponItem.getVehicle() != null) {
                ((TextView) view.findViewById(R.id.vehicle))
                        .setText("/" + couponItem.getVehicle().trim());
            }

            // When order type, fast-use flag and vehicle are all blank the whole detail line is
            // hidden; a missing order type or fast-use flag counts as blank.
            if (TextUtils.isEmpty(ordTypeCd.trim())
                    && TextUtils.isEmpty(theFastUseYn.trim())
                    && (couponItem.getVehicle() == null || TextUtils.isEmpty(couponItem.getVehicle().trim()))) {
                OrdTypeCdView.setVisibility(View.GONE);
                TheFastUseYnView.setVisibility(View.GONE);
                view.findViewById(R.id.vehicle).setVisibility(View.GONE);
            }

            couponContainer.addView(view);

            // Every row is followed by a separator; the last keeps the layout's own size, the
            // others are forced to full width and 1 dp high. With three coupons: three rows and
            // three lines, the first two at 1 dp.
            if (i == couponItems.size() - 1) {
                view = layoutInflater.inflate(R.layout.line, container, false);
                couponContainer.addView(view);
            } else {
                view = layoutInflater.inflate(R.layout.line, container, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dpToPixels(getActivity(), 1.0F));
                couponContainer.addView(view, params);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        try {
            // Dismissed before parsing and again in finally, so the dialog closes whether handling
            // succeeds, fails to parse or throws anything else.
            progressDialog.dismiss();
            JSONObject jsonObject = new JSONObject(message);

            handleResponse(jsonObject);

        } catch (JSONException e) {
            // A malformed body or a missing key read in handleResponse ends here with a log line
            // and a parse error toast.
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(getActivity(), getString(R.string.json_parse_exception));

        } finally {
            progressDialog.dismiss();
        }
    }

    /* 쿠폰정보별 작업 결과 프로세스 */
    private void handleResponse(JSONObject jsonObject) throws JSONException {
        // Code -5 opens login with the new-task and clear-task flags, which replace the current
        // task so back does not return here.
        int code = jsonObject.getInt("code");

        if (code == -5) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // When showResultError returns false the server message is shown and nothing more is read.
        if (!OrderUtil.showResultError(getContext(), code)) {
            Utils.showToastShort(getActivity(), jsonObject.getString("msg"));
            return;
        }

        // "data" is read before the type is checked, so a success response without it throws and
        // takes the parse error path, even for the registration type.
        JSONObject data = jsonObject.getJSONObject("data");
        String type = jsonObject.getString("type");

        // After a registration response the input is cleared and the coupon list is requested
        // again, replacing the dialog and WebInterface fields.
        if ("U050002".equals(type)) {
            Utils.showToastShort(getActivity(), jsonObject.getString("msg"));
            promotionEdit.setText("");
            requestCouponList();

        } else if ("U050003".equals(type)) {
            JSONArray jsonArray = data.getJSONArray("list");
            Gson gson = new Gson();

            // Clearing first keeps only this response's items; each array element is turned into a
            // CouponItem by Gson through its string form. Types other than these two are ignored.
            couponItems.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                CouponItem couponItem = gson.fromJson(jsonArray.get(i).toString(), CouponItem.class);
                couponItems.add(couponItem);
            }

            renderCoupons();
        }
    }

    @Override
    public void onRequestFail() {
        progressDialog.dismiss();

        // The error toast is shown only when isAdded() is true.
        if (isAdded()) {
            Utils.showToastShort(getActivity(), getString(R.string.data_transfer_exception));
        }
    }

    public void onMessageIgnored(String message) {
    }

    @Override
    public void onRequestStart() {
        // Shows the dialog built by the latest request method; its cancel listener is the shared
        // cancelListener.
        progressDialog.show();
    }
}
