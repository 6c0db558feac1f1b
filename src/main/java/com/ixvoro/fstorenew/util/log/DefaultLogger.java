/*
 * Default Logger behind LogRouter. A tag set with tag() is held per thread and consumed by the
 * next log call, and the message is formatted with its arguments. A throwable's stack trace is
 * appended, and the result goes to each registered LogFilter that accepts the level and tag. Every
 * message from log() is sent at Log.ERROR.
 */
package com.ixvoro.fstorenew.util.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class DefaultLogger implements Logger {
    /**
     * The tag is held per thread, so a tag set on one thread is not picked up by another thread's
     * next log call.
     */
    private final ThreadLocal<String> tagHolder = new ThreadLocal<>();
    private final List<LogFilter> adapters = new ArrayList<>();

    @Override
    public Logger tag(String tag) {
        if (tag != null) {
            // A null tag leaves any tag already pending on this thread in place.
            tagHolder.set(tag);
        }
        return this;
    }

    @Override
    public void log(String message, Object... args) {
        logThrowable(null, message, args);
    }

    public void logThrowable(Throwable throwable, String message, Object... args) {
        logWithTag(Log.ERROR, throwable, message, args);
    }

    public synchronized void logToAdapters(int logLevel, String tag, String message, Throwable throwable) {
        if (throwable != null && message != null) {
            // With both a message and a throwable the output is "message : <stack trace>"; an
            // UnknownHostException in the cause chain gives an empty trace, leaving "message : ".
            message += " : " + LogUtils.getStackTraceString(throwable);
        }
        if (throwable != null && message == null) {
            message = LogUtils.getStackTraceString(throwable);
        }
        if (LogUtils.isEmpty(message)) {
            message = "Empty/NULL log message";
        }
        for (LogFilter adapter : adapters) {
            if (adapter.isLoggable(logLevel, tag)) {
                adapter.log(logLevel, tag, message);
            }
        }
    }

    @Override
    public synchronized void addAdapter(LogFilter adapter) {
        adapters.add(LogUtils.requireNonNull(adapter));
    }

    private synchronized void logWithTag(int logLevel, Throwable throwable, String message, Object... args) {
        LogUtils.requireNonNull(message);
        String tag = popTag();
        message = format(message, args);
        logToAdapters(logLevel, tag, message, throwable);
    }

    /**
     * The tag is removed after it is read, so it applies to exactly one log call; later calls
     * without tag() pass a null tag.
     */
    private String popTag() {
        String tag = this.tagHolder.get();
        if (tag != null) {
            this.tagHolder.remove();
        }
        return tag;
    }

    private String format(String message, Object... args) {
        // Without arguments the message is returned unchanged, so a literal "%" in it never goes
        // through String.format.
        if (args == null || args.length == 0) {
            return message;
        }
        return String.format(message, args);
    }
}
