package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * U050002 registers a promotion code for the member: a code the store knows, not yet registered
 * by that member, becomes one of the member's coupons. U050003 lists the member's coupons.
 */
final class Coupons {
    private Coupons() {
    }

    static void register(AppApi app) {
        app.on("U050002", Coupons::registerCode);
        app.on("U050003", Coupons::list);
    }

    private static AppApi.Answer registerCode(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        String code = request.data.getString("promoWord");
        JSONObject promotion = request.store.data.getJSONObject("promotions").optJSONObject(code);
        if (promotion == null) {
            return AppApi.Answer.fail(-6, "This coupon code does not exist.");
        }
        JSONArray coupons = member.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("id").equals(code)) {
                return AppApi.Answer.fail(-6, "This coupon code has already been registered.");
            }
        }
        coupons.put(new JSONObject(promotion.toString()).put("id", code));
        return AppApi.Answer.ok(new JSONObject()).withMessage("The coupon has been registered.");
    }

    private static AppApi.Answer list(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        return AppApi.Answer.ok(new JSONObject().put("list", member.getJSONArray("coupons")));
    }
}
