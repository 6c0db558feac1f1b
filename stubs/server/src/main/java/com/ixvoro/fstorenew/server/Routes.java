// Replacement server (stands in for the store app's back end): the registry path -> handler.
package com.ixvoro.fstorenew.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of endpoints. Paths are written as the app's ApiUrls write them, after the host
 * base: "/flashStore/login/login" (host A, also the Retrofit paths), "/admin/shandian/sms" and
 * "/admin4sd/store4sd/getStore" (host B), "/upload/image/flashStoreUpload". The server strips
 * "/retailRMS" and "/store2c-admin" and collapses "//" before looking a path up.
 */
public class Routes {

    /** How a route reads its request. */
    public enum Kind {
        /** JSON envelope (timestamp, app_key, requestData, sign), no login needed. */
        OPEN,
        /** JSON envelope, valid xtoken needed (else 208, or 210 when the call is signed). */
        AUTH,
        /** Multipart upload (no sign), valid xtoken needed. */
        UPLOAD,
        /** Anything else (GET downloads, log service): the handler answers through Call.respond. */
        RAW
    }

    static final class Route {
        final Kind kind;
        final Handler handler;

        Route(Kind kind, Handler handler) {
            this.kind = kind;
            this.handler = handler;
        }
    }

    private final Map<String, Route> exact = new HashMap<>();
    private final List<String> prefixes = new ArrayList<>();
    private final Map<String, Route> byPrefix = new HashMap<>();

    /** Envelope endpoint that needs no login (login, captcha). */
    public Routes open(String path, Handler handler) {
        return add(path, Kind.OPEN, handler);
    }

    /** Envelope endpoint that needs a logged-in token; Call.account()/store() give the session. */
    public Routes auth(String path, Handler handler) {
        return add(path, Kind.AUTH, handler);
    }

    /** Multipart upload endpoint (login needed); Call.parts() gives the parts. */
    public Routes upload(String path, Handler handler) {
        return add(path, Kind.UPLOAD, handler);
    }

    /**
     * Raw endpoint, any method. A path ending in "/" matches every path below it. The handler
     * answers with Call.respond(...); if it does not, a non-null result is sent as JSON
     * (byte[] as octet-stream), null as an empty 200.
     */
    public Routes raw(String path, Handler handler) {
        return add(path, Kind.RAW, handler);
    }

    private Routes add(String path, Kind kind, Handler handler) {
        Route r = new Route(kind, handler);
        if (kind == Kind.RAW && path.endsWith("/")) {
            if (!byPrefix.containsKey(path)) {
                prefixes.add(path);
            }
            byPrefix.put(path, r);
        } else {
            exact.put(path, r);
        }
        return this;
    }

    Route find(String path) {
        Route r = exact.get(path);
        if (r != null) {
            return r;
        }
        String best = null;
        for (String p : prefixes) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : byPrefix.get(best);
    }

    /** True when the path is registered (tests and Apis use this to avoid double entries). */
    public boolean has(String path) {
        return exact.containsKey(path) || byPrefix.containsKey(path);
    }
}
