/*
 * Entry screen of the delivery request flow, offering a new application or an import of saved
 * ones, both built on the shared Service object. A new application replaces that object and opens
 * NoticeActivity. An import marks the current object as continued and sends a member request.
 * handleResponse turns the U010103 reply into TempApplication items and passes them to
 * ApplicationLoadingActivity. A failed request leads to a today-date request, and onMessage
 * unpacks the common reply envelope before handing it to handleResponse.
 */
package com.mibenia.ehanex.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.NetworkManager;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.TempApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainServiceActivity extends CommunicationBaseActivity implements CommonFooterDef.OnMenuClickListener {
    private static final String TAG = MainServiceActivity.class.getName();

    private Service service;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show it.
     */
    private long lastBackPressTime = 0;
    /**
     * Kept across replies and cleared before each U010103 result is loaded, so entries do not pile
     * up.
     */
    private ArrayList<TempApplication> tempApplications = new ArrayList<>();

    // Requests the server data for today's date.
    private void requestTodayDate() {
        // The date goes out as an eight-digit yyyyMMdd string.
        String dateTime = Utils.formatDate("yyyyMMdd");

        initWebInterface(RequestBuilder.buildTodayDateRequest(this, dateTime));
    }

    // Requests the member's saved applications.
    private void requestMember() {
        initWebInterface(RequestBuilder.buildMemberRequest(this, PrefManager.getInstance().getUserId(this)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mainservice;
    }

    @Override
    protected void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.deli_service_request);

        // With no network only a toast appears; the buttons get no listeners and no progress
        // dialog is prepared.
        if (!NetworkManager.getInstance().isNetworkConnected(this)) {
            Utils.showToastShort(this, getString(R.string.error_network));
        } else {
            CommonFooterDef def = (CommonFooterDef) findViewById(R.id.common_footer_def);
            def.setButtonOn(R.id.ivServiceApplication);
            def.setInputLocked(true);
            service = Service.getInstance();

            findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field now points to the fresh object, so a later import press works on
                    // it.
                    service = Service.newInstance();
                    service.setOrd_type_cd("B");
                    Intent at = new Intent(MainServiceActivity.this, NoticeActivity.class);
                    startActivity(at);
                }
            });
            findViewById(R.id.btn_import).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Import keeps the current Service object and only marks it as continued
                    // before asking for the saved list.
                    service.setOrd_type_cd("B");
                    service.setContinue_application(true);
                    requestMember();
                }
            });
            findViewById(R.id.btnRight).setVisibility(View.GONE);
            prepareProgressDialog(getString(R.string.loading_page));
        }
    }

    @Override
    public void onRequestFail() {
        // The dialog and any pending multipart upload are cleared first; in this class
        // requestTodayDate is only called from here.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (multipart != null) {
            multipart.cancel();
        }
        requestTodayDate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // A press at 10000 ms sets the mark and shows the toast, one at 11500 finishes the screen,
        // and one at 12500 would show the toast again and move the mark.
        if (now > lastBackPressTime + 2000) {
            lastBackPressTime = now;
            Utils.showToastShort(this, getString(R.string.back_close));
        } else if (now <= lastBackPressTime + 2000) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(String message) {
        try {
            JSONObject object = new JSONObject(message);
            String type = object.getString("type");
            String msg = object.getString("msg");
            String error = "";
            if (!object.isNull("error")) {
                error = object.getString("error");
            }
            int code = object.getInt("code");

            JSONObject jData = object.getJSONObject("data");
            handleResponse(type, code, msg, error, jData);
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }
    }

    @Override
    public void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);
            // Codes accepted by isZeroValue count as success; any other code shows the server's
            // error text.
            if (OrderUtil.isZeroValue(code)) {
                // A U010311 success needs no action here.
                if (type.equals("U010311")) {

                } else if (type.equals("U010103")) {
                    LogUtil.verbose(TAG, data+"");
                    tempApplications.clear();

                    Gson gson = new Gson();
                    // The branch below is decided by listCount, parsed from a string, not by the
                    // length of the list array.
                    int count = Integer.parseInt(data.getString("listCount"));
                    JSONArray jArray = data.getJSONArray("list");
                    for(int i=0; i<jArray.length(); i++) {
                        // Gson maps each element's JSON text onto TempApplication fields.
                        TempApplication tApplication = gson.fromJson(jArray.get(i).toString(), TempApplication.class);
                        tempApplications.add(tApplication);
                    }

                    if(count == 0) {
                        Utils.showToastShort(this, getString(R.string.empty_application));
                    } else {
                        Intent intent = new Intent(MainServiceActivity.this, ApplicationLoadingActivity.class);
                        intent.putParcelableArrayListExtra("tempApplications", tempApplications);
                        // The list travels as a parcelable extra; onActivityResult only passes
                        // results to the superclass, so request code 1001 gets no handling here.
                        startActivityForResult(intent, 1001);
                    }
                }
            } else {
                if (type.equals("U010103")) {
                    tempApplications.clear();
                }
                Utils.showToastShort(this, error);
            }
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
            progressDialog.dismiss();
        } finally {
            // The isShowing guard matters because the catch branch may already have dismissed the
            // dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onMenuClick() {
        // The footer menu calls finishAll instead of finishing only this screen.
        finishAll();
    }
}
