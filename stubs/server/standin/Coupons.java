package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * U050002 registers a promotion code for the member: a code the store knows, not yet registered
 * by that member, becomes one of the member's coupons. U050003 lists the member's coupons, and
 * those that fit the order type asked for (ord_type_cd) as the order form chooses from them.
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
        if (Store.entry(coupons, "id", code) != null) {
            return AppApi.Answer.fail(-6, "This coupon code has already been registered.");
        }
        coupons.put(new JSONObject(promotion.toString()).put("id", code));
        return AppApi.Answer.ok(new JSONObject()).withMessage("The coupon has been registered.");
    }

    private static AppApi.Answer list(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        return AppApi.Answer.ok(promoLists(request.store, member, request.data.optString("ord_type_cd", null))
                .put("list", member.getJSONArray("coupons")));
    }

    /**
     * The member's coupons for an order of that type (any type for null) as the payment and
     * auto-pay screens read them: lstMyPromoInfo, and lstMyRepPromoInfo for those used as a second
     * coupon (repUseYn Y); cpnDuplUseYn from the coupon's rule in payments.
     */
    static JSONObject promoLists(Store store, JSONObject member, String ordType) throws JSONException {
        JSONArray general = new JSONArray();
        JSONArray second = new JSONArray();
        JSONObject rules = store.data.getJSONObject("payments").getJSONObject("coupons");
        JSONArray coupons = member.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.getJSONObject(i);
            if (ordType != null && !ordType.equals(coupon.optString("ordTypeCd"))) {
                continue;
            }
            JSONObject rule = rules.optJSONObject(coupon.getString("id"));
            String rep = coupon.optString("repUseYn", "N");
            ("Y".equals(rep) ? second : general).put(new JSONObject().put("promotionId", coupon.getString("id"))
                    .put("promotionNm", coupon.getString("promotionNm")).put("repUseYn", rep)
                    .put("couponCreateGubun", "00001").put("eventCd", "")
                    .put("cpnDuplUseYn", rule == null ? "N" : rule.optString("cpn_dupl_use_yn", "N")));
        }
        return new JSONObject().put("lstMyPromoInfo", general).put("lstMyRepPromoInfo", second);
    }
}
