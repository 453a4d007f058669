package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The customer center: U050008 each center's local time and release cutoff (center_hours in
 * data.json: its time zone and cutoff, computed for now), U050009 the centers' coming holidays
 * (center_holidays), U020101/U020102 the notices (notices), U010601 the member's inquiries newest
 * first, U010602 one inquiry with its photos and answers, U010603 the member's applications to
 * pick from, U010611 a new inquiry with its photos (inquiries: each with its memId, its photos'
 * names and bytes in Base64, and its answers). The photos are served at FILES (files()).
 */
final class Support {
    static final String FILES = "/mobile/upload/";

    private Support() {
    }

    static void register(AppApi app) {
        app.on("U050008", Support::centerTimes);
        app.on("U050009", Support::holidays);
        app.on("U020101", Support::notices);
        app.on("U020102", Support::notice);
        app.on("U010601", Support::inquiries);
        app.on("U010602", Support::inquiry);
        app.on("U010603", Support::applications);
        app.on("U010611", Support::send);
    }

    /** Serves an inquiry's photo, FILES + artl_sno/index, from the store; notes its address there as upload_url. */
    static HttpHandler files(Store store, HttpServer server) {
        try {
            store.data.put("upload_url", "http://127.0.0.1:" + server.getAddress().getPort() + FILES);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return exchange -> {
            String[] path = exchange.getRequestURI().getPath().substring(FILES.length()).split("/");
            byte[] bytes = null;
            synchronized (store) {
                try {
                    JSONObject inquiry = find(store, path[0]);
                    JSONArray photos = inquiry == null ? new JSONArray() : inquiry.getJSONArray("photos");
                    int index = Integer.parseInt(path[1]);
                    if (index < photos.length()) {
                        bytes = Base64.getDecoder().decode(photos.getJSONObject(index).getString("data"));
                    }
                } catch (JSONException | RuntimeException e) {
                    bytes = null;
                }
            }
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (bytes != null) {
                    out.write(bytes);
                }
            }
        };
    }

