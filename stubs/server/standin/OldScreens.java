package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The requests only the app's older screens send: U010612 the member's grade (the old my page),
 * U010306 the regions of the old address search (address_regions: cities, then a city's
 * boroughs), U030315 which card promotions run and U030314 a Shinhan VISA card's check for its
 * promotion (visa_promotions), U030301 the bank account of a center for a bank transfer and
 * U030311 the member's report of a transfer to it (bank_accounts, kept in deposit_reports).
 */
final class OldScreens {
    private OldScreens() {
    }

    static void register(AppApi app) {
        app.on("U010612", OldScreens::grade);
        app.on("U010306", OldScreens::regions);
        app.on("U030315", OldScreens::promotions);
        app.on("U030314", OldScreens::shinhanCard);
        app.on("U030301", OldScreens::bankAccount);
        app.on("U030311", OldScreens::depositReport);
    }

    /** A member without a grade is a general member (-1). */
    private static AppApi.Answer grade(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        if (member.isNull("mem_grade")) {
            return AppApi.Answer.fail(-1, "General member");
        }
        return AppApi.Answer.ok(new JSONObject().put("mem_nm", member.getString("mem_nm"))
                .put("mem_grade_nm", member.getString("mem_grade_nm")).put("mem_grade", member.getString("mem_grade")));
    }

    /** addrFlag 61/611: the cities; 62/621: the boroughs of the city addrData. */
    private static AppApi.Answer regions(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        JSONArray cities = request.store.data.getJSONArray("address_regions");
        String flag = request.data.optString("addrFlag");
        JSONArray list = new JSONArray();
        if ("61".equals(flag) || "611".equals(flag)) {
            for (int i = 0; i < cities.length(); i++) {
                list.put(new JSONObject().put("addrCode", cities.getJSONObject(i).getString("addrCode"))
                        .put("addrName", cities.getJSONObject(i).getString("addrName")));
            }
            return AppApi.Answer.ok(new JSONObject().put("list", list));
        }
        if (!"62".equals(flag) && !"621".equals(flag)) {
            return AppApi.Answer.fail(-6, "Unknown address search.", new JSONObject().put("list", list));
        }
        JSONObject city = Store.entry(cities, "addrCode", request.data.optString("addrData"));
        if (city != null) {
            return AppApi.Answer.ok(new JSONObject().put("list", city.getJSONArray("boroughs")));
        }
        return AppApi.Answer.fail(-1, "There is no such city.", new JSONObject().put("list", list));
    }

    private static AppApi.Answer promotions(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        JSONObject visa = request.store.data.getJSONObject("visa_promotions");
        return AppApi.Answer.ok(new JSONObject().put("visa_card_use_yn", visa.getString("visa_card_use_yn"))
                .put("hana_visa_card_use_yn", visa.getString("hana_visa_card_use_yn")));
    }

    /**
     * The promotion runs for The Fast (inspection N) outside the excluded centers; a card whose
     * BIN (first six digits) is listed gets the promotion's code (cert_code 00), another card
     * cert_code 01.
     */
    private static AppApi.Answer shinhanCard(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        JSONObject visa = request.store.data.getJSONObject("visa_promotions");
        String card = request.data.optString("binNo");
        if (!card.matches("[0-9]{16}")) {
            return AppApi.Answer.fail(-6, "Enter the card's 16 digits.");
        }
        if (!"Y".equals(visa.getString("visa_card_use_yn")) || !"N".equals(request.data.optString("inspection_option"))
                || Store.listed(visa.getJSONArray("excluded_centers"), request.data.optString("bound_gubun"))) {
            return AppApi.Answer.fail(-6, "The card promotion does not apply to this application.");
        }
        JSONObject shinhan = visa.getJSONObject("shinhan");
        if (!Store.listed(shinhan.getJSONArray("bins"), card.substring(0, 6))) {
            return AppApi.Answer.ok(new JSONObject().put("cert_code", "01"))
                    .withMessage("This card is not a Shinhan VISA promotion card.");
        }
        return AppApi.Answer.ok(new JSONObject().put("cert_code", "00")
                .put("promotion_code", shinhan.getString("promotion_code")));
    }

    private static AppApi.Answer bankAccount(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        JSONObject account = request.store.data.getJSONObject("bank_accounts").optJSONObject(request.data.optString("center"));
        if (account == null) {
            return AppApi.Answer.fail(-1, "This center takes no bank transfers.");
        }
        return AppApi.Answer.ok(new JSONObject().put("list", new JSONArray().put(account)));
    }

    /**
     * A transfer for the member's application, to its center's account, under the application's
     * payment number; one report a payment. The center confirms the money; the order stays unpaid.
     */
    private static AppApi.Answer depositReport(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        JSONObject data = request.data;
        JSONObject order = Orders.find(request.store, member.getString("userId"), data.optString("edi_grp_sno"));
        if (order == null || !order.optString("pay_sno").equals(data.optString("pay_sno"))) {
            return AppApi.Answer.fail(-6, "There is no such payment.");
        }
        JSONObject account = request.store.data.getJSONObject("bank_accounts").optJSONObject(order.getString("bound_gubun"));
        if (account == null || !account.getString("bank_cd").equals(data.optString("bank_cd"))
                || !account.getString("bbook_no").equals(data.optString("bbook_no"))) {
            return AppApi.Answer.fail(-6, "This is not the center's account.");
        }
        if (data.optString("on_name").trim().isEmpty() || !data.optString("on_ymd").matches("[0-9]{8}")) {
            return AppApi.Answer.fail(-7, "Enter the sender and the date of the transfer.");
        }
        JSONArray reports = request.store.data.getJSONArray("deposit_reports");
        if (Store.entry(reports, "pay_sno", data.getString("pay_sno")) != null) {
            return AppApi.Answer.fail(-6, "This transfer has already been reported.");
        }
        JSONObject report = new JSONObject().put("memId", member.getString("userId"));
        for (String key : new String[]{"edi_grp_sno", "pay_sno", "price", "on_bbook_mn", "bank_cd", "bbook_no", "on_name",
                "on_ymd", "receipt"}) {
            report.put(key, data.optString(key));
        }
        reports.put(report);
        return AppApi.Answer.ok(new JSONObject());
    }
}
