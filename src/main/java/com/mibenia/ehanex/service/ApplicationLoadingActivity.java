/*
 * Shows a list of draft applications handed in through the "tempApplications" intent extra, with a
 * count line, and lets the user delete the checked drafts or load exactly one of them. Each action
 * builds a JSON request with RequestBuilder, sets a progress message and sends it through
 * initWebInterface. The replies come back in handleResponse, which branches on the response type:
 * one type opens the product screen for the loaded draft, one refreshes the list after a delete,
 * and one replaces the list contents. The click handlers, the dialog callback and the response
 * handler all share the tempApplications list and the selectedGroupSno field.
 */
package com.mibenia.ehanex.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ex.ProductMallurlActivityEx;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;
import com.mibenia.ehanex.vo.TempApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 작성중 양식 불러오기 화면
 */

public class ApplicationLoadingActivity extends CommunicationBaseActivity implements View.OnClickListener {
    private static final String TAG = ApplicationLoadingActivity.class.getName();
    private OrderListAdapter adapter;
    private ArrayList<TempApplication> tempApplications;
    private String selectedGroupSno;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_application_loading;
    }

    @Override
    protected void initViews() {
        // 서브타이틀
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.import_application);

        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivServiceApplication);
        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setInputLocked(true);

        // Later handlers change this same list object in place, clearing and re-adding, rather
        // than assigning a new list, and then notify the adapter that was built from it.
        tempApplications = getIntent().getParcelableArrayListExtra("tempApplications");

        // A null or empty extra ends the screen after a toast, so the adapter and the buttons are
        // never set up in that case.
        if (tempApplications == null || tempApplications.size() == 0) {
            Utils.showToastShort(this, getString(R.string.empty_application));
            // to finish here
            finish();
        } else {
            // init recyclerview
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new LineDividerDecoration(this));
            adapter = new OrderListAdapter(tempApplications);
            recyclerView.setAdapter(adapter);

            updateCountText();

            ImageButton btnPrev = findViewById(R.id.btnPrevious);
            btnPrev.setVisibility(View.VISIBLE);
            btnPrev.setBackgroundResource(R.drawable.selector_btn_previous);
            btnPrev.setOnClickListener(this);

            findViewById(R.id.btnRight).setVisibility(View.GONE);

            findViewById(R.id.btn_delete).setOnClickListener(this);
            findViewById(R.id.btn_load).setOnClickListener(this);
        }
    }

    @Override
    public void onRequestFail() {
        // On failure the progress dialog is closed if it is showing, and a pending multipart
        // request, when one exists, is cancelled.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (multipart != null) {
            multipart.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrevious:
                finish();
                break;
            case R.id.btn_delete:
                // Checked group numbers are gathered here only to choose the dialog: any checked
                // item gives an OK/Cancel confirmation, and none gives a single-button alert. The
                // list sent to the server is rebuilt after the user confirms.
                ArrayList<String> arrSno = new ArrayList<>();
                for (int i = 0; i < tempApplications.size(); i++) {
                    if (tempApplications.get(i).isChecked()) {
                        arrSno.add(tempApplications.get(i).getEdi_grp_sno());
                    }
                }
                if (arrSno.size() > 0) {
                    showConfirmDialog(getString(R.string.delete_applicaton), true);
                } else {
                    showConfirmDialog(getString(R.string.plz_check), false);
                }

                break;
            case R.id.btn_load:
                // 체크된 것이 한개가 아니면 alert
                if (hasMultipleChecked()) {
                    showConfirmDialog(getString(R.string.plz_check_just_one), false);
                } else if (TextUtils.isEmpty(selectedGroupSno)) {
                    showConfirmDialog(getString(R.string.plz_check), false);
                } else {
                    loadUsageDetail();
                }
                break;
        }
    }

    /**
     * With confirm true the dialog offers OK and Cancel, and OK starts the deletion. With confirm
     * false it is a plain alert whose OK does nothing further.
     */
    private void showConfirmDialog(final String message, final boolean confirm) {
        com.mibenia.ehanex.dialog.MessageDialog dialog = new com.mibenia.ehanex.dialog.MessageDialog(this);
        dialog.setMessage(message);
        dialog.show();

        dialog.setTitleText(R.string.alarm);
        dialog.setMessageTextAppearance(this, R.style.blackText15);
        dialog.setLeftText(R.string.ok);
        dialog.setLeftTextAppearance(this, R.style.whiteText15_bold);

        if (!confirm) {
            // alert
            dialog.hideRightButton();
        } else {
            // remove 확인
            dialog.setRightText(R.string.cancel);
            dialog.setRightTextAppearance(this, R.style.whiteText15_bold);
        }

        dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                // Only the left (OK) button acts, and only in confirm mode; the right button's
                // callback is left empty.
                if (confirm) {
                    deleteCheckedDrafts();
                }
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            // The base class handles the response first; the branches below then act on the code
            // and type.
            super.handleResponse(type, code, msg, error, data);
            // For -1, -2 and -8 the message is shown and the list is emptied; clearList does not
            // close the dialog.
            if (code == -1 || code == -2 || code == -8) {
                Utils.showToastShort(this, msg);
                this.clearList();
            } else if (OrderUtil.showResultError(this, code)) {
                if (type.equals("U010104")) {
                    // 사용내역 상세 목록 조회
                    compareOrderTitleToEdit(data);
                } else if (type.equals("U010108")) {
                    Utils.showToastShort(this, msg);
                    requestApplicationList();
                    // RESULT_OK tells the calling screen that drafts were removed, while the list
                    // here is fetched again.
                    setResult(Activity.RESULT_OK);
                } else if (type.equals("U010103")) {
                    // 작성중인 양식 목록 결과
                    tempApplications.clear();
                    ArrayList<TempApplication> temp = new ArrayList<>();
                    Gson gson = new Gson();
                    // Each element of "list" is turned back into a string and mapped by Gson onto
                    // TempApplication. The results are collected first and then added to the
                    // emptied shared list.
                    JSONArray jsonArray = data.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        temp.add(gson.fromJson(jsonArray.get(i).toString(), TempApplication.class));
                    }
                    tempApplications.addAll(temp);
                    adapter.notifyDataSetChanged();
                    updateCountText();
                }
            } else {
                this.clearList();
            }
        } catch (JSONException ex) {
            LogUtil.error("Common", "onPostReceive JSONException: " + ex.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
            // The finally block dismisses the progress dialog again only if it is still showing,
            // so every path, including a parse error, ends with it closed.
            progressDialog.dismiss();
        } finally {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Empties the list and refreshes the count; the dialog is closed elsewhere.
     */
    private void clearList() {
        // listview refresh
        tempApplications.clear();
        adapter.notifyDataSetChanged();
        updateCountText();
    }

    /**
     * 작성중인 양식 리스트의 삭제를 요청한다.
     */
    private void deleteCheckedDrafts() {
        // request remove
        ArrayList<String> arrSno = new ArrayList<>();
        // The checked numbers are recomputed when the user confirms, so they reflect the check
        // state at that moment.
        for (int i = 0; i < tempApplications.size(); i++) {
            if (tempApplications.get(i).isChecked()) {
                arrSno.add(tempApplications.get(i).getEdi_grp_sno());
            }
        }
        // The request carries the stored user id and the checked group numbers; the progress
        // message is set before the request is started.
        final String requestJson = RequestBuilder.buildGroupListRequest(this, PrefManager.getInstance().getUserId(this), arrSno);
        setProgressMessage(getString(R.string.msg_delete_application));
        initWebInterface(requestJson);
    }

    /**
     * 상세 사용 내역 조회
     */
    private void loadUsageDetail() {
        // Uses the number that hasMultipleChecked stored, which onClick only lets through when
        // exactly one item is checked.
        final String requestJson = RequestBuilder.buildGroupStatusRequest(this, selectedGroupSno);
        setProgressMessage(getString(R.string.loading_page));
        initWebInterface(requestJson);
    }

    private void requestApplicationList() {
        // Re-fetches the drafts for the stored user id after a successful delete.
        final String requestJson = RequestBuilder.buildMemberRequest(this, PrefManager.getInstance().getUserId(this));
        setProgressMessage(getString(R.string.loading_page));
        initWebInterface(requestJson);
    }

    /**
     * parses the service and its product list from the JSON and opens the product screen with it
     *
     * @param jsonObject
     * @throws JSONException
     */
    private void compareOrderTitleToEdit(JSONObject jsonObject) throws JSONException {
        Gson gson = new Gson();
        Service service = gson.fromJson(jsonObject.toString(), Service.class);
        // The service object is parsed from the whole response, then each entry of "list" is
        // parsed separately and appended to the service's product list.
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        ArrayList<ServiceDetailProd> serviceDetailProds = service.getArrProd();
        for (int i = 0; i < jsonArray.length(); i++) {
            ServiceDetailProd rateResultInfo = gson.fromJson(jsonArray.get(i).toString(), ServiceDetailProd.class);
            serviceDetailProds.add(rateResultInfo);
        }
        LogUtil.verbose(TAG, "" + jsonObject);
        LogUtil.verbose(TAG, "" + gson.toJson(service));
        Service.newInstance(service);
        // The product screen opens with isTemp and backMain set to true, and this screen finishes
        // so that going back does not return to it.
        Intent intent2 = new Intent(this, ProductMallurlActivityEx.class);
        intent2.putExtra("isTemp", true);
        intent2.putExtra("backMain", true);
        startActivity(intent2);
        finish();
    }

    /**
     * 여러개가 체크되어 있음을 알려준다.
     * 동시에 마지막으로 체크된 SNO를 저장하고 있다.
     *
     * @return 두 개 이상 체크되어 있으면 true
     */
    private boolean hasMultipleChecked() {
        // The number is reset on every call, so it stays empty when nothing is checked. When
        // several items are checked the last one wins: with items 2 and 5 checked it holds item
        // 5's number, and count 2 returns true.
        selectedGroupSno = "";
        boolean result = false;
        int count = 0;
        for (int i = 0; i < tempApplications.size(); i++) {
            if (tempApplications.get(i).isChecked()) {
                selectedGroupSno = tempApplications.get(i).getEdi_grp_sno();
                count++;
            }
        }
        if (count > 1) {
            result = true;
        }
        return result;
    }

    private void updateCountText() {
        // The list size is passed as a string into the count format resource, so it updates after
        // each clear or reload.
        String temp = String.format(getString(R.string.writing_application_count), "" + tempApplications.size());
        ((TextView) findViewById(R.id.tv_num)).setText(temp);
    }
}
