// Replacement server (stands in for the store app's back end): a refused call.
package com.ixvoro.fstorenew.server;

/** Thrown by a handler to answer serverFlag/serverMessage instead of data. */
public class ApiException extends RuntimeException {
    public final int flag;
    /** Optional data sent along with the failure (JSON text of responseData), may be null. */
    public final Object data;

    public ApiException(String message) {
        this(Flags.FAIL, message, null);
    }

    public ApiException(int flag, String message) {
        this(flag, message, null);
    }

    public ApiException(int flag, String message, Object data) {
        super(message);
        this.flag = flag;
        this.data = data;
    }
}
