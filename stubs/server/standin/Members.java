package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Login and the member's own data: U000002 login, U010315 the member's config, U020105 the event
 * window, U050004 grade and counts, U010901 warehouse addresses, U020103/U020104 push-alarm flags.
 * A login opens a session: the secure_code it hands out must come back with every later request
 * (memId + secure_code), or the answer is -5 (log in again).
 */
final class Members {
    private Members() {
    }

    static void register(AppApi app) {
        app.on("U000002", Members::login);
        app.on("U010315", request -> AppApi.Answer.ok(config(request)));
        app.on("U020105", Members::eventWindow);
        app.on("U050004", Members::grade);
        app.on("U010901", Members::centerAddress);
        app.on("U020103", Members::alarmFlags);
        app.on("U020104", Members::saveAlarmFlags);
    }

    /** The member of a request whose session is open, or null. */
    static JSONObject signedIn(AppApi.Request request) throws JSONException {
        JSONObject member = find(request.store, request.data.optString("memId"));
        if (member == null || !member.has("secure_code")
                || !member.getString("secure_code").equals(request.data.optString("secure_code"))) {
            return null;
        }
        return member;
    }

    static AppApi.Answer sessionEnded() {
        return AppApi.Answer.fail(-5, "Your session has ended. Please log in again.");
    }

    private static JSONObject find(Store store, String userId) throws JSONException {
        return Store.entry(store.data.getJSONArray("members"), "userId", userId);
    }

    private static AppApi.Answer login(AppApi.Request request) throws JSONException {
        JSONObject member = find(request.store, request.data.getString("userId"));
        if (member == null || !member.getString("pwd").equals(request.data.getString("pwd"))) {
            return AppApi.Answer.fail(-1, "The ID or password is not correct.");
        }
        member.put("secure_code", UUID.randomUUID().toString());
        JSONObject data = new JSONObject();
        for (String key : new String[]{"userId", "email", "mem_nm", "mem_nm_eng", "cphone1", "cphone2", "cphone3", "secure_code"}) {
            data.put(key, member.get(key));
        }
        return AppApi.Answer.ok(data);
    }

    private static JSONObject config(AppApi.Request request) throws JSONException {
        return new JSONObject(request.store.data.getJSONObject("user_config").toString());
    }

    /** The event open now, if any, and the member's slim-payment flag. */
    private static AppApi.Answer eventWindow(AppApi.Request request) throws JSONException {
        JSONObject member = signedIn(request);
        if (member == null) {
            return sessionEnded();
        }
        JSONObject data = new JSONObject().put("slim_use_yn", member.getString("slim_use_yn"));
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        JSONArray events = request.store.data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (now.compareTo(event.getString("start_ymdh")) >= 0 && now.compareTo(event.getString("end_ymdh")) <= 0) {
                for (java.util.Iterator<String> keys = event.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, event.get(key));
                }
                break;
            }
        }
        return AppApi.Answer.ok(data);
    }

    /** A member without a grade is a general member (-1); the counts come with either answer. */
    private static AppApi.Answer grade(AppApi.Request request) throws JSONException {
        JSONObject member = signedIn(request);
        if (member == null) {
            return sessionEnded();
        }
        JSONObject data = new JSONObject();
        for (String key : new String[]{"mem_grade", "mem_grade_nm", "apply_use_cnt", "apply_use_amt", "discount_rate",
                "prem_mem_grade", "prem_mem_grade_cd", "cart_cnt", "buy_cnt", "cancel_cnt", "my_point"}) {
            data.put(key, member.opt(key));
        }
        return member.isNull("mem_grade") ? AppApi.Answer.fail(-1, "General member", data) : AppApi.Answer.ok(data);
    }

    /** The center's address lines, with the member's name and suite number filled in. */
    private static AppApi.Answer centerAddress(AppApi.Request request) throws JSONException {
        JSONObject member = signedIn(request);
        if (member == null) {
            return sessionEnded();
        }
        String center = request.data.getString("center");
        JSONArray lines = request.store.data.getJSONObject("centers").optJSONArray(center);
        if (lines == null) {
            return AppApi.Answer.fail(-1, "No such center.");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String text = line.getString("text").replace("{name}", member.getString("mem_nm_eng"))
                    .replace("{suite}", member.getString("suite"));
            list.put(new JSONObject().put("code", line.getString("code")).put("text", text));
        }
        return AppApi.Answer.ok(new JSONObject().put("center", center).put("list", list));
    }

    private static AppApi.Answer alarmFlags(AppApi.Request request) throws JSONException {
        JSONObject member = signedIn(request);
        if (member == null) {
            return sessionEnded();
        }
        JSONObject alarm = member.optJSONObject("alarm");
        JSONObject data = new JSONObject().put("existyn", alarm == null ? "N" : "Y");
        for (String flag : new String[]{"flag1", "flag2", "flag3", "flag4"}) {
            data.put(flag, alarm == null ? "Y" : alarm.getString(flag));
        }
        return AppApi.Answer.ok(data);
    }

    private static AppApi.Answer saveAlarmFlags(AppApi.Request request) throws JSONException {
        JSONObject member = signedIn(request);
        if (member == null) {
            return sessionEnded();
        }
        JSONObject alarm = new JSONObject();
        for (String flag : new String[]{"flag1", "flag2", "flag3", "flag4"}) {
            String value = request.data.optString(flag);
            if (!"Y".equals(value) && !"N".equals(value)) {
                return AppApi.Answer.fail(-7, "The alarm settings are incomplete.");
            }
            alarm.put(flag, value);
        }
        member.put("alarm", alarm);
        return AppApi.Answer.ok(new JSONObject());
    }
}
