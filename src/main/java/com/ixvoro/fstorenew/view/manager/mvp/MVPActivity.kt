/*
 * Binds a presenter of type P to the activity lifecycle. onCreate stores the result of
 * newPresenter in mPresenter and calls its onStart. After each superclass call, onResume, onPause
 * and onDestroy forward to the matching presenter method, and handleExtras passes a non-null
 * bundle to the presenter's onCreate.
 */
package com.ixvoro.fstorenew.view.manager.mvp

import android.os.Bundle
import com.ixvoro.fstorenew.view.manager.CommonActivity

/**
 * 指定泛型p为BasePresenter<*>的子类
 *
 */
abstract class MVPActivity<P : BasePresenter<*>> : CommonActivity(), MvpView<P> {
    /**
     * Lateinit, so reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mPresenter: P

    /**
     * 当Activity初始化时
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = newPresenter()
        mPresenter.onStart()
    }

    /**
     * Builds the presenter once, in onCreate. Subclasses override this or getPresenter.
     */
    open fun newPresenter(): P = getPresenter()!!

    override fun getPresenter(): P? = mPresenter

    fun currentPresenter(): P = mPresenter

    fun getCurrentPresenter(): P = mPresenter

    override fun onResume() {
        super.onResume()
        mPresenter.onResume()
    }

    override fun handleExtras(bundle: Bundle?) {
        super.handleExtras(bundle)
        if (bundle != null) {
            mPresenter.onCreate(bundle)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mPresenter.onPause()
    }
}
