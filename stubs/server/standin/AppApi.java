package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's endpoint, POST /mobile/API.jsp. The multipart form's part data holds the request
 * {type, data} encrypted as the app encrypts it (Crypto), parts file0..n its files. The request
 * code (type) picks the handler; the answer {type, code, msg, data, error} goes back encrypted the
 * same way. A body that can't be read is refused in plain text, which the app can't decrypt.
 * To add a request code, write a Handler and put it in the map in the constructor.
 */
public final class AppApi implements HttpHandler {
    static final String PATH = "/mobile/API.jsp";

    /** The work of one request code: reads the request and the store, gives the answer. */
    public interface Handler {
        Answer handle(Request request) throws Exception;
    }

    /** One request: its data, the files sent with it by part name, and the store. */
    public static final class Request {
        public final JSONObject data;
        public final Map<String, Upload> files;
        public final Store store;

        Request(JSONObject data, Map<String, Upload> files, Store store) {
            this.data = data;
            this.files = files;
            this.store = store;
        }
    }

    /** A file sent with a request. */
    public static final class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** An answer: code 0 with its data, or a failure code (-1 no data, -2 not saved, -5 login, ...) with its message. */
    public static final class Answer {
        final int code;
        final String msg;
        final JSONObject data;

        private Answer(int code, String msg, JSONObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        public static Answer ok(JSONObject data) {
            return new Answer(0, "", data);
        }

        public static Answer fail(int code, String msg) {
            return fail(code, msg, new JSONObject());
        }

        public static Answer fail(int code, String msg, JSONObject data) {
            return new Answer(code, msg, data);
        }

        public Answer withMessage(String message) {
            return new Answer(code, message, data);
        }

        String toJson(String type) throws JSONException {
            return new JSONObject().put("type", type).put("code", code).put("msg", msg)
                    .put("error", code == 0 ? "" : msg).put("data", data).toString();
        }
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    final Store store;
    private final Crypto crypto;

    AppApi(Store store, Crypto crypto) {
        this.store = store;
        this.crypto = crypto;
        handlers.put("U000000", new VersionCheck());
        Members.register(this);
        Coupons.register(this);
        Orders.register(this);
        Points.register(this);
        Catalog.register(this);
        Returns.register(this);
        Payments.register(this);
        Support.register(this);
        Applications.register(this);
        Drafts.register(this);
        OldScreens.register(this);
        OrderEdits.register(this);
    }

    /** Sets the handler of a request code (tests add their own). */
    public void on(String type, Handler handler) {
        handlers.put(type, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String type;
        JSONObject request;
        Multipart form;
        try {
            form = Multipart.read(exchange);
            request = new JSONObject(crypto.decrypt(form.text("data")));
            type = request.getString("type");
        } catch (Exception e) {
            respond(exchange, 400, "Bad request: " + e);
            return;
        }
        try {
            respond(exchange, 200, crypto.encrypt(answer(type, request, form).toJson(type)));
        } catch (Exception e) {
            respond(exchange, 500, "Server error: " + e);
        }
    }

    private Answer answer(String type, JSONObject request, Multipart form) {
        Handler handler = handlers.get(type);
        if (handler == null) {
            return Answer.fail(-9, "Unknown request " + type);
        }
        try {
            synchronized (store) {
                return handler.handle(new Request(request.getJSONObject("data"), form.files, store));
            }
        } catch (Exception e) {
            return Answer.fail(-9, e.toString());
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
