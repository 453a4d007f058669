package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The members' orders (data.json's orders): U070108 the usage list, U010102 an application's detail,
 * U070103 a return's detail, U010112 cancel an application, U010120 cancel a bulk group, U010123
 * hold or release a shipment. An order is the detail record
 * of the application (UsageDetail's keys) with its products in list; an entry with a ret_grp_sno
 * is a return of the order edi_grp_sno, holding the returned products. The list rows and the
 * actions' flags are computed from the order's status (statuses in data.json).
 */
final class Orders {
    static final int PAGE_SIZE = 5;

    private Orders() {
    }

    static void register(AppApi app) {
        app.on("U070108", Orders::list);
        app.on("U010102", request -> change(request, Orders::detail));
        app.on("U070103", request -> changeReturn(request, Orders::detail));
        app.on("U010112", request -> change(request, Orders::cancel));
        app.on("U010120", request -> change(request, Orders::cancelBulk));
        app.on("U010123", request -> change(request, Orders::hold));
    }

    /** The member's application (not a return) of that number, or null. */
    static JSONObject find(Store store, String memId, String ediGrpSno) throws JSONException {
        for (JSONObject order : of(store, memId)) {
            if (order.getString("edi_grp_sno").equals(ediGrpSno) && isApplication(order)) {
                return order;
            }
        }
        return null;
    }

    /** The member's return of that number, or null. */
    static JSONObject findReturn(Store store, String memId, String retGrpSno) throws JSONException {
        for (JSONObject order : of(store, memId)) {
            if (!isApplication(order) && order.getString("ret_grp_sno").equals(retGrpSno)) {
                return order;
            }
        }
        return null;
    }

    /** The member's orders and returns, in the store's order. */
    static List<JSONObject> of(Store store, String memId) throws JSONException {
        return Store.entries(store.data.getJSONArray("orders"), "memId", memId);
    }

    static boolean isApplication(JSONObject order) {
        return order.optString("ret_grp_sno").isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** One page of the member's orders of the type, status (spinner position) and region asked for. */
    private static AppApi.Answer list(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        JSONObject data = request.store.data;
        String ordType = request.data.getString("ordType");
        String status = request.data.optString("ordStatus");
        JSONArray statuses = status.isEmpty() || "0".equals(status) ? null
                : data.getJSONObject("status_filters").getJSONArray(ordType).getJSONArray(Integer.parseInt(status));
        JSONArray regions = data.getJSONObject("regions").optJSONArray(request.data.optString("continent"));
        List<JSONObject> found = new ArrayList<>();
        int[] counts = new int[13];
        for (JSONObject order : of(request.store, member.getString("userId"))) {
            if (!order.getString("ord_type_cd").equals(ordType)
                    || statuses != null && !Store.listed(statuses, order.getString("req_status_cd"))) {
                continue;
            }
            String bound = order.getString("bound_gubun");
            counts[0]++;
            counts[Integer.parseInt(bound)]++;
            if (regions == null || Store.listed(regions, bound)) {
                found.add(order);
            }
        }
        found.sort((a, b) -> (b.optString("ord_date") + key(b)).compareTo(a.optString("ord_date") + key(a)));
        int page = Math.max(1, request.data.getInt("sPage"));
        int totalPage = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            list.put(row(data, member, found.get(i), i + 1));
        }
        JSONObject answer = new JSONObject().put("sPage", page).put("sTotalPage", totalPage)
                .put("listCount", list.length()).put("list", list);
        for (int i = 0; i < counts.length; i++) {
            answer.put(String.format(Locale.US, "%05d", i), String.valueOf(counts[i]));
        }
        return AppApi.Answer.ok(answer);
    }

    /**
     * The application or return as the detail screens read it, with the member's points and the
     * coupons that fit it.
     */
    private static AppApi.Answer detail(AppApi.Request request, JSONObject member, JSONObject order) throws JSONException {
        JSONObject data = new JSONObject(order.toString()).put("my_point", member.getString("my_point"));
        data.remove("memId");
        JSONObject coupons = Coupons.promoLists(request.store, member, order.getString("ord_type_cd"));
        data.put("lstMyPromoInfo", coupons.get("lstMyPromoInfo")).put("lstMyRepPromoInfo", coupons.get("lstMyRepPromoInfo"));
        return AppApi.Answer.ok(data);
    }

    private static String key(JSONObject order) {
        return order.optString("ret_grp_sno") + order.optString("edi_grp_sno");
    }

    /** A row of the usage list (vo.Usage's keys): the order's own values and the flags its status gives. */
    private static JSONObject row(JSONObject data, JSONObject member, JSONObject order, int rnum) throws JSONException {
        String status = order.getString("req_status_cd");
        boolean delivery = "B".equals(order.getString("ord_type_cd"));
        JSONArray products = order.getJSONArray("list");
        String name = products.length() == 0 ? "" : products.getJSONObject(0).getString("jehu_prod_nm_eng");
        if (products.length() > 1) {
            name += " +" + (products.length() - 1);
        }
        JSONObject row = new JSONObject().put("rnum", String.valueOf(rnum)).put("prod_nm", name)
                .put("prod_cnt", String.valueOf(products.length()))
                .put("req_status_nm", data.getJSONObject("statuses").getString(status))
                .put("bound_nm", data.getJSONObject("bound_names").getString(order.getString("bound_gubun")))
                .put("point_valance", member.getString("my_point"))
                .put("req_ipgo_cancel_yn", yn(delivery && cancellable(order)))
                .put("req_cancel_yn", yn(!delivery && cancellable(order)))
                .put("bulk_yn", yn(delivery && "00005".equals(status)))
                .put("bulk_cancel_yn", yn(!order.optString("bulk_gb").isEmpty()))
                .put("buy_cancel_yn", yn(!delivery && "00020".equals(status)))
                .put("req_pay_yn", yn("00004".equals(status) && order.optInt("sett_amt") > 0))
                .put("track_label_yn", yn(!order.optString("invc_sno").isEmpty()));
        for (String key : new String[]{"edi_grp_sno", "ret_grp_sno", "ord_date", "req_date", "hold_yn", "hold_ymdh",
                "bulk_gb", "invc_sno", "edi_work_gbn", "vehicle", "global_invc_sno", "global_deli_comp_cd",
                "global_deli_comp_nm", "global_deli_url", "worker_text"}) {
            row.put(key, order.optString(key));
        }
        return row.put("req_status_cd", status).put("status_cd", status).put("price", order.optString("sett_amt"));
    }

    private static String yn(boolean yes) {
        return yes ? "Y" : "N";
    }

    /** An application is cancelled before its goods come in (delivery) or are bought (purchase). */
    private static boolean cancellable(JSONObject order) throws JSONException {
        List<String> open = "B".equals(order.getString("ord_type_cd")) ? Arrays.asList("00001", "00003")
                : Arrays.asList("00001", "00002");
        return isApplication(order) && open.contains(order.getString("req_status_cd"));
    }

    /** What a request does to the member's application or return it names. */
    interface Change {
        AppApi.Answer apply(AppApi.Request request, JSONObject member, JSONObject order) throws JSONException;
    }

    /** Finds the member's application named by edi_grp_sno and applies the change to it. */
    static AppApi.Answer change(AppApi.Request request, Change change) throws JSONException {
        return change(request, "edi_grp_sno", change);
    }

    /** Finds the member's return named by ret_grp_sno and applies the change to it. */
    static AppApi.Answer changeReturn(AppApi.Request request, Change change) throws JSONException {
        return change(request, "ret_grp_sno", change);
    }

    private static AppApi.Answer change(AppApi.Request request, String key, Change change) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        String number = request.data.optString(key);
        JSONObject order = "ret_grp_sno".equals(key) ? findReturn(request.store, member.getString("userId"), number)
                : find(request.store, member.getString("userId"), number);
        if (order == null) {
            return AppApi.Answer.fail(-1, "There is no " + ("ret_grp_sno".equals(key) ? "return " : "application ") + number + ".");
        }
        return change.apply(request, member, order);
    }

    private static AppApi.Answer cancel(AppApi.Request request, JSONObject member, JSONObject order) throws JSONException {
        if (!cancellable(order)) {
            return AppApi.Answer.fail(-6, "Application " + order.getString("edi_grp_sno") + " can no longer be cancelled: "
                    + request.store.data.getJSONObject("statuses").getString(order.getString("req_status_cd")) + ".");
        }
        order.put("req_status_cd", "00009").put("bulk_gb", "");
        return AppApi.Answer.ok(new JSONObject());
    }

    /** Takes every order of the application's bulk group out of the group. */
    private static AppApi.Answer cancelBulk(AppApi.Request request, JSONObject member, JSONObject order)
            throws JSONException {
        String group = order.optString("bulk_gb");
        if (group.isEmpty()) {
            return AppApi.Answer.fail(-6, "Application " + order.getString("edi_grp_sno") + " is in no bulk shipment.");
        }
        for (JSONObject other : of(request.store, order.getString("memId"))) {
            if (group.equals(other.optString("bulk_gb"))) {
                other.put("bulk_gb", "");
            }
        }
        return AppApi.Answer.ok(new JSONObject());
    }

    /** Y holds a shipment that is ready to leave (00006) once; N releases a held one. */
    private static AppApi.Answer hold(AppApi.Request request, JSONObject member, JSONObject order) throws JSONException {
        boolean hold = "Y".equals(request.data.getString("hold_yn"));
        boolean allowed = hold ? "00006".equals(order.getString("req_status_cd")) && "N".equals(order.optString("hold_yn"))
                && order.optString("hold_ymdh").isEmpty() : "Y".equals(order.optString("hold_yn"));
        if (!allowed) {
            return AppApi.Answer.fail(-6, hold ? "This shipment can't be held." : "This shipment is not on hold.");
        }
        order.put("hold_yn", hold ? "Y" : "N");
        if (hold) {
            order.put("hold_ymdh", now());
        }
        return AppApi.Answer.ok(new JSONObject());
    }
}
