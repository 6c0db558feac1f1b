package com.ixvoro.android.bslog.core;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One log line: who (userName) logged it from which app, when, and its key/value fields.
 */
public class LogEntry {
    public String appName;
    public String userName;
    public Date time;
    public final Map<String, String> contents = new LinkedHashMap<>();

    public void put(String key, String value) {
        contents.put(key, value);
    }
}
