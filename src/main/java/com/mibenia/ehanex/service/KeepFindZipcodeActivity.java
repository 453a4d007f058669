/*
 * Fills two spinners with city and borough entries fetched from the server. initViews sends the
 * city request at once, and choosing a city sends a borough request for that city's code. Both
 * replies go through onMessage, which appends each entry's code and name to parallel lists. It
 * picks the city or borough lists from the searchType field set by the latest request.
 * handleResponse then binds the matching spinner to its name list, while the two buttons only set
 * the streetSearch flag that picks the request type code.
 */
package com.mibenia.ehanex.service;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** This class is obsolete. */
@Deprecated
public class KeepFindZipcodeActivity extends CommunicationBaseActivity implements View.OnClickListener {
    /**
     * Filled in step with cityNames, so index i of each list describes the same entry; the city
     * spinner's position is used as that index.
     */
    private ArrayList<String> cityCodes;
    private ArrayList<String> cityNames;
    private ArrayList<String> boroughCodes;
    private ArrayList<String> boroughNames;
    private Spinner citySpinner;
    private Spinner boroughSpinner;
    private ArrayAdapter<String> cityAdapter;
    private ArrayAdapter<String> boroughAdapter;
    /**
     * Type code of the most recent request; onMessage and handleResponse read it to tell cities
     * from boroughs, so it must still match the request that produced the message.
     */
    private String searchType;
    private boolean streetSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_zipcode;
    }

    @Override
    protected void initViews() {
        ((Button) findViewById(R.id.btnLotNumber)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnStreet)).setOnClickListener(this);
        citySpinner = (Spinner) findViewById(R.id.spnCity);
        boroughSpinner = (Spinner) findViewById(R.id.spnBorough);

        // No button has been pressed yet, so streetSearch still holds its default false and the
        // city request uses the non-street type code.
        requestCities();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLotNumber:
                // Only the flag changes and nothing is re-requested; the choice affects the next
                // city or borough request.
                streetSearch = false;
                break;

            case R.id.btnStreet:
                streetSearch = true;
                break;
        }
    }

    @Override
    public void onRequestFail() {

    }

    // Requests the city list.
    private void requestCities() {
        // New lists are made per request, so a reply never appends to entries from an earlier one.
        cityCodes = new ArrayList<>();
        cityNames = new ArrayList<>();

        prepareProgressDialog(getString(R.string.search_data));

        if (streetSearch) searchType = "61";
        else searchType = "611";

        initWebInterface(RequestBuilder.buildAddressRequest(this, searchType , "", "", ""));
    }

    private void loadBoroughs(String cityCode) {
        // Boroughs of a previously chosen city are discarded here, before the new list arrives.
        boroughCodes = new ArrayList<>();
        boroughNames = new ArrayList<>();

        prepareProgressDialog(getString(R.string.search_data));

        if (streetSearch) searchType = "62";
        else searchType = "621";

        initWebInterface(RequestBuilder.buildAddressRequest(this, searchType , cityCode, "", ""));
    }

    @Override
    public void onMessage(String message) {
        try {
            JSONObject object = new JSONObject(message);
            JSONObject jData = object.getJSONObject("data");
            JSONArray jArray = jData.getJSONArray("list");

            // Entries are appended before the envelope fields are read, so a message lacking type,
            // msg or code still fills the lists but then throws and skips handleResponse, leaving
            // the spinner unbound.
            for (int i=0; i<jArray.length(); i++) {
                LogUtil.verbose("FindZipcodeActivity", "ADDR CODE : " + jArray.getJSONObject(i).getString("addrCode"));
                LogUtil.verbose("FindZipcodeActivity", "ADDR NAME : " + jArray.getJSONObject(i).getString("addrName"));

                if (searchType.equals("61") || searchType.equals("611")) {
                    cityCodes.add(jArray.getJSONObject(i).getString("addrCode"));
                    cityNames.add(jArray.getJSONObject(i).getString("addrName"));
                }
                else if (searchType.equals("62") || searchType.equals("621")) {
                    boroughCodes.add(jArray.getJSONObject(i).getString("addrCode"));
                    boroughNames.add(jArray.getJSONObject(i).getString("addrName"));
                }
            }

            String type = object.getString("type");
            String msg = object.getString("msg");
            String error = "";
            // A missing or JSON-null error field leaves error as the empty string.
            if (!object.isNull("error")) {
                error = object.getString("error");
            }
            int code = object.getInt("code");

            handleResponse(type, code, msg, error, jData);
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        } finally {
            // Dismissal sits in finally so the progress dialog closes after both success and parse
            // failure.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);

            // When showResultError returns false the spinners are left as they were.
            if (!OrderUtil.showResultError(this, code)) {
                return;
            }

            if (searchType.equals("61") || searchType.equals("611")) {
                // A new adapter and listener are installed on every city reply; the adapter wraps
                // cityNames itself.
                cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cityNames);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                citySpinner.setAdapter(cityAdapter);
                citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (cityCodes != null) {
                            // Names and codes share indices, so position 2 sends cityCodes.get(2)
                            // as the borough request's city code.
                            loadBoroughs(cityCodes.get(position));
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
            else if (searchType.equals("62") || searchType.equals("621")) {
                boroughAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, boroughNames);
                boroughAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                boroughSpinner.setAdapter(boroughAdapter);
                boroughSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing a borough only logs its code; the size check keeps position
                        // inside the current list.
                        if (boroughCodes != null && position < boroughCodes.size()) {
                            LogUtil.verbose("FindZipcodeActivity", "BOROUGH CODE : " + boroughCodes.get(position));
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
        } catch (JSONException e) {
            LogUtil.error("Common", e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }
    }
}
