package com.ixvoro.fstorenew.view.manager

import android.os.Bundle
import android.view.View
import com.ixvoro.fstorenew.widget.WaitingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps its own viewCache because the parent's cache is private; the overrides below make the
 * parent's onDestroy clear this cache instead.
 */
open class LoadingFragment : NetworkFragment(), DisposableHost {
    private var loadingView: WaitingView? = null
    private var disposables: CompositeDisposable? = null

    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposables = CompositeDisposable()
    }

    override fun onDestroy() {
        // The parent cancels requests under networkTag and clears the view cache before the
        // disposables are disposed.
        super.onDestroy()
        if (disposables != null) {
            disposables!!.dispose()
        }
        clearViewCache()
    }

    override fun addDisposable(disposable: Disposable) {
        if (disposables != null) {
            disposables!!.add(disposable)
        }
    }

    override fun showLoading() {
        if (loadingView == null) {
            // Uses the context captured in onAttach, so calling this outside attach time passes
            // null.
            loadingView = WaitingView(attachedContext)
        }
        loadingView!!.show()
    }

    override fun hideLoading() {
        if (loadingView != null) {
            loadingView!!.dismiss()
        }
    }

    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Returns null without caching until the fragment's view has been created.
            val root = this.view ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
