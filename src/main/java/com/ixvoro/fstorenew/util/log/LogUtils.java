/*
 * Null and empty checks, character-by-character comparison and stack-trace rendering shared by the
 * logging classes.
 */
package com.ixvoro.fstorenew.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

final class LogUtils {
    static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    static boolean contentEquals(CharSequence cs1, CharSequence cs2) {
        // The same reference, including two nulls, counts as equal; a single null counts as
        // unequal.
        if (cs1 == cs2) {
            return true;
        } else if (cs1 != null && cs2 != null) {
            int length = cs1.length();
            if (length != cs2.length()) {
                return false;
            } else if (cs1 instanceof String && cs2 instanceof String) {
                return cs1.equals(cs2);
            } else {
                for (int i = 0; i < length; i++) {
                    if (cs1.charAt(i) != cs2.charAt(i)) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }

    static String getStackTraceString(Throwable tr) {
        if (tr != null) {
            // Walks the whole cause chain, and any UnknownHostException in it suppresses the trace
            // entirely.
            for (Throwable t = tr; t != null; t = t.getCause()) {
                if (t instanceof UnknownHostException) {
                    return "";
                }
            }

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }
        return "";
    }

    static <T> T requireNonNull(T obj) {
        if (obj == null) {
            // Thrown with no message, so callers see a bare NullPointerException.
            throw new NullPointerException();
        } else {
            return obj;
        }
    }
}