    private static AppApi.Answer centerTimes(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        JSONObject centers = request.store.data.getJSONObject("center_hours");
        JSONArray list = new JSONArray();
        for (Iterator<String> codes = centers.keys(); codes.hasNext(); ) {
            String code = codes.next();
            JSONObject center = centers.getJSONObject(code);
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of(center.getString("zone")));
            boolean holiday = now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY
                    || !coming(request.store, code, now.toLocalDate(), now.toLocalDate()).isEmpty();
            list.put(new JSONObject().put("code_valu", code).put("close_time", center.getString("close_time"))
                    .put("cur_time", now.format(DateTimeFormatter.ofPattern("HH:mm a (EEE)", Locale.US)))
                    .put("holiday_yn", holiday ? "Y" : "N"));
        }
        return AppApi.Answer.ok(new JSONObject().put("list", list));
    }

    /** The holidays of the center (any center for null) from one day to another, both in. */
    private static List<JSONObject> coming(Store store, String code, LocalDate from, LocalDate to) throws JSONException {
        JSONArray holidays = store.data.getJSONArray("center_holidays");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < holidays.length(); i++) {
            JSONObject holiday = holidays.getJSONObject(i);
            LocalDate date = LocalDate.parse(holiday.getString("date"));
            if ((code == null || code.equals(holiday.getString("center"))) && !date.isBefore(from)
                    && (to == null || !date.isAfter(to))) {
                found.add(holiday);
            }
        }
        return found;
    }

    private static AppApi.Answer holidays(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        JSONArray list = new JSONArray();
        for (JSONObject holiday : coming(request.store, null, LocalDate.now(ZoneId.of("Asia/Seoul")), null)) {
            list.put(new JSONObject().put("holidayMsg", request.store.data.getJSONObject("bound_names")
                    .getString(holiday.getString("center")) + ": no release on " + holiday.getString("date")
                    + " (" + holiday.getString("name") + ")"));
        }
        return AppApi.Answer.ok(new JSONObject().put("holidayMsgList", list));
    }

    /** The items after listKey (a number; none, "" or "0" for the first page), listCnt of them, with the total. */
    private static JSONObject page(List<JSONObject> items, AppApi.Request request, String key, String... keys)
            throws JSONException {
        String listKey = request.data.optString("listKey");
        int start = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getString(key).equals(listKey)) {
                start = i + 1;
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject item : items.subList(start, Math.min(items.size(), start + request.data.getInt("listCnt")))) {
            JSONObject row = new JSONObject();
            for (String name : keys) {
                row.put(name, item.opt(name));
            }
            list.put(row);
        }
        return new JSONObject().put("totalCount", items.size()).put("list", list);
    }

    /** Newest (highest artl_sno) first. */
    private static List<JSONObject> newestFirst(JSONArray array, String memId) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (memId == null || memId.equals(array.getJSONObject(i).getString("memId"))) {
                items.add(array.getJSONObject(i));
            }
        }
        items.sort(Comparator.comparingLong((JSONObject item) -> Long.parseLong(item.optString("artl_sno"))).reversed());
        return items;
    }

    private static AppApi.Answer notices(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        return AppApi.Answer.ok(page(newestFirst(request.store.data.getJSONArray("notices"), null), request,
                "artl_sno", "artl_sno", "title", "ymdh", "newflag", "essen_yn"));
    }

    private static AppApi.Answer notice(AppApi.Request request) throws JSONException {
        if (Members.signedIn(request) == null) {
            return Members.sessionEnded();
        }
        JSONArray notices = request.store.data.getJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject notice = notices.getJSONObject(i);
            if (notice.getString("artl_sno").equals(request.data.optString("artl_sno"))) {
                return AppApi.Answer.ok(new JSONObject().put("title", notice.getString("title"))
                        .put("ymdh", notice.getString("ymdh")).put("cnte", notice.getString("cnte")));
            }
        }
        return AppApi.Answer.fail(-1, "There is no such notice.");
    }

    private static JSONObject find(Store store, String artlSno) throws JSONException {
        return Store.entry(store.data.getJSONArray("inquiries"), "artl_sno", artlSno);
    }

    private static AppApi.Answer inquiries(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject inquiry : newestFirst(request.store.data.getJSONArray("inquiries"), member.getString("userId"))) {
            rows.add(new JSONObject().put("artl_sno", inquiry.getString("artl_sno")).put("title", inquiry.getString("title"))
                    .put("reg_date", inquiry.getString("reg_date"))
                    .put("reply_gb", inquiry.getJSONArray("answers").length() > 0 ? "Y" : "N"));
        }
        return AppApi.Answer.ok(page(rows, request, "artl_sno", "artl_sno", "title", "reg_date", "reply_gb"));
    }

    /** The question with its photos' addresses and names, then each answer. */
    private static AppApi.Answer inquiry(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        JSONObject inquiry = find(request.store, request.data.optString("artl_sno"));
        if (inquiry == null || !inquiry.getString("memId").equals(member.getString("userId"))) {
            return AppApi.Answer.fail(-1, "There is no such inquiry.");
        }
        JSONObject question = new JSONObject();
        for (String key : new String[]{"title", "reg_date", "cnte", "ctgr_sno", "edi_grp_sno"}) {
            question.put(key, inquiry.getString(key));
        }
        JSONArray photos = inquiry.getJSONArray("photos");
        for (int i = 0; i < photos.length(); i++) {
            String suffix = i == 0 ? "" : String.valueOf(i + 1);
            question.put("attch_file" + suffix, request.store.data.getString("upload_url") + inquiry.getString("artl_sno") + "/" + i);
            question.put("attch_file_nm" + suffix, photos.getJSONObject(i).getString("name"));
        }
        JSONArray list = new JSONArray().put(question);
        JSONArray answers = inquiry.getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            list.put(answers.getJSONObject(i));
        }
        return AppApi.Answer.ok(new JSONObject().put("list", list));
    }

    /** The member's applications (not returns), listCnt after listKey, each with its first product. */
    private static AppApi.Answer applications(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : Orders.of(request.store, member.getString("userId"))) {
            if (Orders.isApplication(order)) {
                rows.add(new JSONObject().put("edi_grp_sno", order.getString("edi_grp_sno"))
                        .put("bound_gubun", order.getString("bound_gubun")).put("req_status_cd", order.getString("req_status_cd"))
                        .put("prod_nm", order.getJSONArray("list").getJSONObject(0).getString("jehu_prod_nm_eng"))
                        .put("vehicle", order.getString("vehicle")));
            }
        }
        return AppApi.Answer.ok(page(rows, request, "edi_grp_sno", "edi_grp_sno", "bound_gubun", "req_status_cd",
                "prod_nm", "vehicle"));
    }

    /** Stores a new inquiry with the photos sent as its file parts; an application named must be the member's. */
    private static AppApi.Answer send(AppApi.Request request) throws JSONException {
        JSONObject member = Members.signedIn(request);
        if (member == null) {
            return Members.sessionEnded();
        }
        String title = request.data.optString("title").trim();
        String content = request.data.optString("content").trim();
        String ediGrpSno = request.data.optString("edi_grp_sno");
        if (title.isEmpty() || content.isEmpty()) {
            return AppApi.Answer.fail(-7, "Write a title and your inquiry.");
        }
        if (!ediGrpSno.isEmpty() && Orders.find(request.store, member.getString("userId"), ediGrpSno) == null) {
            return AppApi.Answer.fail(-6, "That application is not yours.");
        }
        JSONArray inquiries = request.store.data.getJSONArray("inquiries");
        long artlSno = 0;
        for (int i = 0; i < inquiries.length(); i++) {
            artlSno = Math.max(artlSno, Long.parseLong(inquiries.getJSONObject(i).getString("artl_sno")));
        }
        JSONArray photos = new JSONArray();
        for (AppApi.Upload upload : request.files.values()) {
            photos.put(new JSONObject().put("name", upload.fileName)
                    .put("data", Base64.getEncoder().encodeToString(upload.bytes)));
        }
        inquiries.put(new JSONObject().put("artl_sno", String.valueOf(artlSno + 1)).put("memId", member.getString("userId"))
                .put("ctgr_sno", request.data.optString("ctgrSno")).put("edi_grp_sno", ediGrpSno).put("title", title)
                .put("cnte", content).put("email", request.data.optString("email"))
                .put("reg_date", ZonedDateTime.now(ZoneId.of("Asia/Seoul")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                .put("photos", photos).put("answers", new JSONArray()));
        return AppApi.Answer.ok(new JSONObject()).withMessage("Your inquiry has been sent.");
    }
}
