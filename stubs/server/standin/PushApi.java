package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The push SDK's own server, POST /apms/{endpoint} as the SDK's ApiClient posts it: form field d,
 * AES as its EncryptionUtil does it (key cut or padded to 16 bytes, ECB, Base64). deviceCert.m
 * sends d = AES(body) under the SDK's fixed key; every other endpoint d = AES({id: appUserId,
 * data: AES(body) under the device's encKey}) under the fixed key. The answer {code, msg, ...},
 * "000" for OK, goes back under the key the SDK reads it with (plain where it has none the stand-in
 * knows, as for an unknown device).
 * deviceCert.m registers the device (by uuid; its app key must be the app's) and answers its
 * appUserId and encKey with the app's window and flags from data.json's push.app, whose license
 * is never A. The others record what they are sent on the device; an unknown device is refused.
 */
final class PushApi implements HttpHandler {
    static final String PATH = "/apms/";
    private static final String CERT_KEY = "YOUR_ENC_KEY";

    private final Store store;

    PushApi(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(PATH.length());
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // the key the SDK reads the answer with; with none it reads plain text
        String key = endpoint.equals("deviceCert.m") ? CERT_KEY : null;
        JSONObject answer;
        try {
            String sealed = URLDecoder.decode(form.substring(form.indexOf("d=") + 2), StandardCharsets.UTF_8);
            JSONObject outer = new JSONObject(aes(Cipher.DECRYPT_MODE, sealed, CERT_KEY));
            synchronized (store) {
                JSONObject push = store.data.getJSONObject("push");
                if (endpoint.equals("deviceCert.m")) {
                    answer = deviceCert(push, outer);
                } else {
                    JSONObject device = Store.entry(push.getJSONArray("devices"), "appUserId", outer.getString("id"));
                    if (device == null) {
                        answer = fail("103", "unknown device");
                    } else {
                        key = device.getString("encKey");
                        JSONObject body = new JSONObject(aes(Cipher.DECRYPT_MODE, outer.getString("data"), key));
                        answer = record(push, device, endpoint, body);
                    }
                }
            }
        } catch (Exception e) {
            answer = fail("104", "bad request: " + e);
        }
        byte[] bytes;
        try {
            bytes = (key == null ? answer.toString() : aes(Cipher.ENCRYPT_MODE, answer.toString(), key))
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject deviceCert(JSONObject push, JSONObject body) throws JSONException {
        JSONObject app = push.getJSONObject("app");
        if (!app.getString("appKey").equals(body.optString("appKey"))) {
            return fail("102", "unknown app key");
        }
        JSONArray devices = push.getJSONArray("devices");
        JSONObject device = Store.entry(devices, "uuid", body.getString("uuid"));
        if (device == null) {
            device = new JSONObject().put("uuid", body.getString("uuid"))
                    .put("appUserId", "AU" + (devices.length() + 1))
                    .put("encKey", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            devices.put(device);
        }
        for (String sent : new String[]{"pushToken", "custId", "appVer", "os", "osVer", "device"}) {
            device.put(sent, body.optString(sent));
        }
        JSONObject answer = new JSONObject(app.toString()).put("code", "000").put("msg", "success")
                .put("appUserId", device.getString("appUserId")).put("encKey", device.getString("encKey"));
        answer.remove("appKey");
        return answer;
    }

    /** Keeps what an endpoint was sent on the device; login and logout also change its member. */
    private static JSONObject record(JSONObject push, JSONObject device, String endpoint, JSONObject body)
            throws JSONException {
        if (endpoint.equals("loginPms.m")) {
            device.put("custId", body.getString("custId"));
        } else if (endpoint.equals("logoutPms.m")) {
            device.put("custId", "");
        }
        if (!device.has(endpoint)) {
            device.put(endpoint, new JSONArray());
        }
        device.getJSONArray(endpoint).put(body);
        JSONObject answer = endpoint.equals("setConfig.m") ? new JSONObject(body.toString())
                : new JSONObject(push.getJSONObject("app").toString());
        answer.remove("appKey");
        return answer.put("code", "000").put("msg", "success");
    }

    private static JSONObject fail(String code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String aes(int mode, String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
