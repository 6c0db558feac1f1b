package com.ixvoro.fstorenew.util.log;

/**
 * Writes each message through a LogPrinter (the Android log by default) under one global tag,
 * followed by the message's own tag: "BestLog-Login".
 */
public class FormattedLogWriter implements LogWriter {
    private final String tag;
    private final LogPrinter printer;

    private FormattedLogWriter(Builder builder) {
        tag = builder.tag;
        printer = builder.printer;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void write(int logLevel, String tag, String message) {
        String fullTag = LogUtils.isEmpty(tag) ? this.tag : this.tag + "-" + tag;
        printer.print(logLevel, fullTag, message);
    }

    public static class Builder {
        private String tag;
        private LogPrinter printer = new AndroidLogPrinter();

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public FormattedLogWriter build() {
            return new FormattedLogWriter(this);
        }
    }
}
