/*
 * Base observer whose onError and onComplete do nothing; subclasses supply onSubscribe and onNext.
 */
package com.ixvoro.fstorenew.network;

import io.reactivex.Observer;

public abstract class BaseSubscriber<T> implements Observer<T> {

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
