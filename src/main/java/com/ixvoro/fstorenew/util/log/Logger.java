/*
 * tag() returns the logger so that tag("x").log(...) applies the tag to that one call.
 */
package com.ixvoro.fstorenew.util.log;

public interface Logger {
    Logger tag(String tag);
    void log(String message, Object... args);
    void addAdapter(LogFilter adapter);
}
