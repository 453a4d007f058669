package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Payments, from the orders, the members' coupons and points and data.json's payments (coupon
 * rules, cards with their BINs and rates): U010118 recomputes an application's amount from the
 * chosen coupons and partner card, U070110 a return fee's from a coupon; U030401 and U070106 settle
 * an amount that points and coupons cover in full (points spent, coupons used, the order paid) and
 * refuse one they don't; the card checks U030319 (IBK) and U030312 (KB global) accept a card number
 * whose BIN the card lists, U030320, U030318 and U030317 a partner card the order allows. The card
 * page (U030101) is not answered here.
 */
final class Payments {
    private Payments() {
    }

    static void register(AppApi app) {
        app.on("U010118", request -> Orders.change(request, Payments::recompute));
        app.on("U070110", request -> Orders.changeReturn(request, Payments::returnCoupon));
        app.on("U030401", request -> Orders.change(request, Payments::settle));
        app.on("U070106", request -> Orders.changeReturn(request, Payments::settleReturn));
        app.on("U030319", request -> Orders.change(request, cardCheck("00001")));
        app.on("U030312", request -> Orders.change(request, cardCheck("00010")));
        app.on("U030320", request -> Orders.change(request, cardCheck("00007")));
        app.on("U030318", request -> Orders.change(request, cardCheck("00009")));
        app.on("U030317", request -> Orders.change(request, cardCheck("00011")));
    }

    /** An amount as the app sends or the store holds it ("32,000", "15000", ""), in whole won. */
    private static long amount(JSONObject object, String key) {
        String value = object.optString(key).replace(",", "").trim();
        return value.isEmpty() ? 0 : Math.round(Double.parseDouble(value));
    }

    private static JSONObject rules(Store store, String kind) throws JSONException {
        return store.data.getJSONObject("payments").getJSONObject(kind);
    }

