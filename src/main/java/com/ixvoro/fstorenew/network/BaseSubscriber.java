package com.ixvoro.fstorenew.network;

import io.reactivex.l;

/**
 * Empty onError and onComplete let subclasses override only the callbacks they need.
 */
public abstract class BaseSubscriber<T> implements l<T> {

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
