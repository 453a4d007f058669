package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The members' unfinished applications (data.json's drafts): U010105 saves one (the order form's
 * U010301 payload, its images kept by part name; a draft of the member's that it names is
 * updated), U010103 lists the member's drafts newest first, U010104 answers one as the form reads
 * it back, U010108 deletes the member's drafts that the list names. A draft carries the number its
 * application will have; a submitted draft (U010301) leaves the list.
 */
final class Drafts {
    /** Where a draft's stored image is shown from; the form takes such an address as an attached photo. */
    static final String IMAGE_URL = "https://www.forwarding.example/draft/";

    private Drafts() {
    }

    static void register(AppApi app) {
        app.on("U010105", Drafts::save);
        app.on("U010103", Drafts::list);
        app.on("U010104", Drafts::load);
        app.on("U010108", Drafts::delete);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The member's draft of that number, or null. */
    static JSONObject find(Store store, String memId, String ediGrpSno) throws JSONException {
        for (JSONObject draft : of(store, memId)) {
            if (draft.getString("edi_grp_sno").equals(ediGrpSno)) {
                return draft;
            }
        }
        return null;
    }

    private static List<JSONObject> of(Store store, String memId) throws JSONException {
        return Store.entries(store.data.getJSONArray("drafts"), "memId", memId);
    }

    /** Takes the draft out of the store. */
    static void remove(Store store, JSONObject draft) throws JSONException {
        JSONArray drafts = store.data.getJSONArray("drafts");
        for (int i = 0; i < drafts.length(); i++) {
            if (drafts.get(i) == draft) {
                drafts.remove(i);
                return;
            }
        }
    }

    /**
     * The image of each product of a form, by part name fileN: the file sent for product N, else
     * the stored draft image that the product's jehu_prod_img_url names.
     */
    static JSONObject images(Store store, String memId, JSONArray products, java.util.Map<String, AppApi.Upload> files)
            throws JSONException {
        JSONObject images = new JSONObject();
        for (int i = 0; products != null && i < products.length(); i++) {
            AppApi.Upload upload = files.get("file" + i);
            String url = products.getJSONObject(i).optString("jehu_prod_img_url");
            if (upload != null) {
                images.put("file" + i, new JSONObject().put("file_name", upload.fileName)
                        .put("bytes", Base64.getEncoder().encodeToString(upload.bytes)));
            } else if (url.startsWith(IMAGE_URL)) {
                String[] path = url.substring(IMAGE_URL.length()).split("/");
                JSONObject draft = find(store, memId, path[0]);
                JSONObject kept = draft == null ? null : draft.getJSONObject("images").optJSONObject(path[1]);
                if (kept != null) {
                    images.put("file" + i, kept);
                }
            }
        }
        return images;
    }

    private static AppApi.Answer save(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        String userId = member.getString("userId");
        if (request.data.optString("bound_gubun").isEmpty()) {
            return AppApi.Answer.fail(-7, "Choose a center before you save the application.");
        }
        JSONObject images = images(request.store, userId, request.data.optJSONArray("list"), request.files);
        JSONObject old = find(request.store, userId, request.data.optString("edi_grp_sno"));
        JSONObject draft = new JSONObject(request.data.toString()).put("memId", userId).put("images", images);
        draft.remove("secure_code");
        if (!draft.has("list")) {
            draft.put("list", new JSONArray());
        }
        String time = now();
        if (old == null) {
            draft.put("edi_grp_sno", Applications.nextNumber(request.store, time.replace("-", "").substring(0, 8)))
                    .put("in_ymdh", time);
        } else {
            draft.put("in_ymdh", old.getString("in_ymdh"));
            remove(request.store, old);
        }
        request.store.data.getJSONArray("drafts").put(draft.put("upd_ymdh", time));
        return AppApi.Answer.ok(new JSONObject().put("edi_grp_sno", draft.getString("edi_grp_sno")))
                .withMessage("Your application has been saved as " + draft.getString("edi_grp_sno") + ".");
    }

    private static AppApi.Answer list(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        List<JSONObject> drafts = of(request.store, member.getString("userId"));
        drafts.sort((a, b) -> (b.optString("upd_ymdh") + b.optString("edi_grp_sno"))
                .compareTo(a.optString("upd_ymdh") + a.optString("edi_grp_sno")));
        JSONArray list = new JSONArray();
        for (JSONObject draft : drafts) {
            JSONArray products = draft.getJSONArray("list");
            String name = products.length() == 0 ? "" : products.getJSONObject(0).optString("jehu_prod_nm_eng");
            if (products.length() > 1) {
                name += " +" + (products.length() - 1);
            }
            list.put(new JSONObject().put("edi_grp_sno", draft.getString("edi_grp_sno"))
                    .put("bound_gubun", draft.optString("bound_gubun")).put("ord_type", draft.optString("ord_type_cd"))
                    .put("inspection_option", draft.optString("inspection_option"))
                    .put("the_slim_yn", draft.optString("the_slim_yn")).put("super_pass_yn", draft.optString("super_pass_yn"))
                    .put("ord_date", draft.getString("in_ymdh").replace("-", "").substring(0, 8))
                    .put("in_ymdh", draft.getString("in_ymdh")).put("upd_ymdh", draft.getString("upd_ymdh"))
                    .put("prod_nm", name).put("cnt", products.length()).put("rnum", list.length() + 1)
                    .put("rk", list.length() + 1));
        }
        return AppApi.Answer.ok(new JSONObject().put("listCount", String.valueOf(list.length())).put("list", list));
    }

    /** The draft as it was saved, each stored image named by its address. */
    private static AppApi.Answer load(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        String number = request.data.getString("edi_grp_sno");
        JSONObject draft = find(request.store, member.getString("userId"), number);
        if (draft == null) {
            return AppApi.Answer.fail(-1, "The saved application " + number + " no longer exists.");
        }
        JSONObject data = new JSONObject(draft.toString());
        JSONObject images = data.getJSONObject("images");
        JSONArray products = data.getJSONArray("list");
        for (int i = 0; i < products.length(); i++) {
            if (images.has("file" + i)) {
                products.getJSONObject(i).put("jehu_prod_img_url", IMAGE_URL + number + "/file" + i);
            }
        }
        data.remove("memId");
        data.remove("images");
        return AppApi.Answer.ok(data);
    }

    private static AppApi.Answer delete(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        JSONArray numbers = request.data.optJSONArray("list");
        int deleted = 0;
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            JSONObject draft = find(request.store, member.getString("userId"),
                    numbers.getJSONObject(i).optString("edi_grp_sno"));
            if (draft != null) {
                remove(request.store, draft);
                deleted++;
            }
        }
        if (deleted == 0) {
            return AppApi.Answer.fail(-1, "None of these saved applications exists.");
        }
        return AppApi.Answer.ok(new JSONObject()).withMessage(deleted + " saved application(s) deleted.");
    }
}
