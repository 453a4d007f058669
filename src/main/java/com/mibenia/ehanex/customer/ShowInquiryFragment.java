/*
 * Lists the user's inquiries in pages of ten and opens one on tap. onCreateView asks for the first
 * page with an empty key, and each footer tap asks for the page after the last row's artl_sno.
 * Each answer is appended to the adapter. The footer shows only while the adapter holds fewer rows
 * than the server's totalCount.
 */
package com.mibenia.ehanex.customer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.vo.ContactViewItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * My inquiries (U010601), ten at a time; the footer loads the next ten and a row opens the
 * inquiry with its answers in ShowDetailInquiryActivity.
 */
public class ShowInquiryFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, WebCallback {
    private ListView listView;
    private View footerView;
    private ContactViewAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_inquiry, container, false);
        listView = rootView.findViewById(R.id.lvInquiryList);
        listView.setOnItemClickListener(this);
        // The footer is a load-more button with its own click listener; it stays hidden until an
        // answer says more rows remain.
        footerView = inflater.inflate(R.layout.listitem_footer, null);
        footerView.setOnClickListener(this);
        listView.addFooterView(footerView);
        adapter = new ContactViewAdapter(getActivity());
        listView.setAdapter(adapter);
        footerView.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.search_data));
        progressDialog.setCanceledOnTouchOutside(false);

        requestList("");
        return rootView;
    }

    /** Asks for the ten inquiries after listKey, the last number shown ("" for the first page). */
    private void requestList(String listKey) {
        new WebInterface(getActivity(), RequestBuilder.buildListOrderCountRequest(getActivity(), listKey, "o", 10), this);
    }

    @Override
    public void onClick(View v) {
        // The last row's artl_sno is the key for the next page.
        ContactViewItem last = (ContactViewItem) adapter.getItem(adapter.getCount() - 1);
        requestList(last.getArtl_sno());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactViewItem item = (ContactViewItem) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), ShowDetailInquiryActivity.class);
        // The detail screen finds the inquiry by its artl_sno.
        intent.putExtra("artl_sno", item.getArtl_sno());
        startActivity(intent);
    }

    @Override
    public void onRequestStart() {
        progressDialog.show();
    }

    @Override
    public void onRequestFail() {
        progressDialog.dismiss();
    }

    @Override
    public void onMessage(String response) {
        progressDialog.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            int code = json.getInt("code");
            // Code -5 is checked before showResultError and sends the user to login in a fresh
            // task, clearing this one.
            if (code == -5) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            } else if (!OrderUtil.showResultError(getActivity(), code)) {
                return;
            }
            JSONObject data = json.getJSONObject("data");
            JSONArray list = data.getJSONArray("list");
            ArrayList<ContactViewItem> items = new ArrayList<ContactViewItem>();
            Gson gson = new Gson();
            // Each element is turned back into a string and parsed by Gson into one row.
            for (int i = 0; i < list.length(); i++) {
                items.add(gson.fromJson(list.get(i).toString(), ContactViewItem.class));
            }
            adapter.addItems(items);
            // For example, with totalCount 23 the footer stays visible after 10 and 20 rows and
            // hides at 23.
            footerView.setVisibility(adapter.getCount() < data.getInt("totalCount") ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            Utils.showToastShort(getActivity(), getString(R.string.json_parse_exception));
        }
    }
}
