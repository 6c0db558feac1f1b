// Replacement server (stands in for the store app's back end): the HTTP server and its dispatcher.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacement of the store app's back end: an HTTP server on 127.0.0.1 that keeps real state
 * ({@link State}: seed.json plus what the app sends) and computes each answer.
 *
 * <p>Start: {@code StoreServer s = StoreServer.start(0)} (free port), then
 * {@code System.setProperty("fstore.server", s.url())} before the app's ApiUrls load; {@code
 * s.stop()} at the end. Standalone: {@code java ... StoreServer [port]} (default 8080).
 *
 * <p>Adding endpoints: write a class {@code implements Api} for the area (e.g. GoodsApi), and in
 * {@code register(Routes r)} call {@code r.auth("/flashStore/storesku/querySku", call -> ...)}
 * (login needed), {@code r.open(...)} (no login), {@code r.upload(...)} (multipart) or {@code
 * r.raw("/prefix/", ...)} (any method, prefix match). Paths are the ApiUrls/Retrofit paths without
 * the host base (the server strips "/retailRMS" and "/store2c-admin" and collapses "//"). Then add
 * the class to {@link Apis#all()}. A handler reads {@code call.data()} / {@code call.str("f")} /
 * {@code call.num("f", 0)} / {@code call.data(Bean.class)}, the session with {@code
 * call.account()} / {@code call.store()} / {@code call.storeId()}, the state with {@code
 * call.state().table("goods")} (find / findAll / where / insert / update / delete), and returns
 * the answer object (a JsonObject, JsonArray, List, Map or bean: it becomes the JSON text of
 * responseData), {@code Reply.of(data, message)}, or throws {@code new ApiException("message")}
 * (flag 201) / {@code new ApiException(flag, message)}. New tables need no declaration; seed rows
 * go into seed.json under the table's name (id field other than "id": add it to "idFields").
 */
public class StoreServer {
    /** Host bases the app's URLs carry before the endpoint path. */
    static final String[] HOST_BASES = {"/retailRMS", "/store2c-admin"};
    static final String SALT_PLAIN = "YOUR_SIGN_KEY";
    static final String SALT_RETROFIT = "YOUR_SIGN_SECRET";
    static final String SALT_SIGNED = "YOUR_APP_SIGN_KEY";
    static final String APP_KEY = "YOUR_APP_KEY";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Routes routes = new Routes();
    private final String url;
    private State state;

    private StoreServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        state = new State(url);
        for (Api api : Apis.all()) {
            api.register(routes);
        }
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "store-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on this port of 127.0.0.1 (0 = a free port). */
    public static StoreServer start(int port) {
        try {
            return new StoreServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the store server", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT": the value for the system property fstore.server. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The live state. Tests may read and change it; while the app is running, do so inside
     * {@code synchronized (server) {...}} (handlers run under that lock).
     */
    public State state() {
        return state;
    }

    /** Back to the seed data (every session, captcha and change dropped). */
    public void reset() {
        synchronized (this) {
            state = new State(url);
        }
    }

    /** Every login token becomes expired (the next call that needs login gets 208 / 210). */
    public void expireAllTokens() {
        synchronized (this) {
            state.expireAllTokens();
        }
    }

    /** The registry, for adding handlers at run time (e.g. from a test). */
    public Routes routes() {
        return routes;
    }

    public static void main(String[] args) throws Exception {
        StoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    // ---- dispatch ---------------------------------------------------------------------------

    /** "/store2c-admin//admin/x" -> "/admin/x"; "/retailRMS/flashStore/y" -> "/flashStore/y". */
    static String normalise(String rawPath) {
        String p;
        try {
            p = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            p = rawPath;
        }
        p = p.replaceAll("/{2,}", "/");
        for (String base : HOST_BASES) {
            if (p.equals(base)) {
                return "/";
            }
            if (p.startsWith(base + "/")) {
                return p.substring(base.length());
            }
        }
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = normalise(ex.getRequestURI().getRawPath());
            Call call = new Call(this, ex, path, body);
            Routes.Route route = routes.find(path);
            if (route == null) {
                JsonObject nf = new JsonObject();
                nf.addProperty("title", "Not Found");
                nf.addProperty("status", 404);
                call.respondJson(404, nf);
                return;
            }
            JsonObject answer;
            synchronized (this) {
                answer = run(call, route);
            }
            if (answer != null && !call.responded) {
                call.respondJson(200, answer);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    /** Runs the route; gives the response envelope, or null when the handler answered itself. */
    private JsonObject run(Call call, Routes.Route route) throws Exception {
        if (route.kind == Routes.Kind.RAW) {
            Object result = route.handler.handle(call);
            if (!call.responded) {
                if (result instanceof byte[]) {
                    call.respond(200, "application/octet-stream", (byte[]) result);
                } else if (result != null) {
                    call.respondJson(200, result);
                } else {
                    call.respond(200, null, new byte[0]);
                }
            }
            return null;
        }
        try {
            if (route.kind == Routes.Kind.UPLOAD) {
                call.account();
            } else {
                readEnvelope(call);
                record(call);
                if (route.kind == Routes.Kind.AUTH) {
                    call.account();
                }
            }
            Object result = route.handler.handle(call);
            if (result instanceof Reply) {
                Reply r = (Reply) result;
                return envelope(Flags.OK, r.message, r.data);
            }
            return envelope(Flags.OK, "", result);
        } catch (ApiException e) {
            return envelope(e.flag, e.getMessage(), e.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(Flags.SERVER_ERROR, "服务器内部错误: " + e, null);
        }
    }

    private void readEnvelope(Call call) {
        JsonObject env;
        try {
            JsonElement e = parseLenient(call.bodyText());
            env = e.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiException(Flags.BAD_SIGN, "请求格式错误");
        }
        String appKey = text(env.get("app_key"));
        String data = text(env.get("requestData"));
        String sign = text(env.get("sign"));
        boolean ok;
        if (appKey == null || appKey.isEmpty()) {
            ok = sign != null && (sign.equals(Codec.sign(data, SALT_PLAIN)) || sign.equals(Codec.sign(data, SALT_RETROFIT)));
        } else if (APP_KEY.equals(appKey)) {
            call.signed = true;
            ok = sign != null && sign.equals(Codec.sign(data, SALT_SIGNED));
        } else {
            throw new ApiException(Flags.BAD_SIGN, "app_key无效");
        }
        if (!ok) {
            throw new ApiException(Flags.BAD_SIGN, "签名校验失败");
        }
        call.requestDataText = data == null ? "" : data;
        try {
            call.requestData = data == null || data.isEmpty() ? JsonNull.INSTANCE : parseLenient(data);
        } catch (RuntimeException e) {
            call.requestData = new JsonPrimitive(data);
        }
    }

    private void record(Call call) {
        JsonObject c = new JsonObject();
        c.addProperty("path", call.path());
        c.addProperty("requestData", call.requestDataText());
        c.addProperty("xtoken", call.header("xtoken"));
        c.addProperty("time", System.currentTimeMillis());
        state.table("calls").insert(c);
    }

    private JsonObject envelope(int flag, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("serverFlag", flag);
        o.addProperty("serverMessage", message == null ? "" : message);
        o.addProperty("responseData", data == null ? "" : state.gson().toJson(state.toJson(data)));
        o.addProperty("sign", "");
        return o;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonElement parseLenient(String text) {
        JsonReader r = new JsonReader(new StringReader(text));
        r.setLenient(true);
        return new JsonParser().parse(r);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
