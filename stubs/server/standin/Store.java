package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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
}
