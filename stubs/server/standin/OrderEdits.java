package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Changes to a member's application from its detail screens (data.json's order_edits: the total
 * limits, the partner cards' BINs, the promotion codes handed out and the product images kept):
 * U010111 sets the fields named P1..Pn to V1..Vn on the order or on its product edi_sno, U010113
 * removes a product's image, U010114 removes products, U010117 sets the packing way, U010121 adds
 * a product (its image, file0, kept), U010122 sets auto-pay with the member's coupons, U010310
 * tells whether a product has come in, U030316 checks a partner card's BIN and hands out a
 * promotion code that U010111 can then put on the order. An order is changed only while its
 * modify_status_all is Y (the receiver's fields also while modify_status_rcv is Y).
 */
final class OrderEdits {
    /** The fields of a product the app changes, by the name it sends; jehu_price_usd is the price. */
    private static final List<String> PRODUCT_FIELDS = Arrays.asList("jehu_price_usd", "ord_qty", "prod_brand",
            "jehu_prod_nm_eng", "prod_category", "prod_item", "prod_color", "prod_size", "made_in_usa", "jehu_ord_sno",
            "jehu_site_url", "jehu_prod_url", "jehu_prod_img_url", "global_deli_comp_cd", "global_invc_sno");
    private static final List<String> RECEIVER_FIELDS = Arrays.asList("rcv_nm_kor", "rcv_nm_eng", "rcv_jumin_no",
            "jumin_no_yn", "rcv_phone1", "rcv_phone2", "rcv_phone3", "rcv_zipcode1", "rcv_zipcode2", "rcv_addr1",
            "rcv_addr2", "sample_yn");
    private static final List<String> ORDER_FIELDS = Arrays.asList("tot_sales_tax_usd_amt", "tot_shipping_usd_amt",
            "tot_discount_usd_amt", "remove_box_option", "super_safe_yn", "inspection_option", "the_slim_yn",
            "super_pass_yn", "promotion_code", "insurance_yn");
    private static final List<String> YES_NO = Arrays.asList("made_in_usa", "insurance_yn", "jumin_no_yn", "sample_yn",
            "super_safe_yn", "inspection_option", "the_slim_yn", "super_pass_yn");
    /** The fields whose change moves the order's total, which must stay within its center's limit. */
    private static final List<String> MONEY = Arrays.asList("jehu_price_usd", "ord_qty", "tot_sales_tax_usd_amt",
            "tot_shipping_usd_amt", "tot_discount_usd_amt");

    private OrderEdits() {
    }

    static void register(AppApi app) {
        app.on("U010111", request -> Orders.change(request, OrderEdits::setFields));
        app.on("U010113", request -> Orders.change(request, OrderEdits::removeImage));
        app.on("U010114", request -> Orders.change(request, OrderEdits::removeProducts));
        app.on("U010117", request -> Orders.change(request, OrderEdits::packingWay));
        app.on("U010121", request -> Orders.change(request, OrderEdits::addProduct));
        app.on("U010122", request -> Orders.change(request, OrderEdits::autoPay));
        app.on("U010310", OrderEdits::inbound);
        app.on("U030316", OrderEdits::cardPromotion);
    }

    private static JSONObject config(AppApi.Request request) throws JSONException {
        return request.store.data.getJSONObject("order_edits");
    }

    private static boolean changeable(JSONObject order) {
        return "Y".equals(order.optString("modify_status_all"));
    }

    private static AppApi.Answer unchangeable() {
        return AppApi.Answer.fail(-6, "This application can no longer be changed.");
    }

    /** The product of the order with that number, or null. */
    private static JSONObject product(JSONObject order, String ediSno) throws JSONException {
        return Store.entry(order.getJSONArray("list"), "edi_sno", ediSno);
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String amount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The sum of the products' prices times their quantities, with tax and shipping, less the discount. */
    private static double total(JSONObject order) throws JSONException {
        JSONArray products = order.getJSONArray("list");
        double total = number(order.optString("tot_sales_tax_usd_amt", "0")) + number(order.optString("tot_shipping_usd_amt", "0"))
                - number(order.optString("tot_discount_usd_amt", "0"));
        for (int i = 0; i < products.length(); i++) {
            total += number(products.getJSONObject(i).getString("jehu_price")) * number(products.getJSONObject(i).getString("ord_qty"));
        }
        return total;
    }

    /** The carrier's name in any country's list, or "". */
    private static String carrierName(AppApi.Request request, String code) throws JSONException {
        JSONObject carriers = request.store.data.getJSONObject("catalog").getJSONObject("carriers");
        for (String country : carriers.keySet()) {
            JSONObject carrier = Store.entry(carriers.getJSONArray(country), "code_valu", code);
            if (carrier != null) {
                return carrier.getString("code_nm");
            }
        }
        return "";
    }

    /**
     * Sets each field P1..Pn to its value Vn, on a copy of the order first: a field the app may
     * not change, a value out of its rule, or a total over the center's limit (-8) leaves the
     * order as it was.
     */
    private static AppApi.Answer setFields(AppApi.Request request, JSONObject member, JSONObject order) throws JSONException {
        JSONObject changed = new JSONObject(order.toString());
        String ediSno = request.data.optString("edi_sno");
        JSONObject image = null;
        boolean money = false;
        for (int n = 1; request.data.has("P" + n); n++) {
            String field = request.data.getString("P" + n);
            String value = request.data.optString("V" + n);
            boolean receiver = RECEIVER_FIELDS.contains(field);
            if (!changeable(order) && !(receiver && "Y".equals(order.optString("modify_status_rcv")))) {
                return unchangeable();
            }
            if (YES_NO.contains(field) && !"Y".equals(value) && !"N".equals(value)) {
                return AppApi.Answer.fail(-6, field + " is Y or N.");
            }
            money |= MONEY.contains(field);
            if (PRODUCT_FIELDS.contains(field)) {
                JSONObject product = product(changed, ediSno);
                if (product == null) {
                    return AppApi.Answer.fail(-1, "There is no product " + ediSno + " on this application.");
                }
                String refused = setProductField(request, product, field, value);
                if (refused != null) {
                    return AppApi.Answer.fail(-6, refused);
                }
                if (field.equals("jehu_prod_img_url") || field.equals("jehu_prod_url")) {
                    image = product;
                }
            } else if (receiver || ORDER_FIELDS.contains(field)) {
                String refused = setOrderField(request, member, changed, field, value);
                if (refused != null) {
                    return AppApi.Answer.fail(-6, refused);
                }
            } else {
                return AppApi.Answer.fail(-6, field + " can't be changed here.");
            }
        }
        String limit = config(request).getJSONObject("total_limits").optString(order.getString("bound_gubun"));
        if (money && !limit.isEmpty() && total(changed) > number(limit)) {
            return AppApi.Answer.fail(-8, "With this change the total is over " + limit + ".");
        }
        JSONObject data = new JSONObject();
        if (image != null) {
            data.put("jehu_prod_img_url", keepImage(request, image));
        }
        for (String key : changed.keySet()) {
            order.put(key, changed.get(key));
        }
        return AppApi.Answer.ok(data);
    }

    /** Sets a product's field; the reason it's refused, or null. */
    private static String setProductField(AppApi.Request request, JSONObject product, String field, String value)
            throws JSONException {
        JSONObject catalog = request.store.data.getJSONObject("catalog");
        switch (field) {
            case "jehu_price_usd":
                if (!(number(value) > 0)) {
                    return "Enter the price.";
                }
                product.put("jehu_price", amount(number(value)));
                break;
            case "ord_qty":
                if (!value.matches("[1-9][0-9]{0,3}")) {
                    return "Enter the quantity.";
                }
                product.put("ord_qty", value);
                break;
            case "prod_category":
                JSONObject category = Store.entry(catalog.getJSONArray("categories"), "code_valu", value);
                if (category == null) {
                    return "There is no category " + value + ".";
                }
                product.put("prod_category", value).put("prod_category_nm", category.getString("code_nm"));
                break;
            case "prod_item":
                if (Store.entry(catalog.getJSONObject("items").optJSONArray(product.optString("prod_category")), "item_sno", value) == null) {
                    return "There is no item " + value + " in this category.";
                }
                product.put("prod_item", value);
                break;
            case "global_deli_comp_cd":
                product.put(field, value).put("global_deli_comp_nm", carrierName(request, value));
                break;
            default:
                product.put(field, value);
        }
        product.put("tot_jehu_price", amount(number(product.getString("jehu_price")) * number(product.getString("ord_qty"))));
        return null;
    }

    /** Sets an order's field; the reason it's refused, or null. */
    private static String setOrderField(AppApi.Request request, JSONObject member, JSONObject order, String field,
                                        String value) throws JSONException {
        switch (field) {
            case "tot_sales_tax_usd_amt":
            case "tot_shipping_usd_amt":
            case "tot_discount_usd_amt":
                if (!(number(value) >= 0)) {
                    return "Enter the amount.";
                }
                order.put(field, amount(number(value)));
                break;
            case "rcv_jumin_no":
                // A business number (3, 2 and 5 digits) is kept in its three parts.
                boolean business = value.matches("[0-9]{10}");
                order.put("jumin_no1", business ? value.substring(0, 3) : value)
                        .put("jumin_no2", business ? value.substring(3, 5) : "")
                        .put("jumin_no3", business ? value.substring(5) : "");
                break;
            case "remove_box_option":
                // The options asked for, by their names.
                order.put(field, value).put("remove_box_option_nm", value);
                break;
            case "promotion_code":
                JSONObject issued = config(request).getJSONObject("promotion_codes").optJSONObject(value);
                if (!value.isEmpty() && (issued == null || !issued.getString("memId").equals(member.getString("userId")))) {
                    return "This promotion code was not given to you.";
                }
                order.put(field, value).put("card_cd", issued == null ? "" : issued.getString("card_cd"));
                break;
            case "insurance_yn":
            case "inspection_option":
                // Kept on the order's products too, which the product screens read.
                order.put(field, value);
                JSONArray products = order.getJSONArray("list");
                for (int i = 0; i < products.length(); i++) {
                    products.getJSONObject(i).put(field, value);
                }
                break;
            default:
                order.put(field, value);
        }
        return null;
    }

    /**
     * Keeps the image sent with the request (file0) as the product's, or drops a kept one when the
     * image is a URL; the product's image address either way.
     */
    private static String keepImage(AppApi.Request request, JSONObject product) throws JSONException {
        JSONObject images = config(request).getJSONObject("product_images");
        String ediSno = product.getString("edi_sno");
        AppApi.Upload file = request.files.get("file0");
        if (file == null) {
            images.remove(ediSno);
            String url = product.optString("jehu_prod_url");
            product.put("jehu_prod_img_url", url);
            return url;
        }
        images.put(ediSno, new JSONObject().put("file_name", file.fileName)
                .put("image", Base64.getEncoder().encodeToString(file.bytes)));
        String url = config(request).getString("image_url") + ediSno + "/" + file.fileName;
        product.put("jehu_prod_img_url", url).put("jehu_prod_url", "");
        return url;
    }

    private static AppApi.Answer removeImage(AppApi.Request request, JSONObject member, JSONObject order) throws JSONException {
        if (!changeable(order)) {
            return unchangeable();
        }
        JSONObject product = product(order, request.data.optString("edi_sno"));
        if (product == null) {
            return AppApi.Answer.fail(-1, "There is no such product on this application.");
        }
        product.put("jehu_prod_img_url", "").put("jehu_prod_url", "");
        config(request).getJSONObject("product_images").remove(product.getString("edi_sno"));
        return AppApi.Answer.ok(new JSONObject().put("jehu_prod_img_url", ""));
    }

    /** Removes the listed products; at least one product stays on the application. */
    private static AppApi.Answer removeProducts(AppApi.Request request, JSONObject member, JSONObject order) throws JSONException {
        if (!changeable(order)) {
            return unchangeable();
        }
        JSONArray listed = request.data.optJSONArray("list");
        JSONArray products = order.getJSONArray("list");
        if (listed == null || listed.length() == 0) {
            return AppApi.Answer.fail(-7, "Choose the products to delete.");
        }
        for (int i = 0; i < listed.length(); i++) {
            if (product(order, listed.getJSONObject(i).getString("edi_sno")) == null) {
                return AppApi.Answer.fail(-6, "Product " + listed.getJSONObject(i).getString("edi_sno")
                        + " is not on this application.");
            }
        }
        if (listed.length() >= products.length()) {
            return AppApi.Answer.fail(-6, "An application keeps at least one product.");
        }
        for (int i = products.length() - 1; i >= 0; i--) {
            if (Store.entry(listed, "edi_sno", products.getJSONObject(i).getString("edi_sno")) != null) {
                config(request).getJSONObject("product_images").remove(products.getJSONObject(i).getString("edi_sno"));
                products.remove(i);
            }
        }
        return AppApi.Answer.ok(new JSONObject());
    }

    /** The packing way: a packing code (C233) that is in use. */
    private static AppApi.Answer packingWay(AppApi.Request request, JSONObject member, JSONObject order) throws JSONException {
        if (!changeable(order)) {
            return unchangeable();
        }
        String note = request.data.optString("jehu_prod_deli_note");
        JSONObject code = Store.entry(request.store.data.getJSONObject("catalog").getJSONObject("codes").getJSONArray("C233"),
                "codeValu", note);
        if (code == null || !"Y".equals(code.getString("status"))) {
            return AppApi.Answer.fail(-6, "There is no packing way " + note + ".");
        }
        order.put("jehu_prod_deli_note", note);
        return AppApi.Answer.ok(new JSONObject());
    }

    /** A new product on the application, numbered after the highest product number in the store, with its image. */
    private static AppApi.Answer addProduct(AppApi.Request request, JSONObject member, JSONObject order) throws JSONException {
        if (!changeable(order)) {
            return unchangeable();
        }
        JSONObject category = Store.entry(request.store.data.getJSONObject("catalog").getJSONArray("categories"), "code_valu",
                request.data.optString("prod_category"));
        if (category == null) {
            return AppApi.Answer.fail(-6, "Choose the category.");
        }
        if (request.data.optString("jehu_prod_nm_eng").trim().isEmpty()) {
            return AppApi.Answer.fail(-7, "Enter the product name.");
        }
        JSONArray products = order.getJSONArray("list");
        JSONObject first = products.getJSONObject(0);
        JSONObject product = new JSONObject().put("edi_sno", nextProductNumber(request.store));
        for (String key : new String[]{"jehu_prod_nm_eng", "prod_brand", "made_in_usa", "jehu_ord_sno", "jehu_site_url",
                "jehu_prod_url", "prod_color", "prod_size", "global_deli_comp_cd", "global_invc_sno"}) {
            product.put(key, request.data.optString(key));
        }
        for (String key : new String[]{"status_cd", "req_status_cd", "req_status_nm", "status_nm", "insurance_yn",
                "modify_status_fast", "bound_gubun", "trans_gb", "global_deli_url"}) {
            product.put(key, first.optString(key));
        }
        product.put("jehu_price", "0").put("ord_qty", "0").put("prod_category", category.getString("code_valu"))
                .put("prod_category_nm", category.getString("code_nm")).put("inspection_option", order.getString("inspection_option"))
                .put("global_deli_comp_nm", carrierName(request, product.getString("global_deli_comp_cd")));
        for (String[] field : new String[][]{{"jehu_price_usd", request.data.optString("jehu_price")},
                {"ord_qty", request.data.optString("ord_qty")}}) {
            String refused = setProductField(request, product, field[0], field[1]);
            if (refused != null) {
                return AppApi.Answer.fail(-6, refused);
            }
        }
        products.put(product);
        String limit = config(request).getJSONObject("total_limits").optString(order.getString("bound_gubun"));
        if (!limit.isEmpty() && total(order) > number(limit)) {
            products.remove(products.length() - 1);
            return AppApi.Answer.fail(-8, "With this product the total is over " + limit + ".");
        }
        product.put("jehu_prod_img_url", request.data.optString("jehu_prod_img_url"));
        if (request.files.containsKey("file0")) {
            keepImage(request, product);
        }
        return AppApi.Answer.ok(new JSONObject().put("edi_sno", product.getString("edi_sno")));
    }

    /** E and the number after the highest product number of all orders. */
    private static String nextProductNumber(Store store) throws JSONException {
        long highest = 0;
        JSONArray orders = store.data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONArray products = orders.getJSONObject(i).getJSONArray("list");
            for (int j = 0; j < products.length(); j++) {
                highest = Math.max(highest, Long.parseLong(products.getJSONObject(j).getString("edi_sno").substring(1)));
            }
        }
        return "E" + (highest + 1);
    }

    /** Auto-pay Y with no coupon or the member's coupons of the order's type, or N with none. */
    private static AppApi.Answer autoPay(AppApi.Request request, JSONObject member, JSONObject order) throws JSONException {
        String yn = request.data.optString("auto_pay_req_yn");
        if (!"Y".equals(yn) && !"N".equals(yn)) {
            return AppApi.Answer.fail(-6, "auto_pay_req_yn is Y or N.");
        }
        String[] coupons = {request.data.optString("use_promotionId1"), request.data.optString("use_promotionId2")};
        for (String coupon : coupons) {
            JSONObject held = Store.entry(member.getJSONArray("coupons"), "id", coupon);
            if (!coupon.isEmpty() && ("N".equals(yn) || held == null
                    || !held.getString("ordTypeCd").equals(order.getString("ord_type_cd")))) {
                return AppApi.Answer.fail(-6, "Coupon " + coupon + " can't be used for this application.");
            }
        }
        order.put("auto_pay_req_yn", yn).put("use_promotionId1", coupons[0]).put("use_promotionId2", coupons[1]);
        return AppApi.Answer.ok(new JSONObject())
                .withMessage("Y".equals(yn) ? "Auto-pay is on." : "Auto-pay is off.");
    }

    /** When the product came in (in_ymdh), or that it hasn't yet. */
    private static AppApi.Answer inbound(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        String ediSno = request.data.optString("edi_sno");
        for (JSONObject order : Orders.of(request.store, member.getString("userId"))) {
            JSONObject product = product(order, ediSno);
            if (product != null) {
                String in = product.optString("in_ymdh");
                return AppApi.Answer.ok(new JSONObject().put("in_ymdh", in).put("mesg", in.isEmpty()
                        ? product.getString("jehu_prod_nm_eng") + " has not come in yet."
                        : product.getString("jehu_prod_nm_eng") + " came in on " + in.substring(0, 4) + "-"
                        + in.substring(4, 6) + "-" + in.substring(6, 8) + "."));
            }
        }
        return AppApi.Answer.fail(-1, "There is no product " + ediSno + ".");
    }

    /**
     * A partner card's promotion, for an order of The Fast (no inspection) awaiting payment: a card
     * number whose BIN (its first six digits) is one of the card's (cert_code 00) gets a promotion
     * code, kept for the member; another is refused (01).
     */
    private static AppApi.Answer cardPromotion(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        String binNo = request.data.optString("binNo");
        // The Hana VISA screen sends no card_cd: its card is the Hana VIVA card (00012).
        String cardCd = request.data.optString("card_cd", "00012");
        JSONArray bins = config(request).getJSONObject("card_bins").optJSONArray(cardCd);
        if (!binNo.matches("[0-9]{16}") || bins == null) {
            return AppApi.Answer.fail(-6, "Enter the 16 digits of the card.");
        }
        boolean eligible = "N".equals(request.data.optString("inspection_option"))
                && "00004".equals(request.data.optString("req_status_cd"));
        boolean known = false;
        for (int i = 0; i < bins.length(); i++) {
            known |= binNo.startsWith(bins.getString(i));
        }
        if (!eligible || !known) {
            return AppApi.Answer.ok(new JSONObject().put("cert_code", "01"))
                    .withMessage(eligible ? "This card is not eligible for the promotion." : "This application can't take the promotion.");
        }
        JSONObject codes = config(request).getJSONObject("promotion_codes");
        String code = String.format(Locale.US, "PRM%s%04d", cardCd, codes.length() + 1);
        codes.put(code, new JSONObject().put("memId", member.getString("userId")).put("card_cd", cardCd));
        return AppApi.Answer.ok(new JSONObject().put("cert_code", "00").put("promotion_code", code));
    }
}
