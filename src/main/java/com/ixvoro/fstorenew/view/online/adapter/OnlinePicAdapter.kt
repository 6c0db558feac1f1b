/*
 * Shows a grid of picture-library images and lets the user pick up to maxSelect of them. addPics
 * fills pics. A full bind loads the image and sets a click listener, while a bind carrying the
 * selection payload only refreshes the check mark. Each accepted tap changes the item's isSelected
 * flag together with its place in selectedPics, asks for a payload rebind of that row, and reports
 * the new count through onSelectionChanged.
 */
package com.ixvoro.fstorenew.view.online.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.OnlineGoodPicResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.image.ImageLoader

class OnlinePicAdapter constructor(val maxSelect: Int, val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val pics: MutableList<OnlineGoodPicResponse> = ArrayList()
    /**
     * Size of selectedPics, which is passed to onSelectionChanged after each accepted tap.
     */
    fun getSelectedCount(): Int = selectedPics.size
    val selectedPics: MutableList<OnlineGoodPicResponse> = ArrayList()

    fun addPics(list: List<OnlineGoodPicResponse>) {
        pics.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            bindPicViewHolder(holder as PicViewHolder, position)

    /**
     * This overload receives every bind, with or without payloads, and hands all of them to
     * bindPicViewHolderWithPayloads.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) =
            bindPicViewHolderWithPayloads(holder as PicViewHolder, position, payloads)

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder =
            createPicViewHolder(parent, viewType)

    fun createPicViewHolder(parent: ViewGroup, viewType: Int): PicViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_online_picture_lib, parent, false)
        return PicViewHolder(view)
    }

    fun bindPicViewHolder(holder: PicViewHolder, position: Int) {
    }

    fun bindPicViewHolderWithPayloads(holder: PicViewHolder, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        val item = pics[position]

        // The check mark follows isSelected on every bind, including payload-only ones.
        if (item.isSelected) {
            holder.itemView.findViewById<ImageView>(ViewIds.ivSelect).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(ViewIds.ivSelect).visibility = View.GONE
        }

        // An empty payload list means a full bind, and only then are the click listener and image
        // load done. A selection change sent through notifyItemChanged with the payload therefore
        // updates the mark without reloading the picture.
        if (payloads.isEmpty())
        {//这里如果判断就不会触发 notifyItemChanged(position, OnlinePicAdapter.getPayloadSelection())  当执行 if里面的逻辑时候
            holder.itemView.setOnClickListener {
                // Once maxSelect pictures are chosen, tapping an unselected one only shows a
                // toast, while tapping a selected one still removes it. For example, with
                // maxSelect 3 and 3 chosen, a fourth is refused but any chosen one can be dropped.
                if (selectedPics.size == maxSelect && !item.isSelected) {
                    CommonTools.showToast("最多选择" + maxSelect + "张图片")
                } else {
                    // The flag and the list are changed together only when they agree; an item
                    // where they disagree is left as it is, though its row is still refreshed and
                    // the count still reported.
                    if (item.isSelected && selectedPics.contains(item)) {
                        selectedPics.remove(item)
                        item.isSelected = false
                    } else if (!item.isSelected && !selectedPics.contains(item)) {
                        selectedPics.add(item)
                        item.isSelected = true
                    }
                    notifyItemChanged(position, OnlinePicAdapter.getPayloadSelection())
                    onSelectionChanged?.invoke(getSelectedCount())
                }
            }

            ImageLoader.loadImage(context, item.url, holder.itemView.findViewById<ImageView>(ViewIds.ivOnline))
        }
    }
    /**
     * Called with the selected count after each accepted tap; if it is null, no one is told.
     */
    var onSelectionChanged: ((count: Int) -> Unit)? = null

    override fun getItemCount(): Int = pics.size

    class PicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object PicAdapterConstants {
        private var PAYLOAD_SELECTION = 0x11

        fun getPayloadSelection(): Int {
            return PAYLOAD_SELECTION
        }
    }
}
