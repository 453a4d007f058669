package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * Returns of an application's items (data.json's returns: the return ways and the fee rates):
 * U070107 the return ways, U070104 a return of items of the member's application (the label
 * image, file0, kept in return_labels), U070105 a change of a return's way and notes, U070109
 * a return withdrawn (its items, or all). A return is an entry of orders with a ret_grp_sno
 * (Orders answers it with U070103 and lists it with U070108). Its fee is the base fee plus the
 * item fee for each piece returned; it is due at once (00032), with its payment's number and the
 * ways to pay it (returns.pay_method), and can be changed or withdrawn until it is paid.
 */
final class Returns {
    private Returns() {
    }

    static void register(AppApi app) {
        app.on("U070107", Returns::ways);
        app.on("U070104", Returns::request);
        app.on("U070105", Returns::change);
        app.on("U070109", Returns::withdraw);
    }

    private static JSONObject config(AppApi.Request request) throws JSONException {
        return request.store.data.getJSONObject("returns");
    }

    private static AppApi.Answer ways(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        return AppApi.Answer.ok(new JSONObject().put("CodeList", config(request).getJSONArray("ways"))
                .put("CodeList1", config(request).getJSONArray("prod_ways")));
    }

    /**
     * Sets the return's way, product way, label and note from the request, and keeps the label
     * image sent with it; false, and nothing set, if a way is unknown.
     */
    private static boolean settings(AppApi.Request request, JSONObject ret) throws JSONException {
        JSONObject way = Store.entry(config(request).getJSONArray("ways"), "ret_way_cd", request.data.optString("ret_way_cd"));
        JSONObject prodWay = Store.entry(config(request).getJSONArray("prod_ways"), "ret_prod_way_cd",
                request.data.optString("ret_prod_way_cd"));
        if (way == null || prodWay == null) {
            return false;
        }
        ret.put("ret_way_cd", way.getString("ret_way_cd")).put("ret_way_nm", way.getString("ret_way_nm"))
                .put("ret_prod_way_cd", prodWay.getString("ret_prod_way_cd"))
                .put("ret_prod_way_nm", prodWay.getString("ret_prod_way_nm"));
        for (String key : new String[]{"ret_label_url", "ret_label_phone", "ret_req_note"}) {
            ret.put(key, request.data.optString(key));
        }
        AppApi.Upload label = request.files.get("file0");
        ret.put("ret_label_cnte", label == null ? ret.optString("ret_label_cnte") : label.fileName);
        if (label != null) {
            request.store.data.getJSONObject("return_labels").put(ret.getString("ret_grp_sno"), new JSONObject()
                    .put("file_name", label.fileName).put("image", Base64.getEncoder().encodeToString(label.bytes)));
        }
        return true;
    }

    private static AppApi.Answer request(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        String userId = member.getString("userId");
        String ediGrpSno = request.data.getString("edi_grp_sno");
        JSONObject order = Orders.find(request.store, userId, ediGrpSno);
        if (order == null) {
            return AppApi.Answer.fail(-1, "There is no application " + ediGrpSno + ".");
        }
        JSONArray asked = request.data.optJSONArray("list");
        if (asked == null) {
            return AppApi.Answer.fail(-7, "Choose the items to return.");
        }
        String retGrpSno = nextNumber(request.store);
        JSONArray items = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            String ediSno = asked.getJSONObject(i).getString("edi_sno");
            JSONObject item = Store.entry(order.getJSONArray("list"), "edi_sno", ediSno);
            if (item == null || returning(request.store, userId, ediGrpSno, ediSno)) {
                return AppApi.Answer.fail(-6, "Item " + ediSno + (item == null ? " is not on application " + ediGrpSno
                        : " is already being returned") + ".");
            }
            items.put(new JSONObject(item.toString()).put("ret_sno", retGrpSno + "-" + (i + 1)));
        }
        JSONObject ret = new JSONObject(order.toString()).put("ret_grp_sno", retGrpSno).put("list", items);
        boolean delivery = "B".equals(order.getString("ord_type_cd"));
        if (!settings(request, ret) && delivery) {
            return AppApi.Answer.fail(-6, "Choose how the items go back.");
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        price(request, ret).put("req_status_cd", "00032")
                .put("mst_req_status_nm", request.store.data.getJSONObject("statuses").getString("00032"))
                .put("ord_date", today).put("req_date", today).put("order_data_pay3", "Y").put("order_data_comp3", "N")
                .put("ret_modify_yn", "Y").put("ret_cancel_yn", "Y").put("pay_sno", "P" + retGrpSno.substring(2) + "R")
                .put("pay_method", config(request).getString("pay_method"))
                .put("hold_yn", "N").put("hold_ymdh", "").put("bulk_gb", "").put("invc_sno", "");
        request.store.data.getJSONArray("orders").put(ret);
        return AppApi.Answer.ok(new JSONObject().put("ret_grp_sno", retGrpSno));
    }

