package com.ixvoro.android.bslog.core.sts;

/**
 * Where and how to ask for temporary (STS) credentials of the log service: the token URL, the
 * project and logstore the credentials are for, and custom JSON data sent along with the request.
 */
public class StsTokenConfig {
    public final String url;
    public final String project;
    public final String logstore;
    public final String customData;

    public StsTokenConfig(String url, String project, String logstore, String customData) {
        this.url = url;
        this.project = project;
        this.logstore = logstore;
        this.customData = customData;
    }
}
