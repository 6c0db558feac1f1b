/*
 * Final output step for a log line; LoggerAdapter forwards each accepted message to it unchanged.
 */
package com.ixvoro.fstorenew.util.log;

public interface LogWriter {
    void write(int logLevel, String tag, String message);
}
