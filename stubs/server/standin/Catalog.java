package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lists the order form and the order editors choose from, out of data.json's catalog:
 * U010302 the product categories open for the order's center, inspection and vehicle, U010313
 * the items of a category, U010303 the carriers of a country (keyWord, "" for the US), U010312 the
 * malls of a center, U000007 the codes of a code group (gubunCode), U010308 the receivers'
 * countries; and U010307 the member's own details, for "I am the receiver".
 */
final class Catalog {
    private Catalog() {
    }

    static void register(AppApi app) {
        app.on("U010302", Catalog::categories);
        app.on("U010313", request -> list(request, "items", request.data.getString("prod_category")));
        app.on("U010303", request -> list(request, "carriers", request.data.getString("keyWord")));
        app.on("U010312", request -> list(request, "malls", request.data.getString("bound_gubun")));
        app.on("U000007", request -> list(request, "codes", request.data.getString("gubunCode")));
        app.on("U010308", request -> list(request, "countries", null));
        app.on("U010307", Catalog::myself);
    }

    private static JSONObject catalog(AppApi.Request request) throws JSONException {
        return request.store.data.getJSONObject("catalog");
    }

    /** The named list of the catalog, or its part under key; a key it doesn't know has an empty list. */
    private static AppApi.Answer list(AppApi.Request request, String name, String key) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        JSONArray list = key == null ? catalog(request).getJSONArray(name) : catalog(request).getJSONObject(name).optJSONArray(key);
        return AppApi.Answer.ok(new JSONObject().put("list", list == null ? new JSONArray() : list));
    }

    /**
     * The categories, each with its limits; one shipped at a fixed fee ("fixed_fee") is so only
     * without inspection, which the app reads as its status Y.
     */
    private static AppApi.Answer categories(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        boolean inspection = "Y".equals(request.data.optString("inspection_option"));
        JSONArray categories = catalog(request).getJSONArray("categories");
        JSONArray list = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = new JSONObject(categories.getJSONObject(i).toString());
            category.put("status", !inspection && category.optBoolean("fixed_fee") ? "Y" : "N");
            category.remove("fixed_fee");
            list.put(category);
        }
        return AppApi.Answer.ok(new JSONObject().put("list", list));
    }

    private static AppApi.Answer myself(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        JSONObject data = new JSONObject();
        for (String key : new String[]{"mem_nm", "mem_nm_eng", "cphone1", "cphone2", "cphone3", "addr1", "addr2",
                "zipcode1", "zipcode2"}) {
            data.put(key, member.getString(key));
        }
        return AppApi.Answer.ok(data);
    }
}
