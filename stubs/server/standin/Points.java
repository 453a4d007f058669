package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The member's points: the balance is the member's my_point, the movements are under
 * point_history by member. U070001 the balance and the movements, newest first; U070004 the
 * balance and the amounts a charge offers, U070005 the pay methods (both from point_charge);
 * U070003 (poi_gbn F, pay_gbn_cd 00004) registers a point code of point_codes, once: its points
 * join the balance and the history. The charge itself (U070002) is a card page, not answered here.
 */
final class Points {
    private Points() {
    }

    static void register(AppApi app) {
        app.on("U070001", Points::history);
        app.on("U070004", Points::chargeAmounts);
        app.on("U070005", Points::payMethods);
        app.on("U070003", Points::registerCode);
    }

    private static AppApi.Answer history(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        JSONArray moves = movements(request.store, member);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < moves.length(); i++) {
            list.add(moves.getJSONObject(i));
        }
        list.sort((a, b) -> b.optString("baseYmdh").compareTo(a.optString("baseYmdh")));
        return AppApi.Answer.ok(new JSONObject().put("my_point", member.getString("my_point"))
                .put("list", new JSONArray(list)));
    }

    private static AppApi.Answer chargeAmounts(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        return AppApi.Answer.ok(new JSONObject().put("my_point", member.getString("my_point"))
                .put("list", request.store.data.getJSONObject("point_charge").getJSONArray("amounts")));
    }

    private static AppApi.Answer payMethods(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        return AppApi.Answer.ok(new JSONObject()
                .put("pay_method", request.store.data.getJSONObject("point_charge").getString("pay_method")));
    }

    private static AppApi.Answer registerCode(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        if (!"F".equals(request.data.optString("poi_gbn")) || !"00004".equals(request.data.optString("pay_gbn_cd"))) {
            return AppApi.Answer.fail(-6, "This is not a point code registration.");
        }
        String code = request.data.optString("poi_exch_sno");
        JSONObject pointCode = request.store.data.getJSONObject("point_codes").optJSONObject(code);
        if (pointCode == null) {
            return AppApi.Answer.fail(-6, "This point code does not exist.");
        }
        if (pointCode.has("used_by")) {
            return AppApi.Answer.fail(-6, "This point code has already been used.");
        }
        pointCode.put("used_by", member.getString("userId"));
        long amount = Long.parseLong(pointCode.getString("amount"));
        member.put("my_point", String.valueOf(Long.parseLong(member.getString("my_point")) + amount));
        Calendar now = Calendar.getInstance();
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now.getTime());
        now.add(Calendar.YEAR, 1);
        movements(request.store, member).put(new JSONObject().put("poiType", "Earned").put("baseAmt", String.valueOf(amount))
                .put("baseYmdh", when).put("validLtYmdh", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime()))
                .put("baseDesc", pointCode.getString("desc")));
        return AppApi.Answer.ok(new JSONObject());
    }

    /** The member's movements in the store, an empty list made for a member who has none. */
    static JSONArray movements(Store store, JSONObject member) throws JSONException {
        JSONObject history = store.data.getJSONObject("point_history");
        if (!history.has(member.getString("userId"))) {
            history.put(member.getString("userId"), new JSONArray());
        }
        return history.getJSONArray(member.getString("userId"));
    }
}
