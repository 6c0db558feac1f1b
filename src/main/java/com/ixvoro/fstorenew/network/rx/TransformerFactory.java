/*
 * Returns a new IoMainTransformer, typed for the caller, on each call.
 */
package com.ixvoro.fstorenew.network.rx;

public class TransformerFactory {
    public static <T> IoMainTransformer<T> create() {
        return new IoMainTransformer<>();
    }
}
