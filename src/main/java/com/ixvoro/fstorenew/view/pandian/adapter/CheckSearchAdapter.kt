/*
 * Base adapter that loads its goods models once, at construction, from the subclass's loadModels
 * and exposes the list to subclasses for indexing rows.
 */
package com.ixvoro.fstorenew.view.pandian.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView

import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.util.CommonTools

abstract class CheckSearchAdapter<V : RecyclerView.ViewHolder>(val mContext: Context) : RecyclerView.Adapter<V>() {

    /**
     * Initialized while the base class is being constructed, so loadModels runs before any
     * subclass property initializers and must not rely on them.
     */
    val models = loadModels()

    abstract fun loadModels(): MutableList<CheckSearchSingleGoodsModel>

    /**
     * Returns 0 whenever CommonTools.isListEmpty reports the list as empty.
     */
    fun getModelCount(): Int = if (CommonTools.isListEmpty(models)) 0 else models.size
}
