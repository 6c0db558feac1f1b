package com.ixvoro.fstorenew.view.manager;

import io.reactivex.disposables.Disposable;

/**
 * A screen that owns Rx subscriptions and a loading view. Implementations show the loading view in
 * showLoading and dismiss it in hideLoading (ViewObserver calls them in that order).
 */
public interface DisposableHost {

    void addDisposable(Disposable disposable);

    void showLoading();

    void hideLoading();
}
