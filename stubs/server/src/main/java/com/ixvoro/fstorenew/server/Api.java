// Replacement server (stands in for the store app's back end): a group of endpoints of one area.
package com.ixvoro.fstorenew.server;

/**
 * The endpoints of one area (LoginApi, GoodsApi, ...). Each class registers its paths in
 * {@link #register(Routes)}; the class itself is listed once in {@link Apis#ALL}.
 */
public interface Api {
    void register(Routes routes);
}
