package com.ixvoro.fstorenew.api;

public class UrlBuilder {

    /**
     * The literal has no trailing slash, so "/" is always appended. For example, buildUrl("a/b")
     * gives ".../retailRMS/a/b".
     */
    public static String baseUrl() {
        return "https://djstore.retail.example/retailRMS".endsWith("/") ? "https://djstore.retail.example/retailRMS" : "https://djstore.retail.example/retailRMS" + "/";
    }

    /**
     * The path must not begin with "/".
     */
    public static String buildUrl(String path) {
        return baseUrl() + path;
    }
}
