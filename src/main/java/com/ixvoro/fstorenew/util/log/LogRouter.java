/*
 * Static entry point over one shared DefaultLogger: it registers LogFilter adapters, rejecting
 * null, and returns that logger with a pending tag.
 */
package com.ixvoro.fstorenew.util.log;

public final class LogRouter {

    private static Logger logger = new DefaultLogger();

    private LogRouter() {
    }

    public static void addAdapter(LogFilter adapter) {
        logger.addAdapter(LogUtils.requireNonNull(adapter));
    }

    public static Logger tag(String tag) {
        return logger.tag(tag);
    }
}
