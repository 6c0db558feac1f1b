/*
 * Base activity that ties RxJava subscriptions to its lifetime, shows a waiting dialog on request
 * and caches looked-up views by id. onCreate creates the CompositeDisposable, addDisposable
 * collects subscriptions into it and onDestroy disposes them all together.
 */
package com.ixvoro.fstorenew.view.manager

import android.os.Bundle
import android.view.View
import com.ixvoro.fstorenew.widget.WaitingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class CommonActivity : BaseActivity(), DisposableHost {
    private var loadingView: WaitingView? = null
    /**
     * Null until onCreate runs, so addDisposable before then drops the disposable without
     * disposing it.
     */
    private var disposables: CompositeDisposable? = null
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposables = CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposables != null) {
            // After this, RxJava's CompositeDisposable disposes any disposable added to it at once
            // instead of keeping it.
            disposables!!.dispose()
        }
    }

    override fun addDisposable(disposable: Disposable) {
        if (disposables != null) {
            disposables!!.add(disposable)
        }
    }

    override fun showLoading() {
        if (loadingView == null) {
            // Created once and reused, so repeated showLoading calls show the same dialog.
            loadingView = WaitingView(this)
        }
        loadingView!!.show()
    }

    override fun hideLoading() {
        if (loadingView != null) {
            loadingView!!.dismiss()
        }
    }

    /**
     * A miss is stored as null and looked up again next time; the cache is never cleared here.
     */
    open fun findCachedView(id: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }
        var view = cache[id]
        if (view == null) {
            view = findViewById<View>(id)
            cache[id] = view
        }
        return view
    }
}
