/*
 * Reads a scraping configuration stored as JSON in preferences, turns each entry into a
 * QueryProdSet, and picks the entry that matches a page URL. The fetch methods then build
 * JavaScript from that set's CSS selectors and run it in the WebView as javascript: URLs. Each
 * script hands a JSON string, or 'err' on any script error, to a method on the window.Android
 * object. fetchTrackCarrier runs one script per carrier selector and then calls fetchTrackNo,
 * which runs one script per tracking-number selector. The context and webView given at
 * construction are shared by every call.
 */
package com.mibenia.ehanex.amazon;

import android.content.Context;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.PrefManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonQueryManager {

    private Context context;
    private WebView webView;
    public interface Callback {}

    public AmazonQueryManager (Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Reads each element as a string. An element that fails is logged and skipped, so the result
     * can be shorter than the input.
     */
    private ArrayList<String> parseStringArray(JSONArray raw) {
        ArrayList<String> temp = new ArrayList<>();

        for (int i=0; i<raw.length(); i++) {
            try {
                temp.add(raw.getString(i));
            } catch (JSONException e) {

                LogUtil.error("AmazonQueryManager", "#amazon# " + e.getMessage());
            }
        }

        return temp;
    }

    /**
     * Gson cannot read an org.json object directly, so the object goes through its string form and
     * is mapped onto QueryProd by field name.
     */
    private QueryProd parseQueryProd(JSONObject raw) {

        return (new Gson()).fromJson(raw.toString(), QueryProd.class);
    }

    /**
     * Uses one Gson instance for the whole array. As in parseStringArray, an element that is not a
     * readable object is logged and dropped, not stored as null.
     */
    private ArrayList<QueryProd> parseQueryProdList(JSONArray raw) {
        Gson g = new Gson();

        ArrayList<QueryProd> temp = new ArrayList<>();

        for (int i=0; i<raw.length(); i++) {
            try {
                temp.add(g.fromJson(raw.getJSONObject(i).toString(), QueryProd.class));
            } catch (JSONException e) {
                LogUtil.error("AmazonQueryManager", "#amazon# " + e.getMessage());
            }

        }

        return temp;
    }

    // Returns the last configured query set whose url contains the given url
    public QueryProdSet findSetByUrl(String url) {
        Query query = null;
        ArrayList<QueryProdSet> arrQueryProdSet = new ArrayList<>();

        // The stored string must be a JSON object with a "list" array, and every item needs every
        // key read below.
        String testQuery = PrefManager.getInstance().getAmazonQuery(context);
        try {
            Gson g = new Gson();
            query = g.fromJson(testQuery, Query.class);

            // The same string is parsed a second time with org.json so the list can be walked by
            // hand with explicit key names.
            JSONObject getList = new JSONObject(testQuery);
            JSONArray jsonArray = getList.getJSONArray("list");

            // Each getX call throws if its key is missing, which jumps to the catch and ends the
            // loop. Items added before that stay in the list, so a bad entry at index 2 still
            // leaves entries 0 and 1 usable.
            for (int i=0; i<jsonArray.length(); i++) {
                QueryProdSet queryProdSet = new QueryProdSet();
                JSONObject item = jsonArray.getJSONObject(i);

                queryProdSet.setName(item.getString("name"));
                queryProdSet.setUrl(item.getString("url"));
                queryProdSet.setOrder_detail_path(parseStringArray(item.getJSONArray("order_detail_path")));
                queryProdSet.setTrack_path(parseStringArray(item.getJSONArray("track_path")));
                queryProdSet.setOrder_count(parseQueryProd(item.getJSONObject("order_count")));
                queryProdSet.setProd_name(parseQueryProd(item.getJSONObject("prod_name")));
                queryProdSet.setProd_quantity(parseQueryProd(item.getJSONObject("prod_quantity")));
                queryProdSet.setProd_price(parseQueryProd(item.getJSONObject("prod_price")));
                queryProdSet.setProd_order_no(parseQueryProd(item.getJSONObject("prod_order_no")));
                queryProdSet.setProd_shipping(parseQueryProd(item.getJSONObject("prod_shipping")));
                queryProdSet.setProd_tax(parseQueryProd(item.getJSONObject("prod_tax")));
                queryProdSet.setProd_pay(parseQueryProd(item.getJSONObject("prod_pay")));
                queryProdSet.setProd_image(parseQueryProd(item.getJSONObject("prod_image")));
                queryProdSet.setTrack_carrier(parseQueryProdList(item.getJSONArray("track_carrier")));
                queryProdSet.setTrack_no(parseQueryProdList(item.getJSONArray("track_no")));

                arrQueryProdSet.add(queryProdSet);
            }

            query.setArrQueryProdSet(arrQueryProdSet);

        } catch (Exception e) {
            // Any failure, including an unparsable or absent preference, is only logged, and the
            // search below runs on whatever was collected.
            LogUtil.error("AmazonQueryManager", e.getMessage());
        }

        // Stays null when the list is empty or nothing matches.
        QueryProdSet findSet = null;
        String prefix;
        for (int i=0; i<arrQueryProdSet.size(); i++) {
            QueryProdSet qps = arrQueryProdSet.get(i);
            prefix = qps.getUrl();
            if (prefix.contains(url)) {
                findSet = qps;
            }
        }

        return findSet;
    }

    public void setCallback(Callback callback) {}

    /**
     * order_count is the number of elements that match the order_count selector. For product i,
     * each field reads the element at i times its multiplication, so a multiplication of 2 with 3
     * orders reads indices 0, 2 and 4. getContents returns '' when that index is out of range.
     * prod_order_no is read at its fixed index without that check, so a missing element makes the
     * whole script return 'err'.
     */
    public void fetchOrder(QueryProdSet queryProdSet) {
        try {
            webView.loadUrl("javascript:window.Android.getOrder((function() {"
                    + "try {"
                    + "var result = {};"
                    + "var order_count = window.document.querySelectorAll('" + queryProdSet.getOrder_count().getSelector() + "').length;"
                    + "var getContents = function (selector, index, type) {"
                    + "    var queryArr = window.document.querySelectorAll(selector);"
                    + "    if (queryArr && queryArr.length > index) {"
                    + "      if (type === 'IMG') {"
                    + "        return queryArr[index].getAttribute('src');"
                    + "      } else if(type === 'LINK') {"
                    + "        return queryArr[index].getAttribute('href');"
                    + "      } else {"
                    + "        return queryArr[index].textContent;"
                    + "      }"
                    + "    } else { return ''; }"
                    + "    return '';"
                    + "  };"

                    + "result['prod_order_no'] = window.document.querySelectorAll('" + queryProdSet.getProd_order_no().getSelector() + "')[" + queryProdSet.getProd_order_no().getIndex() + "].textContent;"
                    + "result['prod'] = [];"
                    + "for (var i=0; i<order_count; i++) {"
                    + "var prod = {};"
                    + "prod['name'] = getContents('" + queryProdSet.getProd_name().getSelector() + "',i*" + queryProdSet.getProd_name().getMultiplication() + ",'TXT');"
                    + "prod['quantity'] = getContents('" + queryProdSet.getProd_quantity().getSelector() + "',i*" + queryProdSet.getProd_quantity().getMultiplication() + ",'TXT');"
                    + "prod['price'] = getContents('" + queryProdSet.getProd_price().getSelector() + "',i*" + queryProdSet.getProd_price().getMultiplication() + ",'TXT');"
                    + "prod['image'] = getContents('" + queryProdSet.getProd_image().getSelector() + "',i*" + queryProdSet.getProd_image().getMultiplication() + ",'IMG');"

                    + "result.prod.push(prod);"

                    + "}"

                    + "return JSON.stringify(result);"
                    + "} catch(err) {"
                    + "return 'err';"
                    + "}"

                    + "})());");
        } catch (Exception e) {
            // Catches Java-side failures while building the script, such as a QueryProd in the set
            // that is null.
            LogUtil.error("AmazonQueryManager", "#amazon error " + e.getMessage());
        }
    }

    /**
     * Each selector produces its own independent script and bridge call, so a set with 3 carrier
     * selectors triggers 3 getTrackingCarr results. If the list is null, size() throws, the catch
     * logs the error, and fetchTrackNo is skipped.
     */
    public void fetchTrackCarrier(QueryProdSet queryProdSet) {

        ArrayList<QueryProd> arr_track_carrier = queryProdSet.getTrack_carrier();
        try {

            for (int i=0; i<arr_track_carrier.size(); i++) {
                webView.loadUrl("javascript:window.Android.getTrackingCarr((function() {"
                        + "try {"
                        + "var result = {};"

                        + "result['track_carrier'] = window.document.querySelectorAll('" + arr_track_carrier.get(i).getSelector() + "')[" + arr_track_carrier.get(i).getIndex() + "].textContent;"

                        + "return JSON.stringify(result);"
                        + "} catch(err) {"
                        + "return 'err';"
                        + "}"

                        + "})());");
            }

            // Runs only after every carrier script has been queued, so calling fetchTrackCarrier
            // alone covers both carriers and tracking numbers.
            fetchTrackNo(queryProdSet);

        } catch (Exception e) {
            LogUtil.error("AmazonQueryManager", "#amazon error");
        }
    }
    /**
     * Sends one getTrackingNo script per selector. Each script reads the element at that
     * selector's configured index and returns 'err' if the element is absent.
     */
    private void fetchTrackNo(QueryProdSet queryProdSet) {

        ArrayList<QueryProd> arr_track_no = queryProdSet.getTrack_no();

        try {

            for (int i=0; i<arr_track_no.size(); i++) {
                webView.loadUrl("javascript:window.Android.getTrackingNo((function() {"
                        + "try {"
                        + "var result = {};"

                        + "result['track_no'] = window.document.querySelectorAll('" + arr_track_no.get(i).getSelector() + "')[" + arr_track_no.get(i).getIndex() + "].textContent;"

                        + "return JSON.stringify(result);"
                        + "} catch(err) {"
                        + "return 'err';"
                        + "}"

                        + "})());");
            }
        } catch (Exception e) {
            LogUtil.error("AmazonQueryManager", "#amazon error");
        }
    }

}
