/*
 * A picker that fetches the user's group numbers from the server in batches and shows them as a
 * single-choice list. The number passed in the "gNum" extra is preselected once it appears. A
 * footer row asks for the batch that follows the last shown number and stays visible while fewer
 * rows than totalCount are loaded. The right title button returns the chosen item's three fields
 * to the caller with RESULT_OK and closes the picker.
 */
package com.mibenia.ehanex.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.vo.GroupNumberItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNumberActivity extends CommunicationBaseActivity implements View.OnClickListener, WebCallback
{
    private ListView listView;
    private LinearLayout footerView;
    private GroupNumberAdapter adapter;

    /**
     * Compared with the adapter's row count after each response to decide whether the footer row
     * is still needed.
     */
    private int totalCount;                     // Total number of group number records
    /**
     * Read from the "gNum" extra; passed to every addItems call so a match in any batch becomes
     * the selection.
     */
    private String groupNumber;

    // utility methods

    private void setFooterVisible(boolean value)
    {
        // The footer view and its divider are toggled together so no stray divider remains when
        // the footer is hidden.
        if (value) {
            footerView.setVisibility(View.VISIBLE);
            listView.setFooterDividersEnabled(true);
        } else {
            footerView.setVisibility(View.GONE);
            listView.setFooterDividersEnabled(false);
        }
    }

    /*
        Load group numbers following the given one; an empty value starts over.
    */
    private void loadGroupNumbers(String gNum)
    {
        // A null or empty value means a fresh start: the footer is hidden and the old rows are
        // cleared, so batches do not pile up on top of an earlier list.
        if (gNum == null || gNum.equals("")) {
            setFooterVisible(false);
            adapter.clear();
        }

        // gNum is null on the first load and the last shown number afterwards; 20 goes into the
        // request built by RequestBuilder.
        String params = RequestBuilder.buildListCountRequest(this, gNum , 20);
        // The reply is processed in handleResponse below.
        initWebInterface(params);
    }

    @Override
    protected void initViews()
    {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.choice_group_number));

        View btnRight = findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);

        CommonFooterDef footerDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footerDef.setButtonOn(R.id.ivCustomerCenter);

        listView = (ListView) findViewById(R.id.lvGroupNumberList);

        footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_footer, null);
        footerView.setOnClickListener(this);

        adapter = new GroupNumberAdapter(this);

        // The footer is added before the adapter is set, which older ListView versions require.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        setFooterVisible(false);
        // Would throw if the activity were started without extras;
        // CustomerCenterActivity.searchGroup always puts "gNum".
        groupNumber = getIntent().getExtras().getString("gNum");
        prepareProgressDialog(getString(R.string.searching_req_num));
        // null takes the fresh-start branch of loadGroupNumbers.
        loadGroupNumbers(null);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btnRight:
                // Until rows have arrived there is nothing to return, so the user gets a toast and
                // the picker stays open.
                if (adapter.getCount() != 0) {
                    // selectedPosition starts at 0, so the first row is returned if the user never
                    // taps a radio button and no row matched gNum.
                    int index = adapter.getSelectedPosition();
                    GroupNumberItem item = (GroupNumberItem) adapter.getItem(index);

                    Intent intent = new Intent();
                    intent.putExtra("edi_grp_sno", item.getEdi_grp_sno());
                    intent.putExtra("bound_gubun", item.getBound_gubun());
                    intent.putExtra("req_status_cd", item.getReq_status_cd());

                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Utils.showToastShort(this, getString(R.string.loding_exception));
                }
                break;
            case R.id.llFooter:
                // browse the next set of group number records
                int index = adapter.getCount() - 1;
                String lastGNum = ((GroupNumberItem) adapter.getItem(index)).getEdi_grp_sno();
                loadGroupNumbers(lastGNum);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleResponse(
            String type,
            int code,
            String msg,
            String error,
            JSONObject data
    ) throws JSONException {
        super.handleResponse(
            type,
            code,
            msg,
            error,
            data
        );

        // Processing continues only when OrderUtil.showResultError returns true.
        if (!OrderUtil.showResultError(this, code)) {
            return;
        }

        totalCount = data.getInt("totalCount");

        JSONArray jsonList = data.getJSONArray("list");
        ArrayList<GroupNumberItem> list = new ArrayList<GroupNumberItem>();
        Gson gson = new Gson();

        // Each JSON element is turned back into text and mapped onto GroupNumberItem by Gson.
        for (int i = 0; i < jsonList.length(); i++)
            list.add(gson.fromJson(jsonList.get(i).toString(), GroupNumberItem.class));

        // An empty batch closes the picker without setResult, so the caller gets RESULT_CANCELED.
        // This also happens when a later footer-driven batch comes back empty.
        if (list.size() > 0) {
            adapter.addItems(list, groupNumber);
        } else {
            Utils.showToastShort(this, getString(R.string.empty_req_num));
            finish();
        }

        // Example: with totalCount 45, 20 and then 40 loaded rows keep the footer visible; after a
        // third batch brings the count to 45, it is hidden.
        setFooterVisible(adapter.getCount() < totalCount);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_mypage_group_number;
    }

}
