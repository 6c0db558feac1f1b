/*
 * Views expose their presenter through getPresenter and also act as a DisposableHost.
 */
package com.ixvoro.fstorenew.view.manager.mvp;

import com.ixvoro.fstorenew.view.manager.DisposableHost;

public interface MvpView<P extends BasePresenter> extends DisposableHost {

    P getPresenter();

}
