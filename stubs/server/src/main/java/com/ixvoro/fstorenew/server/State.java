// Replacement server (stands in for the store app's back end): the data it keeps in memory.
package com.ixvoro.fstorenew.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the server knows: named tables of JsonObject rows, loaded from seed.json and changed
 * by what the app sends. seed.json holds "settings" (an object), "idFields" (table name to id
 * field, default "id") and one array per table; the text "{server}" in it stands for the server's
 * URL. Handlers run one at a time (the server locks itself around each), so they need no locking.
 *
 * Tables of the core: accounts, stores, sessions (token rows), captchas, loginAttempts, logs,
 * stsTokens, calls (every envelope call: path, requestData). Areas add their own by just calling
 * table("name").
 */
public class State {
    public static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final Map<String, String> idFields = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final String baseUrl;
    private JsonObject settings = new JsonObject();

    /** A file served by plain GET. */
    public static final class StoredFile {
        public final byte[] data;
        public final String contentType;

        StoredFile(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    /** Fresh state from the seed.json resource; baseUrl replaces "{server}" in it. */
    public State(String baseUrl) {
        this.baseUrl = baseUrl;
        load(readResource("/seed.json"));
    }

    /** Fresh state from the given seed text. */
    public State(String baseUrl, String seedJson) {
        this.baseUrl = baseUrl;
        load(seedJson);
    }

    private static String readResource(String name) {
        try (InputStream in = State.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load(String seedJson) {
        idFields.put("sessions", "token");
        idFields.put("captchas", "captchaUUID");
        JsonObject seed = new JsonParser().parse(seedJson.replace("{server}", baseUrl)).getAsJsonObject();
        if (seed.has("idFields")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("idFields").entrySet()) {
                idFields.put(e.getKey(), e.getValue().getAsString());
            }
        }
        if (seed.has("settings")) {
            settings = seed.getAsJsonObject("settings");
        }
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                Table t = table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    t.insert(row.getAsJsonObject());
                }
            }
        }
    }

    /** The Gson the server writes answers with (keeps nulls). */
    public Gson gson() {
        return gson;
    }

    /** "http://127.0.0.1:PORT", for URLs the app should fetch from this server. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Free-form settings from seed.json ("settings"), e.g. the APK on offer. */
    public JsonObject settings() {
        return settings;
    }

    /** The table of that name, created empty on first use. */
    public Table table(String name) {
        Table t = tables.get(name);
        if (t == null) {
            String id = idFields.get(name);
            t = new Table(name, id == null ? "id" : id);
            tables.put(name, t);
        }
        return t;
    }

    public Map<String, Table> tables() {
        return tables;
    }

    /** A row as a plain copy (for answers that must not share the stored row). */
    public JsonObject copy(JsonObject row) {
        return row.deepCopy();
    }

    /** Turns any object (bean, map, list, JsonElement) into a JsonElement. */
    public JsonElement toJson(Object o) {
        return o instanceof JsonElement ? (JsonElement) o : gson.toJsonTree(o);
    }

    // ---- sessions -------------------------------------------------------------------------

    /** Opens a session for the account; gives the new token. */
    public String newSession(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject s = new JsonObject();
        s.addProperty("token", token);
        s.add("accountId", account.get("id"));
        s.add("userName", account.get("userName"));
        s.add("storeId", account.get("storeId"));
        s.addProperty("expiresAt", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        table("sessions").insert(s);
        return token;
    }

    /** The live session of this token, or null when missing, unknown or expired. */
    public JsonObject session(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        JsonObject s = table("sessions").get(token);
        if (s == null || s.get("expiresAt").getAsLong() <= System.currentTimeMillis()) {
            return null;
        }
        return s;
    }

    /** Ends the session of this token (logout). */
    public void endSession(String token) {
        table("sessions").delete(token);
    }

    /** Makes every login token expired: the app's next call that needs login gets 208 / 210. */
    public void expireAllTokens() {
        for (JsonObject s : table("sessions").all()) {
            s.addProperty("expiresAt", 0L);
        }
    }

    /** The account row of a session. */
    public JsonObject account(JsonObject session) {
        return table("accounts").get(session.get("accountId"));
    }

    /** The store row of an account. */
    public JsonObject storeOf(JsonObject account) {
        return table("stores").get(account.get("storeId"));
    }

    // ---- captcha ----------------------------------------------------------------------------

    /** The digits of an issued captcha (tests read it to type the right answer), or null. */
    public String captchaAnswer(String captchaUUID) {
        JsonObject c = table("captchas").get(captchaUUID);
        return c == null ? null : c.get("answer").getAsString();
    }

    /** The answer of the last captcha issued, or null. */
    public String lastCaptchaAnswer() {
        Table t = table("captchas");
        return t.size() == 0 ? null : t.all().get(t.size() - 1).get("answer").getAsString();
    }

    // ---- files ------------------------------------------------------------------------------

    /** Stores a file served at this path (e.g. "/files/images/a.png"); gives its full URL. */
    public String putFile(String path, byte[] data, String contentType) {
        files.put(path, new StoredFile(data, contentType));
        return baseUrl + path;
    }

    /** The file stored at this path, or null. */
    public StoredFile file(String path) {
        return files.get(path);
    }
}
