/*
 * Lists notices a page at a time. onCreateView builds the list with a hidden "more" footer and a
 * progress dialog, then requests the first page with "0". Each request is a new WebInterface with
 * this fragment as its WebCallback: onRequestStart shows the dialog, and onMessage unwraps the
 * reply envelope and hands its data to handleResult. handleResult appends the items and shows the
 * footer while fewer than totalCount are loaded. Tapping the footer asks for the page after the
 * last loaded article's number, and tapping a row opens NoticeDetailActivity with that article's
 * number and flags.
 */
package com.mibenia.ehanex.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.vo.NoticeListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공지사항
 *
 */
public class NoticeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, WebCallback {
    private View rootView;

    private ListView listView;
    private LinearLayout footerView;

    /** 공지사항 리스트 Adapter */
    private NoticeListAdapter adapter;

    /** context */
    private Context context;

    /** 전체 갯수 */
    private int totalCount;

    /** 서버통신 클래스 */
    private WebInterface webInterface;

    /** 진행바 */
    private ProgressDialog progressDialog;

    /**
     * 서버에 게시물리스트를 요청한다.
     *
     * @param artlSno 기준 게시물 번호 (비어 있으면 리스트를 비운다)
     */
    private void requestList(String artlSno) {
        // A null or empty cursor means a fresh start, so the footer is hidden and loaded rows are
        // dropped. The first load passes "0", which skips this reset because the adapter is still
        // empty then.
        if (artlSno == null || artlSno.equals("")) {
            setFooterVisible(false);
            adapter.clearItems();
        }

        // The field is overwritten each time, so cancelListener can only cancel the most recent
        // request. Each request passes the cursor, "o" and 10 to the list request builder.
        webInterface = new WebInterface(context, RequestBuilder.buildArticleListRequest(getContext(), artlSno, "o", 10), this);
    }

    /**
     * 프로그레스바 취소처리
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            if (webInterface != null) webInterface.cancel();

            progressDialog.dismiss();
        }
    };

    /**
     * Property &lt;code&gt;footerVisible&lt;/code&gt;를 설정한다.
     *
     * @param footerVisible &lt;code&gt;footerVisible&lt;/code&gt;를 갱신
     */
    private void setFooterVisible(boolean footerVisible) {
        // Footer dividers follow the footer's visibility, so a hidden footer leaves no stray
        // divider under the last row.
        if (footerVisible == true) {
            footerView.setVisibility(View.VISIBLE);

            listView.setFooterDividersEnabled(true);
        } else {
            footerView.setVisibility(View.GONE);

            listView.setFooterDividersEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity is cached and used for the adapter, the dialog, the toasts and the
        // intents.
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_notice, container, false);

        listView = (ListView) rootView.findViewById(R.id.lvNoticeList);
        listView.setOnItemClickListener(NoticeFragment.this);

        // On older Android versions, addFooterView must be called before setAdapter, which is why
        // the footer is added first below.
        footerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.listitem_footer, null);
        footerView.setOnClickListener(NoticeFragment.this);

        adapter = new NoticeListAdapter(context);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // The footer stays hidden until a reply shows that more articles exist than are loaded.
        setFooterVisible(false);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.search_data));
        progressDialog.setOnCancelListener(cancelListener);
        // Touching outside the dialog does not close it, but Back still cancels it and runs
        // cancelListener.
        progressDialog.setCanceledOnTouchOutside(false);

        // 조회 데이타 요청
        requestList("0");

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llFooter:
                // The last loaded article's number serves as the cursor, and the server returns
                // the articles that follow it.
                NoticeListItem item = (NoticeListItem) adapter.getItem(adapter.getCount() - 1);
                requestList(item.getArtl_sno());

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        NoticeListItem item = (NoticeListItem) this.adapter.getItem(position);
        String artl_sno = item.getArtl_sno();

        Intent intent = new Intent(context, NoticeDetailActivity.class);
        // If a NoticeDetailActivity is already in the task, it is brought forward and the
        // activities above it are removed instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("artl_sno", artl_sno);
        intent.putExtra("essen_yn", item.getEssen_yn());
        intent.putExtra("newflag", item.getNewflag());

        startActivity(intent);
    }

    /*
     * 서버 요청 종료
     */
    @Override
    public void onRequestFail() {
        // On failure the dialog closes and the list keeps whatever it already showed.
        progressDialog.dismiss();
    }

    /*
     * 서버 요청 시작
     */
    @Override
    public void onRequestStart() {
        progressDialog.show();
    }

    /*
     * 서버로 부터 응답 받은 데이타 처리
     */
    @Override
    public void onMessage(String response) {
        final String FUNC_NAME = "onPostReceive";

        try {
            JSONObject jsonCommon = new JSONObject(response);
            // getJSONObject throws when "data" is missing or is not an object. Such replies end in
            // the catch with the parse-error toast and never reach handleResult.
            JSONObject jsonData = jsonCommon.getJSONObject("data");

            handleResult(jsonCommon.getString("type"), jsonCommon.getInt("code"), jsonData);
        } catch (JSONException e) {
            Log.e("Common", FUNC_NAME + " JSONException: " + e.getMessage());
            Utils.showToastShort(context, getString(R.string.json_parse_exception));
        } finally {
            // The finally block closes the dialog after both success and parse failure.
            progressDialog.dismiss();
        }
    }

    /**
     * 공지사항 조회 결과 처리
     *
     * @param resultData 응답받은 data 객체
     * @throws JSONException JSON Parsing Exception
     */
    private void handleResult(String type, int resultCode, JSONObject resultData) throws JSONException {
        // Code -5 sends the user to login in a fresh task, which clears the whole back stack.
        if (resultCode == -5) {      //Session Expired
            Intent i = new Intent(context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

            return;
        } else if (!OrderUtil.showResultError(context, resultCode)) {
            return;
        }

        // A missing "totalCount" or "list" throws here, and onMessage's catch reports it.
        totalCount = resultData.getInt("totalCount");
        JSONArray jsonArticles = resultData.getJSONArray("list");

        ArrayList<NoticeListItem> items = new ArrayList<NoticeListItem>();
        com.google.gson.Gson gson = new com.google.gson.Gson();

        /** 파싱한 데이타 저장 */
        for (int i = 0; i < jsonArticles.length(); i++) {
            // Each array element is turned back into a JSON string and mapped by Gson onto
            // NoticeListItem's fields by name.
            NoticeListItem item = gson.fromJson(jsonArticles.get(i).toString(), NoticeListItem.class);
            items.add(item);
        }

        if (items.size() > 0) adapter.addItems(items);
        // Example: with totalCount 25 and replies of 10 items, the count goes 10, then 20, then
        // 25. The footer shows after the first two replies and is hidden after the third.
        setFooterVisible((adapter.getCount() < totalCount));
    }
}
