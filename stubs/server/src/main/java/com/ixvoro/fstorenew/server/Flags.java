// Replacement server (stands in for the store app's back end): serverFlag values.
package com.ixvoro.fstorenew.server;

/** serverFlag values of the response envelope (the app knows 200, 208, 210, 404). */
public final class Flags {
    public static final int OK = 200;
    /** An ordinary refusal: the app shows serverMessage. */
    public static final int FAIL = 201;
    /** Bad sign / bad envelope. */
    public static final int BAD_SIGN = 203;
    /** Login token missing, unknown or expired (unsigned calls). */
    public static final int TOKEN_EXPIRED = 208;
    /** Login token missing, unknown or expired (signed calls, app_key set). */
    public static final int TOKEN_EXPIRED_SIGNED = 210;
    public static final int SERVER_ERROR = 500;

    private Flags() {
    }
}
