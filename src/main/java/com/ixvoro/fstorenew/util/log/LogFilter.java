/*
 * Receives finished log lines; DefaultLogger calls log only when isLoggable accepts the level and
 * tag.
 */
package com.ixvoro.fstorenew.util.log;

public interface LogFilter {
    void log(int logLevel, String tag, String message);
    boolean isLoggable(int logLevel, String tag);
}
