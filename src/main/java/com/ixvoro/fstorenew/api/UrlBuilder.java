package com.ixvoro.fstorenew.api;

public class UrlBuilder {

    /**
     * The literal has no trailing slash, so "/" is always appended. For example, buildUrl("a/b")
     * gives ".../retailRMS/a/b".
     */
    public static String baseUrl() {
        return host("https://djstore.retail.example/retailRMS".endsWith("/") ? "https://djstore.retail.example/retailRMS" : "https://djstore.retail.example/retailRMS" + "/");
    }

    /**
     * The one setting for the server: the system property "fstore.server" (e.g.
     * "http://127.0.0.1:8080") replaces the scheme and host of every URL the code names; unset,
     * the URL stays as written.
     */
    public static String host(String url) {
        String server = System.getProperty("fstore.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int end = url.indexOf('/', url.indexOf("://") + 3);
        return server + (end < 0 ? "" : url.substring(end));
    }

    /**
     * The path must not begin with "/".
     */
    public static String buildUrl(String path) {
        return baseUrl() + path;
    }
}
