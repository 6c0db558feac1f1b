package com.ixvoro.fstorenew.view.manager;

import io.reactivex.disposables.Disposable;

/**
 * A screen that owns Rx subscriptions and a loading view. Implementations show the loading view in
 * hideLoading and dismiss it in cancelRequests (ViewObserver calls them in that order).
 */
public interface DisposableHost {

    void addDisposable(Disposable disposable);

    void hideLoading();

    void cancelRequests();
}
