/*
 * Subscriber that reports a request's progress to a weakly held screen. Construction shows
 * loading, and subscription registers the disposable with the screen. Result or success hides
 * loading, and a result also toasts its message.
 */
package com.ixvoro.fstorenew.network

import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.view.manager.DisposableHost
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

abstract class ViewObserver<T> : ResponseSubscriber<T> {
    /**
     * Weak reference, so once the screen is collected each screen call here is skipped.
     */
    private var viewRef: WeakReference<DisposableHost>

    constructor(clazz: Class<*>, view: DisposableHost) : this(clazz, false, view)

    constructor(clazz: Class<*>, parseAsList: Boolean, view: DisposableHost) : super(clazz, parseAsList) {
        viewRef = WeakReference<DisposableHost>(view)
        viewRef.get()?.showLoading()
    }

    override fun onSubscribe(d: Disposable) {
        viewRef.get()?.addDisposable(d)
    }

    override fun onResult(data: T?, state: Int, message: String?) {
        viewRef.get()?.hideLoading()
        CommonTools.showToast(message)
    }

    override fun onSuccess(data: T?) {
        viewRef.get()?.hideLoading()
    }
}
