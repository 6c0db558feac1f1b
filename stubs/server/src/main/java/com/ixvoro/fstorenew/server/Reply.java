// Replacement server (stands in for the store app's back end): a success answer with a message.
package com.ixvoro.fstorenew.server;

/** Return this from a handler to send data together with a serverMessage (flag 200). */
public class Reply {
    public final Object data;
    public final String message;

    public Reply(Object data, String message) {
        this.data = data;
        this.message = message;
    }

    public static Reply of(Object data, String message) {
        return new Reply(data, message);
    }
}
