// Replacement server (stands in for the store app's back end): one incoming call, as handlers see it.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a handler gets: the path, headers, the parsed requestData, the session of the xtoken (for
 * AUTH and UPLOAD routes), upload parts, and the state.
 */
public class Call {
    private final StoreServer server;
    private final HttpExchange exchange;
    private final String path;
    private final byte[] body;
    JsonElement requestData = JsonNull.INSTANCE;
    String requestDataText = "";
    boolean signed;
    JsonObject session;
    private List<Part> parts;
    boolean responded;

    Call(StoreServer server, HttpExchange exchange, String path, byte[] body) {
        this.server = server;
        this.exchange = exchange;
        this.path = path;
        this.body = body;
    }

    public StoreServer server() {
        return server;
    }

    public State state() {
        return server.state();
    }

    /** The path as routed (host base stripped, "//" collapsed), e.g. "/flashStore/login/login". */
    public String path() {
        return path;
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** All request headers (names as received). */
    public Map<String, List<String>> exchangeHeaders() {
        return exchange.getRequestHeaders();
    }

    /** Query parameters of the URL. */
    public Map<String, String> query() {
        Map<String, String> out = new LinkedHashMap<>();
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                try {
                    out.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } catch (Exception ignored) {
                    // skip a malformed pair
                }
            }
        }
        return out;
    }

    /** The raw request body. */
    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** True when the envelope carried app_key (signed call, host B). */
    public boolean signed() {
        return signed;
    }

    /** requestData parsed as JSON (JsonNull when absent). */
    public JsonElement requestData() {
        return requestData;
    }

    /** requestData as the app sent it (JSON text). */
    public String requestDataText() {
        return requestDataText;
    }

    /** requestData as an object; an empty object when it is not one (e.g. "" for no payload). */
    public JsonObject data() {
        return requestData.isJsonObject() ? requestData.getAsJsonObject() : new JsonObject();
    }

    /** requestData read into a class (e.g. a copy of the app's request bean). */
    public <T> T data(Class<T> type) {
        return state().gson().fromJson(requestData, type);
    }

    /** A field of requestData as text, or null when missing/null. */
    public String str(String field) {
        JsonElement e = data().get(field);
        return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    /** A field of requestData as a number, or def when missing, null or not a number. */
    public long num(String field, long def) {
        JsonElement e = data().get(field);
        try {
            return e == null || e.isJsonNull() ? def : e.getAsLong();
        } catch (RuntimeException ex) {
            try {
                return (long) Double.parseDouble(e.getAsString());
            } catch (RuntimeException ex2) {
                return def;
            }
        }
    }

    /** The session row of the xtoken (AUTH/UPLOAD routes); null on OPEN routes without a login. */
    public JsonObject session() {
        if (session == null) {
            session = state().session(header("xtoken"));
        }
        return session;
    }

    /** The logged-in account row; refuses the call with the token-expired flag when none. */
    public JsonObject account() {
        JsonObject s = session();
        if (s == null) {
            throw new ApiException(signed ? Flags.TOKEN_EXPIRED_SIGNED : Flags.TOKEN_EXPIRED, "登录已失效，请重新登录");
        }
        return state().account(s);
    }

    /** The store row of the logged-in account. */
    public JsonObject store() {
        JsonObject store = state().storeOf(account());
        if (store == null) {
            throw new ApiException("门店不存在");
        }
        return store;
    }

    /** The store id ("id" of the store row) of the logged-in account. */
    public long storeId() {
        return store().get("id").getAsLong();
    }

    /** Parts of a multipart body. */
    public List<Part> parts() {
        if (parts == null) {
            parts = Multipart.parse(header("Content-Type"), body);
        }
        return parts;
    }

    /** Raw answer (RAW routes). */
    public void respond(int status, String contentType, byte[] data) throws IOException {
        responded = true;
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        } else {
            exchange.close();
        }
    }

    /** Raw JSON answer (RAW routes). */
    public void respondJson(int status, Object json) throws IOException {
        respond(status, "application/json; charset=utf-8",
                state().gson().toJson(state().toJson(json)).getBytes(StandardCharsets.UTF_8));
    }

    /** Sets a response header before respond(...). */
    public void responseHeader(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }
}
