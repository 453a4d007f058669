package standin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * U000000, the version check. Compares the app's versionCode with the newest one in the data
 * (latest) and the oldest one still served (minimum): update "N" when the app is up to date, else
 * "Y" with forced "Y" below the minimum. avail_yn and its message say whether the service is open.
 */
final class VersionCheck implements AppApi.Handler {

    @Override
    public AppApi.Answer handle(AppApi.Request request) throws JSONException {
        JSONObject version = request.store.data.getJSONObject("version");
        int app = Integer.parseInt(request.data.getString("version"));
        JSONObject data = new JSONObject();
        data.put("avail_yn", version.getString("avail_yn"));
        data.put("message", version.getString("message"));
        if (app >= version.getInt("latest")) {
            data.put("update", "N");
        } else {
            data.put("update", "Y");
            data.put("forced", app < version.getInt("minimum") ? "Y" : "N");
        }
        return AppApi.Answer.ok(data);
    }
}