    private static int heldCoupon(JSONObject member, String id) throws JSONException {
        JSONArray coupons = member.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** A coupon's discount on the fee: none for no coupon, -1 for one the member can't use on this order. */
    private static long couponDiscount(Store store, JSONObject member, JSONObject order, String id, long fee)
            throws JSONException {
        if (id.isEmpty()) {
            return 0;
        }
        JSONObject rule = rules(store, "coupons").optJSONObject(id);
        int held = heldCoupon(member, id);
        if (rule == null || held < 0 || !member.getJSONArray("coupons").getJSONObject(held).getString("ordTypeCd")
                .equals(order.getString("ord_type_cd"))) {
            return -1;
        }
        return Math.min(fee, rule.has("amount") ? rule.getLong("amount") : fee * rule.getLong("rate") / 100);
    }

    private static AppApi.Answer unusableCoupon() {
        return AppApi.Answer.fail(-6, "This coupon can't be used for this order.");
    }

    /** U010118: the general coupon, the extra coupon it allows, the partner card (by its flag) off the amount. */
    private static AppApi.Answer recompute(AppApi.Request request, JSONObject member, JSONObject order)
            throws JSONException {
        long settAmt = amount(order, "sett_amt");
        if (settAmt != amount(request.data, "sett_amt")) {
            return AppApi.Answer.fail(-6, "The amount to pay has changed. Please open the payment again.");
        }
        long fee = amount(order, "tot_edi_deli_fee");
        String general = request.data.optString("promotion_id");
        String extra = request.data.optString("repPromotion_id");
        JSONObject rule = general.isEmpty() ? new JSONObject() : rules(request.store, "coupons").optJSONObject(general);
        long first = couponDiscount(request.store, member, order, general, fee);
        long second = couponDiscount(request.store, member, order, extra, fee - Math.max(first, 0));
        if (first < 0 || second < 0) {
            return unusableCoupon();
        }
        String together = general.isEmpty() ? "N" : rule.optString("cpn_dupl_use_yn", "N");
        if (!extra.isEmpty() && !"Y".equals(together)) {
            return AppApi.Answer.fail(-6, "This coupon can't be added to the one you chose.");
        }
        long card = 0;
        JSONObject cards = rules(request.store, "cards");
        for (Iterator<String> codes = cards.keys(); codes.hasNext(); ) {
            JSONObject rate = cards.getJSONObject(codes.next());
            if (rate.has("request_flag") && "Y".equals(request.data.optString(rate.getString("request_flag")))) {
                if (!"Y".equals(order.optString(rate.getString("flag")))) {
                    return AppApi.Answer.fail(-6, "This card can't be used for this order.");
                }
                card = fee * rate.getLong("rate") / 100;
            }
        }
        return AppApi.Answer.ok(new JSONObject().put("discount_card_yn", rule.optString("discount_card_yn", "Y"))
                .put("display_discount_fee1", String.valueOf(first)).put("display_discount_fee2", String.valueOf(second))
                .put("display_discount_fee3", String.valueOf(card))
                .put("totalAmt", String.valueOf(settAmt - first - second - card)).put("cpn_dupl_use_yn", together));
    }

    /** U070110: a coupon off a return's fee. */
    private static AppApi.Answer returnCoupon(AppApi.Request request, JSONObject member, JSONObject ret)
            throws JSONException {
        long fee = amount(ret, "sett_amt");
        if (fee != amount(request.data, "sett_amt")) {
            return AppApi.Answer.fail(-6, "The amount to pay has changed. Please open the payment again.");
        }
        long discount = couponDiscount(request.store, member, ret, request.data.optString("promotion_id"), fee);
        if (discount < 0) {
            return unusableCoupon();
        }
        return AppApi.Answer.ok(new JSONObject().put("pay_use_yn", "Y")
                .put("display_discount_fee1", String.valueOf(discount)).put("totalAmt", String.valueOf(fee - discount)));
    }

    private static Orders.Change cardCheck(String cardCd) {
        return (request, member, order) -> cardCheck(request, member, order, cardCd);
    }

    /** The card checks: a listed BIN for the cards with a number, the order's flag for the partner cards. */
    private static AppApi.Answer cardCheck(AppApi.Request request, JSONObject member, JSONObject order, String cardCd)
            throws JSONException {
        JSONObject card = rules(request.store, "cards").getJSONObject(cardCd);
        String binNo = request.data.optString("binNo");
        boolean accepted;
        if (card.has("bins")) {
            JSONArray bins = card.getJSONArray("bins");
            accepted = false;
            for (int i = 0; i < bins.length(); i++) {
                accepted |= binNo.matches("[0-9]{16}") && binNo.startsWith(bins.getString(i));
            }
        } else {
            accepted = "Y".equals(order.optString(card.getString("flag")));
        }
        if (!accepted) {
            return AppApi.Answer.ok(new JSONObject().put("cert_code", "01"));
        }
        long fee = amount(order, "tot_edi_deli_fee");
        // A partner card keeps the general coupon; a card with a number takes its place.
        long coupon = card.has("bins") ? 0
                : couponDiscount(request.store, member, order, request.data.optString("promotion_id"), fee);
        if (coupon < 0) {
            return unusableCoupon();
        }
        long discount = fee * card.getLong("rate") / 100;
        return AppApi.Answer.ok(new JSONObject().put("cert_code", "00")
                .put("display_discount_fee1", String.valueOf(coupon)).put("display_discount_fee2", "0")
                .put("display_discount_fee3", String.valueOf(discount))
                .put("discount_fee", String.valueOf(amount(order, "discount_fee")))
                .put("buy_commission", String.valueOf(amount(order, "buy_commission")))
                .put("totalAmt", String.valueOf(amount(order, "sett_amt") - coupon - discount)));
    }

    /** U030401: an application's fee paid by points and coupons alone (pay_gubun D). */
    private static AppApi.Answer settle(AppApi.Request request, JSONObject member, JSONObject order)
            throws JSONException {
        if (!"00004".equals(order.getString("req_status_cd")) || !"Y".equals(order.optString("order_data_pay1"))
                || !"D".equals(request.data.optString("pay_gubun"))) {
            return AppApi.Answer.fail(-6, "This application has no fee to pay.");
        }
        String[] coupons = {request.data.optString("use_promotionId1"), request.data.optString("use_promotionId2")};
        return pay(request, member, order, coupons, amount(order, "tot_edi_deli_fee"), "order_data_pay1",
                "order_data_comp1", "00020", "Shipping fee payment " + order.getString("edi_grp_sno"));
    }

    /** U070106: a return's fee paid by points and a coupon alone (pay_type POINT or COUPON). */
    private static AppApi.Answer settleReturn(AppApi.Request request, JSONObject member, JSONObject ret)
            throws JSONException {
        String payType = request.data.optString("pay_type");
        if (!"00032".equals(ret.getString("req_status_cd")) || !"Y".equals(ret.optString("order_data_pay3"))
                || !"POINT".equals(payType) && !"COUPON".equals(payType)) {
            return AppApi.Answer.fail(-6, "This return has no fee to pay here.");
        }
        AppApi.Answer answer = pay(request, member, ret, new String[]{request.data.optString("use_promotionId1")},
                amount(ret, "sett_amt"), "order_data_pay3", "order_data_comp3", "00033",
                "Return fee payment " + ret.getString("ret_grp_sno"));
        if ("00033".equals(ret.getString("req_status_cd"))) {
            ret.put("ret_modify_yn", "N").put("ret_cancel_yn", "N");
        }
        return answer;
    }

    /**
     * Pays the order's sett_amt with the points and coupons asked for, when they cover it exactly
     * and are the member's: the points leave the balance (and join the history), the coupons leave
     * the member, the order takes its paid status and the payment's record.
     */
    private static AppApi.Answer pay(AppApi.Request request, JSONObject member, JSONObject order, String[] coupons,
                                     long fee, String payFlag, String doneFlag, String paidStatus, String what)
            throws JSONException {
        if (!order.optString("pay_sno").equals(request.data.optString("pay_sno"))) {
            return AppApi.Answer.fail(-6, "This is not the order's payment.");
        }
        long discount = 0;
        for (String id : coupons) {
            long off = couponDiscount(request.store, member, order, id, fee - discount);
            if (off < 0) {
                return unusableCoupon();
            }
            discount += off;
        }
        long points = amount(request.data, "point_use_amt");
        long held = amount(member, "my_point");
        if (points < 0 || points > held) {
            return AppApi.Answer.fail(-6, "You don't have that many points.");
        }
        long settAmt = amount(order, "sett_amt");
        if (settAmt - discount - points != 0) {
            return AppApi.Answer.fail(-6, "Points and coupons don't cover the amount to pay.");
        }
        member.put("my_point", String.valueOf(held - points));
        for (String id : coupons) {
            if (!id.isEmpty()) {
                member.getJSONArray("coupons").remove(heldCoupon(member, id));
            }
        }
        Date now = new Date();
        if (points > 0) {
            Points.movements(request.store, member).put(new JSONObject().put("poiType", "Used")
                    .put("baseAmt", String.valueOf(points)).put("validLtYmdh", "").put("baseDesc", what)
                    .put("baseYmdh", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)));
        }
        JSONObject settled = rules(request.store, "settled");
        for (Iterator<String> keys = settled.keys(); keys.hasNext(); ) {
            String key = keys.next();
            order.put(key, settled.get(key));
        }
        order.put("req_status_cd", paidStatus).put(payFlag, "N").put(doneFlag, "Y")
                .put("sett_ymdh", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(now))
                .put("admt_sno", order.getString("pay_sno")).put("bank_nm", "")
                .put("tot_sett_amt", String.valueOf(settAmt)).put("point_use_amt", String.valueOf(points))
                .put("discount_fee", String.valueOf(amount(order, "discount_fee") + discount));
        return AppApi.Answer.ok(new JSONObject());
    }
}
