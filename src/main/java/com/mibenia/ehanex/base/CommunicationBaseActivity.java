/*
 * Base for screens that talk to the server through WebInterface or WebMultipart and receive
 * results as a WebCallback. onCreate prepares a cancellable progress dialog and reads the stored
 * user id before BaseActivity runs initViews. onRequestStart shows the dialog, and onMessage
 * parses each JSON reply into type, code, msg, error and data, passes them to handleResponse and
 * always hides the dialog. Cancelling the dialog cancels whichever request objects exist.
 * Subclasses override handleResponse for their own replies, lock a detail screen with
 * applyItemState, or send a service with its images through submitService.
 */
package com.mibenia.ehanex.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.functional.WebMultipart;
import com.mibenia.ehanex.functional.WebMultipartMultiFiles;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;
import com.mibenia.ehanex.vo.UsageDetail;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webInterface나 webMultipart를 사용하는 액티비티의 공통 처리(진행 다이얼로그, 응답 파싱)
 */
public abstract class CommunicationBaseActivity extends BaseActivity implements WebCallback {
    protected WebInterface webInterface;
    protected WebMultipart multipart;
    protected ProgressDialog progressDialog;
    protected String userToken;
    protected ServiceDetailProd serviceDetail;
    protected UsageDetail usageDetail;
    protected int itemIndex;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageButton backButton;

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void createProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.save_data));
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * A field initializer, so it already exists when onCreate runs createProgressDialog and
     * attaches it. Touches outside do not cancel the dialog, so Back is what cancels it and stops
     * both pending requests.
     */
    protected DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (multipart != null) {
                multipart.cancel();
            }
            if (webInterface != null) {
                webInterface.cancel();
            }
            dismissProgress();
        }
    };

    protected void applyItemState(int position) {
        // When OrderUtil says the item at position may not be changed, the right button is hidden
        // but keeps its space, and every view under llItems is disabled.
        if (!OrderUtil.canModifyDetail(this, usageDetail, position)) {
            findViewById(R.id.btnRight).setVisibility(View.INVISIBLE);
            disableViewTree((LinearLayout) findViewById(R.id.llItems));
        }
    }

    protected void initMultipart(String url, String filePath, byte[] imgInputStream) {
        multipart = new WebMultipart(this, url, filePath, imgInputStream, this);
    }

    protected void initWebInterface(String url) {
        webInterface = new WebInterface(this, url, this);
    }

    protected void setProgressMessage(String msg) {
        if (progressDialog != null)
            progressDialog.setMessage(msg);
    }

    /**
     * Callback pair from WebCallback: onRequestFail hides the progress dialog and onRequestStart
     * shows it.
     */
    @Override
    public void onRequestFail() {
        dismissProgress();
    }

    @Override
    public void onRequestStart() {
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both run before super.onCreate because BaseActivity.onCreate calls initViews, where
        // subclasses may already start requests or read userToken.
        createProgressDialog();
        userToken = PrefManager.getInstance().getUserId(this);
        super.onCreate(savedInstanceState);
    }

    protected void prepareProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onMessage(String rcv) {
        try {
            JSONObject body = new JSONObject(rcv);
            String type = body.getString("type");
            String msg = body.getString("msg");
            // A JSON null or missing error becomes the empty string; a missing type, msg, code or
            // data throws and ends in the catch.
            String error = body.isNull("error") ? "" : body.getString("error");
            int code = body.getInt("code");
            JSONObject data = body.getJSONObject("data");

            handleResponse(type, code, msg, error, data);

        } catch (JSONException e1) {
            Log.e("Common", "onPostReceive JSONException: " + e1.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        } finally {
            // Runs after handleResponse and after a parse failure alike, so the dialog does not
            // stay up once a reply arrives.
            dismissProgress();
        }
    }

    /**
     * Casts the root to ViewGroup and disables its descendants depth-first, each non-empty group's
     * children before the group itself; the root stays enabled. For a root holding a row with two
     * buttons, the two buttons are disabled, then the row.
     */
    private void disableViewTree(View view) {
        if (view != null) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                    disableViewTree(child);
                }
                child.setEnabled(false);
            }
        }
    }

    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) throws JSONException {
        // Code -5 sends the user to the login screen in a new task and closes this one; every
        // other code is left to subclass overrides, which lose this check unless they call super.
        if (code == -5) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    protected void submitService(Service objService) {
        setProgressMessage(getString(R.string.save_data));

        String jsonData = RequestBuilder.buildServiceRequest(this, objService);

        ArrayList<String> filePathList = new ArrayList<String>();
        ArrayList<byte[]> srvImgInputStreamList = new ArrayList<>();

        ArrayList<ServiceDetailProd> list = objService.getArrProd();
        // Image names and streams go into two lists at the same index for each product. The first
        // product with an empty English name stops the submission with a toast before any request
        // is made.
        for (int i = 0; i < list.size(); i++) {
            ServiceDetailProd detailItem = list.get(i);
            filePathList.add(detailItem.getImgFileName());
            srvImgInputStreamList.add(detailItem.getImgStream());

            if (TextUtils.isEmpty(detailItem.getJehuProdNmEng())) {
                Utils.showToastShort(this, getString(R.string.input_name));
                return;
            }
        }
        // The instance is not kept; this activity is passed as the callback for the reply.
        new WebMultipartMultiFiles(this, jsonData, filePathList, srvImgInputStreamList, this);
    }
}
