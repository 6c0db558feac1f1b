/*
 * Builds a FormattedLogWriter tagged "BestLog", registers it with LogRouter behind a
 * LoggerAdapter, and hands out tagged loggers from LogRouter.
 */
package com.ixvoro.fstorenew.util.log;

public class LogFacade {
    private static LogWriter logWriter;

    public static void init() {
        logWriter = FormattedLogWriter.newBuilder().tag("BestLog").build();
        LogRouter.addAdapter(new LoggerAdapter(logWriter) {
            @Override
            public boolean isLoggable(int logLevel, String tag) {
                // Returning false makes DefaultLogger skip this adapter for every level and tag,
                // so nothing reaches logWriter.
                return false;
            }
        });
    }
    public static Logger taggedLogger(String tag) {
        return LogRouter.tag(tag);
    }
}
