/*
 * Base fragment that tracks its attached context, cancels its network requests when destroyed and
 * caches views found in its root view. The context is set in onAttach and cleared in onDetach. The
 * cache is emptied in onDestroyView and onDestroy, so it never holds views from a destroyed view
 * tree.
 */
package com.ixvoro.fstorenew.view.manager

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import com.ixvoro.fstorenew.api.HttpRequestManager

open class NetworkFragment : Fragment() {
    protected var attachedContext: Context? = null
        private set

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Set to the class name in onCreate, so every instance of the same fragment class uses the
     * same tag.
     */
    protected lateinit var networkTag: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        networkTag = javaClass.name
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        attachedContext = context
    }

    override fun onDestroy() {
        super.onDestroy()
        HttpRequestManager.getInstance().cancelRequest(networkTag)
        clearViewCache()
    }

    /**
     * Cached views belong to the view tree being destroyed, and a recreated view must be looked up
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Called from onHiddenChanged with its flag: true when the fragment has just been hidden.
     */
    open fun onVisibilityChanged(hidden: Boolean) {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onVisibilityChanged(hidden)
    }

    fun getHostActivity(): FragmentActivity? = activity

    fun getHostContext(): Context? = attachedContext

    /**
     * JvmName stops this getter from clashing with getHostContext() in JVM bytecode.
     */
    val hostContext: Context?
        @JvmName("hostContextProperty") get() = attachedContext

    /**
     * The fragment's root view; throws when called before onCreateView or after onDestroyView.
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this has no view")
    }

    override fun onDetach() {
        super.onDetach()
        attachedContext = null
    }

    fun isActivityAlive(): Boolean {
        val activity = activity ?: return false
        // Returns false when the fragment has no activity, when the activity is finishing or when
        // the fragment is not added.
        return !activity.isFinishing && isAdded
    }

    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Before onCreateView, or after onDestroyView, this returns null and caches nothing.
            val root = this.view ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