    /**
     * Sets the return's fee (a delivery's: the base fee, its return shipping, and the item fee for
     * each piece, its return fee; each and their sum in won and in dollars) and the value of its
     * items, from the rates.
     */
    private static JSONObject price(AppApi.Request request, JSONObject ret) throws JSONException {
        JSONObject rates = config(request).getJSONObject("rates");
        JSONArray items = ret.getJSONArray("list");
        long pieces = 0;
        double value = 0;
        for (int i = 0; i < items.length(); i++) {
            pieces += Long.parseLong(items.getJSONObject(i).getString("ord_qty"));
            value += Double.parseDouble(items.getJSONObject(i).getString("jehu_price"))
                    * Long.parseLong(items.getJSONObject(i).getString("ord_qty"));
        }
        boolean delivery = "B".equals(ret.getString("ord_type_cd"));
        long base = delivery ? Long.parseLong(rates.getString("base_fee")) : 0;
        long itemFees = delivery ? pieces * Long.parseLong(rates.getString("item_fee")) : 0;
        double wonPerUsd = Double.parseDouble(rates.getString("won_per_usd"));
        return ret.put("sett_amt", String.valueOf(base + itemFees))
                .put("sett_amt_usd", String.format(Locale.US, "%.2f", (base + itemFees) / wonPerUsd))
                .put("ret_edi_deli_fee", String.valueOf(base))
                .put("ret_edi_deli_fee_usd", String.format(Locale.US, "%.2f", base / wonPerUsd))
                .put("ret_fee", String.valueOf(itemFees)).put("ret_fee_usd", String.format(Locale.US, "%.2f", itemFees / wonPerUsd))
                .put("tot_jehu_price_usd", String.format(Locale.US, "%.2f", value))
                .put("tot_jehu_price", String.valueOf(Math.round(value * wonPerUsd)));
    }

    /** Whether the item is in one of the member's returns of the application. */
    private static boolean returning(Store store, String userId, String ediGrpSno, String ediSno) throws JSONException {
        for (JSONObject ret : Orders.of(store, userId)) {
            if (!Orders.isApplication(ret) && ret.getString("edi_grp_sno").equals(ediGrpSno)
                    && Store.entry(ret.getJSONArray("list"), "edi_sno", ediSno) != null) {
                return true;
            }
        }
        return false;
    }

    /** The number after the highest return number in the store (RT and eight digits). */
    private static String nextNumber(Store store) throws JSONException {
        long highest = 0;
        JSONArray orders = store.data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            String number = orders.getJSONObject(i).optString("ret_grp_sno");
            if (!number.isEmpty()) {
                highest = Math.max(highest, Long.parseLong(number.substring(2)));
            }
        }
        return String.format(Locale.US, "RT%08d", highest + 1);
    }

    /** The member's return that the request names, if it can still be changed or withdrawn (Y in its flag). */
    private static JSONObject open(AppApi.Request request, JSONObject member, String flag) throws JSONException {
        JSONObject ret = Orders.findReturn(request.store, member.getString("userId"), request.data.getString("ret_grp_sno"));
        return ret == null || !"Y".equals(ret.optString(flag)) ? null : ret;
    }

    private static AppApi.Answer change(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        JSONObject ret = open(request, member, "ret_modify_yn");
        if (ret == null) {
            return AppApi.Answer.fail(-1, "There is no return " + request.data.getString("ret_grp_sno") + " to change.");
        }
        if (!settings(request, ret)) {
            return AppApi.Answer.fail(-6, "Choose how the items go back.");
        }
        return AppApi.Answer.ok(new JSONObject());
    }

    /** Withdraws the listed items of the return (all when none are listed); a return with no item left is gone. */
    private static AppApi.Answer withdraw(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        String retGrpSno = request.data.getString("ret_grp_sno");
        JSONObject ret = open(request, member, "ret_cancel_yn");
        if (ret == null) {
            return AppApi.Answer.fail(-1, "There is no return " + retGrpSno + " to withdraw.");
        }
        JSONArray listed = request.data.optJSONArray("list");
        JSONArray items = ret.getJSONArray("list");
        for (int i = 0; listed != null && i < listed.length(); i++) {
            if (Store.entry(items, "ret_sno", listed.getJSONObject(i).getString("ret_sno")) == null) {
                return AppApi.Answer.fail(-6, "Item " + listed.getJSONObject(i).getString("ret_sno") + " is not in return "
                        + retGrpSno + ".");
            }
        }
        for (int i = items.length() - 1; i >= 0; i--) {
            if (listed == null || Store.entry(listed, "ret_sno", items.getJSONObject(i).getString("ret_sno")) != null) {
                items.remove(i);
            }
        }
        price(request, ret);
        if (items.length() == 0) {
            JSONArray orders = request.store.data.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                if (orders.getJSONObject(i) == ret) {
                    orders.remove(i);
                    break;
                }
            }
            request.store.data.getJSONObject("return_labels").remove(retGrpSno);
        }
        // A backslash and n in the message is a line break for the app.
        return AppApi.Answer.ok(new JSONObject())
                .withMessage("Return " + retGrpSno + " has been withdrawn.\\nThe items stay in the warehouse.");
    }
}
