package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The order form: U010311 the member's applications of the day and points, U010309 a tracking
 * number not yet used on any order, U010314 the duty and VAT estimate from the declared prices and
 * data.json's customs rates, U010305 the member's saved receivers (data.json's receivers), and
 * U010301 the submitted application, which becomes a new order of the member (Orders' shape: the
 * detail record with its products in list, the uploaded images by part name under images). A
 * submitted draft (Drafts) gives the application its number and leaves the drafts.
 */
final class Applications {
    private static final String[] ORDER_KEYS = {"ord_type_cd", "bound_gubun", "inspection_option", "jehu_site_url",
            "global_deli_comp_cd", "global_invc_sno", "insurance_yn", "remove_box_option", "jehu_prod_deli_note",
            "tot_sales_tax_amt", "tot_shipping_amt", "tot_discount_amt", "tot_price", "rcv_nm_kor", "rcv_nm_eng",
            "jumin_no_yn", "jumin_no", "sample_yn", "rcv_phone1", "rcv_phone2", "rcv_phone3", "rcv_zipcode1",
            "rcv_zipcode2", "rcv_addr1", "rcv_addr2", "rcv_country_cd", "rcv_country_nm", "auto_pay_req_yn",
            "use_promotionId1", "use_promotionId2", "rep_use_yn1", "rep_use_yn2", "the_slim_yn", "vehicle",
            "super_pass_yn", "super_safe_yn"};
    private static final String[] PRODUCT_KEYS = {"prod_category", "prod_category_nm", "prod_item", "made_in_usa",
            "jehu_ord_sno", "jehu_price", "ord_qty", "global_deli_comp_cd", "global_invc_sno", "prod_color",
            "prod_size", "jehu_prod_nm_eng", "jehu_prod_img_url", "jehu_prod_url", "prod_brand"};
    private static final String[] RECEIVER_KEYS = {"rcv_nm_kor", "rcv_nm_eng", "rcv_phone1", "rcv_phone2",
            "rcv_phone3", "rcv_addr1", "rcv_addr2", "rcv_zipcode1", "rcv_zipcode2"};

    private Applications() {
    }

    static void register(AppApi app) {
        app.on("U010311", Applications::today);
        app.on("U010309", Applications::checkTracking);
        app.on("U010314", Applications::dutyEstimate);
        app.on("U010305", Applications::receivers);
        app.on("U010301", Applications::submit);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** How many applications the member made on today_date, and the member's points. */
    private static AppApi.Answer today(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        String day = request.data.getString("today_date");
        int count = 0;
        for (JSONObject order : Orders.of(request.store, member.getString("userId"))) {
            if (Orders.isApplication(order) && day.equals(order.optString("req_date"))) {
                count++;
            }
        }
        return AppApi.Answer.ok(new JSONObject().put("reqCnt", String.valueOf(count))
                .put("my_point", member.getString("my_point")));
    }

    /** True when some order, or a product of one, already carries the tracking number. */
    private static boolean trackingUsed(Store store, String number) throws JSONException {
        JSONArray orders = store.data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (number.equalsIgnoreCase(order.optString("global_invc_sno"))) {
                return true;
            }
            JSONArray products = order.optJSONArray("list");
            for (int j = 0; products != null && j < products.length(); j++) {
                if (number.equalsIgnoreCase(products.getJSONObject(j).optString("global_invc_sno"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static AppApi.Answer checkTracking(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        String number = request.data.optString("global_invc_sno").trim();
        if (number.isEmpty()) {
            return AppApi.Answer.fail(-7, "Enter the tracking number.");
        }
        if (trackingUsed(request.store, number)) {
            return AppApi.Answer.fail(-6, "Tracking number " + number + " is already on another application.");
        }
        return AppApi.Answer.ok(new JSONObject());
    }

    /**
     * Duty: each product's declared value (price x quantity) in won at the center's rate, times
     * its item's duty rate. VAT: the goods with the sales tax and shipping, less the discount, in
     * won, plus the duty, times the VAT rate. Won amounts are rounded down.
     */
    private static AppApi.Answer dutyEstimate(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        JSONObject customs = request.store.data.getJSONObject("customs");
        String rate = customs.getJSONObject("krw_per_unit").optString(request.data.optString("bound_gubun"));
        if (rate.isEmpty()) {
            return AppApi.Answer.fail(-6, "There is no estimate for this center.");
        }
        BigDecimal won = new BigDecimal(rate);
        JSONArray products = request.data.optJSONArray("list");
        if (products == null || products.length() == 0) {
            return AppApi.Answer.fail(-7, "Enter the products first.");
        }
        BigDecimal goods = BigDecimal.ZERO;
        BigDecimal duty = BigDecimal.ZERO;
        try {
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                BigDecimal value = new BigDecimal(product.getString("jehu_price"))
                        .multiply(new BigDecimal(product.getString("ord_qty"))).multiply(won);
                String percent = customs.getJSONObject("duty_percent").optString(product.optString("prod_item"),
                        customs.getString("duty_percent_default"));
                goods = goods.add(value);
                duty = duty.add(value.multiply(new BigDecimal(percent)).movePointLeft(2));
            }
            BigDecimal extras = amount(request, "tot_sales_tax_usd_amt").add(amount(request, "tot_shipping_usd_amt"))
                    .subtract(amount(request, "tot_discount_usd_amt")).multiply(won);
            duty = duty.setScale(0, RoundingMode.DOWN);
            BigDecimal vat = goods.add(extras).add(duty).multiply(new BigDecimal(customs.getString("vat_percent")))
                    .movePointLeft(2).setScale(0, RoundingMode.DOWN);
            return AppApi.Answer.ok(new JSONObject().put("tariff_fee", won(duty)).put("surtax_fee", won(vat))
                    .put("tariff_sum_fee", won(duty.add(vat))));
        } catch (NumberFormatException e) {
            return AppApi.Answer.fail(-6, "Enter the prices and quantities as numbers.");
        }
    }

    private static BigDecimal amount(AppApi.Request request, String key) {
        String value = request.data.optString(key).trim();
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    private static String won(BigDecimal amount) {
        return String.format(Locale.US, "%,d", amount.longValueExact());
    }

    private static JSONArray receiverBook(Store store, String userId) throws JSONException {
        JSONObject books = store.data.getJSONObject("receivers");
        if (!books.has(userId)) {
            books.put(userId, new JSONArray());
        }
        return books.getJSONArray(userId);
    }

    private static AppApi.Answer receivers(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        JSONArray book = receiverBook(request.store, member.getString("userId"));
        if (book.length() == 0) {
            return AppApi.Answer.fail(-1, "There are no saved receivers.");
        }
        return AppApi.Answer.ok(new JSONObject().put("list", book));
    }

    /** The first of the keys that the application leaves empty, or null. */
    private static String missing(JSONObject object, String... keys) {
        for (String key : keys) {
            if (object.optString(key).trim().isEmpty()) {
                return key;
            }
        }
        return null;
    }

    /**
     * Checks the application and stores it as the member's new order (status 00001 applied), its
     * products numbered, the images of the parts file0..n kept by part name for product n, and its
     * receiver added to the member's saved receivers.
     */
    private static AppApi.Answer submit(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        JSONObject data = request.data;
        JSONArray products = data.optJSONArray("list");
        String gap = missing(data, "ord_type_cd", "bound_gubun", "jehu_site_url", "rcv_nm_kor", "rcv_nm_eng",
                "rcv_phone1", "rcv_zipcode1", "rcv_addr1");
        boolean fast = "B".equals(data.optString("ord_type_cd")) && "N".equals(data.optString("inspection_option"));
        if (gap == null && fast) {
            gap = missing(data, "global_deli_comp_cd", "global_invc_sno");
        }
        if (gap == null && (products == null || products.length() == 0)) {
            gap = "list";
        }
        for (int i = 0; gap == null && i < products.length(); i++) {
            gap = missing(products.getJSONObject(i), "jehu_prod_nm_eng", "jehu_price", "ord_qty");
        }
        if (gap != null) {
            return AppApi.Answer.fail(-7, "The application is missing " + gap + ".");
        }
        if (fast && trackingUsed(request.store, data.getString("global_invc_sno").trim())) {
            return AppApi.Answer.fail(-6, "Tracking number " + data.getString("global_invc_sno")
                    + " is already on another application.");
        }
        String day = today();
        JSONObject draft = Drafts.find(request.store, member.getString("userId"), data.optString("edi_grp_sno"));
        String number = draft == null ? nextNumber(request.store, day) : draft.getString("edi_grp_sno");
        JSONObject images = Drafts.images(request.store, member.getString("userId"), products, request.files);
        JSONObject order = new JSONObject().put("memId", member.getString("userId")).put("edi_grp_sno", number)
                .put("ret_grp_sno", "").put("req_status_cd", "00001").put("ord_date", day).put("req_date", day)
                .put("sett_amt", "0").put("hold_yn", "N").put("hold_ymdh", "").put("bulk_gb", "").put("invc_sno", "")
                .put("edi_work_gbn", "").put("global_deli_url", "").put("worker_text", "");
        for (String key : ORDER_KEYS) {
            order.put(key, data.optString(key));
        }
        order.put("global_deli_comp_nm", carrierName(request.store, data.optString("bound_gubun"),
                data.optString("global_deli_comp_cd")));
        JSONArray list = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = new JSONObject().put("edi_sno", "E" + number.substring(2) + String.format("%02d", i + 1))
                    .put("jehu_site_url", data.optString("jehu_site_url")).put("status_cd", "00001");
            for (String key : PRODUCT_KEYS) {
                product.put(key, products.getJSONObject(i).optString(key));
            }
            if (images.has("file" + i)) {
                product.put("jehu_prod_img_url", "https://www.parcel-service.example/upload/" + number + "/file" + i);
            }
            list.put(product);
        }
        order.put("list", list).put("images", images);
        request.store.data.getJSONArray("orders").put(order);
        if (draft != null) {
            Drafts.remove(request.store, draft);
        }
        saveReceiver(request.store, member.getString("userId"), data);
        return AppApi.Answer.ok(new JSONObject().put("edi_grp_sno", number))
                .withMessage("Application " + number + " has been received.");
    }

    /** EX, the day as yyMMdd and a two-digit number counting that day's applications and drafts of all members. */
    static String nextNumber(Store store, String day) throws JSONException {
        String prefix = "EX" + day.substring(2);
        int last = 0;
        for (String kind : new String[]{"orders", "drafts"}) {
            JSONArray orders = store.data.getJSONArray(kind);
            for (int i = 0; i < orders.length(); i++) {
                String number = orders.getJSONObject(i).getString("edi_grp_sno");
                if (number.startsWith(prefix)) {
                    last = Math.max(last, Integer.parseInt(number.substring(prefix.length())));
                }
            }
        }
        return prefix + String.format(Locale.US, "%02d", last + 1);
    }

    /** The name of the carrier of that code in the center's country (the app's keyWord for U010303). */
    private static String carrierName(Store store, String bound, String code) throws JSONException {
        int at = java.util.Arrays.asList("00004", "00006", "00002", "00008", "00007", "00010", "00011", "00012")
                .indexOf(bound);
        String country = at < 0 ? "" : new String[]{"IN_JP", "IN_HK", "IN_KR", "IN_UK", "IN_FRA", "IN_FRC",
                "IN_ITA", "IN_CN"}[at];
        JSONObject carrier = Store.entry(store.data.getJSONObject("catalog").getJSONObject("carriers").optJSONArray(country),
                "code_valu", code);
        return carrier == null ? "" : carrier.getString("code_nm");
    }

    private static void saveReceiver(Store store, String userId, JSONObject data) throws JSONException {
        JSONObject receiver = new JSONObject();
        for (String key : RECEIVER_KEYS) {
            receiver.put(key, data.optString(key));
        }
        JSONArray book = receiverBook(store, userId);
        for (int i = 0; i < book.length(); i++) {
            boolean same = true;
            for (String key : RECEIVER_KEYS) {
                same &= receiver.getString(key).equals(book.getJSONObject(i).optString(key));
            }
            if (same) {
                return;
            }
        }
        book.put(receiver);
    }
}
