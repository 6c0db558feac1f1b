/*
 * LogFilter that accepts every level and tag and forwards each message to the LogWriter given at
 * construction; LogFacade's anonymous subclass overrides isLoggable to filter.
 */
package com.ixvoro.fstorenew.util.log;

public class LoggerAdapter implements LogFilter {
    private final LogWriter writer;
    
    public LoggerAdapter(LogWriter writer) {
        this.writer = LogUtils.requireNonNull(writer);
    }
    
    @Override
    public boolean isLoggable(int logLevel, String tag) {
        return true;
    }
    
    @Override
    public void log(int logLevel, String tag, String message) {
        writer.write(logLevel, tag, message);
    }
}
