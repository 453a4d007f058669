package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's data, held in memory: seeded from data.json beside this class at each start, and
 * read and changed by the handlers (one request at a time).
 */
public final class Store {
    /** The whole store; its keys are those of data.json. */
    public final JSONObject data;

    private Store(JSONObject data) {
        this.data = data;
    }

    static Store load() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("missing data.json beside the stand-in");
            }
            return new Store(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The entry of the list whose key has the value, or null; a missing list has none. */
    static JSONObject entry(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The entries of the list whose key has the value, in the list's order. */
    static List<JSONObject> entries(JSONArray list, String key, String value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                found.add(list.getJSONObject(i));
            }
        }
        return found;
    }

    /** Whether the list of texts holds the value. */
    static boolean listed(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
