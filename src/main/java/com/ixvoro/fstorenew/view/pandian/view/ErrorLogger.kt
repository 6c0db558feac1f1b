/*
 * Implements an RxJava error consumer that logs each throwable's message at info level under the
 * activity's tag.
 */
package com.ixvoro.fstorenew.view.pandian.view

import android.util.Log

import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
        Log.i(InventoryCheckActivity.tag, "error: " + e.message)
    }
}
