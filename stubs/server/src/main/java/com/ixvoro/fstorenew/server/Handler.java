// Replacement server (stands in for the store app's back end): one endpoint's work.
package com.ixvoro.fstorenew.server;

/**
 * One endpoint. The returned object is the answer: for envelope routes it becomes the JSON text
 * of responseData (null = empty responseData); for raw routes see {@link Routes#raw}.
 * Throw {@link ApiException} to answer a failure flag and message.
 */
public interface Handler {
    Object handle(Call call) throws Exception;
}
