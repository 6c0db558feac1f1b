/*
 * Single-method sink that prints a message at a priority under a tag; AndroidLogPrinter implements
 * it with Log.
 */
package com.ixvoro.fstorenew.util.log;

public interface LogPrinter {
    void print(int priority, String tag, String message);
}
