/*
 * A horizontal strip of image thumbnails, each wrapped in an ImageItem with an optional delete
 * text, plus an add button added by the caller. loadImages resets the strip from server images.
 * insertImage adds local picks and restoreImages re-adds server images, and both keep the add
 * button as the last child. Three lists track state: mList holds the items currently shown,
 * mLocalList the locally added ones, and mDeleteList the server images removed through delete.
 * getUploadList, getLocalPathList and getLocalList read these lists. Callbacks report taps on
 * images, on the add button and on deletions.
 */
package com.ixvoro.fstorenew.view.online.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.response.OnlineGoodImageResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.image.ImageLoader
import com.ixvoro.fstorenew.widget.ThrottledClickListener

class OnlineImageViewLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defaultStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defaultStyleAttr) {

    /**
     * ImageItem.bind reads this when each item is created, so it must be set before images are
     * added.
     */
    var needDelete = false
    var mContext = context
    var mList: MutableList<ImageItem> = ArrayList()
    var mLocalList: MutableList<ImageItem> = ArrayList()
    var mDeleteList: MutableList<ImageItem> = ArrayList()

    /**
     * Example: a 1080px screen where dpToPx(16) gives 48 yields (1080 - 192) / 3 = 296px per
     * thumbnail.
     */
    var size: Int = 0
    var margin: Int = 0


    init {
        margin = CommonTools.dpToPx(16.0f)
        orientation = HORIZONTAL
        // three images per row with margins on both sides and between them
        size = (CommonTools.getScreenWidth() - margin * 4) / 3
    }

    var normalImageClick: ((String) -> Unit)? = null
    var addImageClick: (() -> Unit)? = null
    var deleteClick:(()->Unit)?=null


    /**
     * Each of these getters builds a fresh LayoutParams on every access, so no two views share one
     * instance.
     */
    val imageViewParams: LayoutParams
        get() = LayoutParams(size, size)

    /**
     * Width is fixed to the thumbnail size. Height wraps so the column fits the image plus the
     * delete text.
     */
    val rootParams: LayoutParams
        get() {
            val params = LayoutParams(size, LayoutParams.WRAP_CONTENT)
            params.leftMargin = margin
            return params
        }

    val addImageParams: LayoutParams
        get() {
            val params = LayoutParams(size, size)
            params.leftMargin = margin
            return params
        }

    /**
     * Places the delete text at the bottom, 10dp below the image.
     */
    val textViewParams: LayoutParams
        get() {
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.BOTTOM
            params.topMargin = CommonTools.dpToPx(10.0f)
            return params
        }

    /**
     * Sets needDelete before re-adding so the new items use the new value. The add button is not
     * added here, so callers add it afterwards with addAddImageButton.
     */
    fun loadImages(list: List<OnlineGoodImageResponse>, needDelete: Boolean) {
        this.needDelete = needDelete
        this.clearImages()
        for (item in list) {
            val path = item.url
            addImage(path, item.imageId, false, item)
        }
    }

    /**
     * Only mList and the child views are reset. Entries in mLocalList and mDeleteList remain.
     */
    fun clearImages() {
        mList.clear()
        this.removeAllViews()
    }

    fun addAddImageButton() {
        // Inflated with a null root, so the layout's own root params are dropped and
        // addImageParams supplies the size.
        val addImageButton = LayoutInflater.from(mContext).inflate(R.layout.layout_add_image, null)
        addView(addImageButton, addImageParams)

        addImageButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick() {
                // addImageClick must be set before the button is tapped, or the !! throws.
                addImageClick!!.invoke()
            }
        })

    }

    /**
     * Appends after the existing children. Local items are also tracked in mLocalList.
     */
    fun addImage(path: String, imageId: Long?, local: Boolean, bean: OnlineGoodImageResponse?) {
        val imageItem = ImageItem()
        imageItem.bind(path, imageId, local, bean)
        mList.add(imageItem)

        if (local) {
            mLocalList.add(imageItem)
        }
        addView(imageItem.layout, rootParams)
    }

    /**
     * Precondition: the last child is the add button. The new item is local and has a null
     * imageId.
     */
    fun insertImage(imagePath: String, bean: OnlineGoodImageResponse?) {
        // keep the add-image button as the last child
        val addImageView = getChildAt(childCount - 1)
        removeView(addImageView)
        addImage(imagePath, null, true, bean)
        addView(addImageView)
    }

    /**
     * An inner class, so it uses the outer view's needDelete, lists, layout params and callbacks.
     */
    inner class ImageItem {

        private var imageId: Long? = null
        var isLocal = false
            private set

        var layout: LinearLayout? = null
            private set
        var path: String? = null
            private set
        private var imageView: ImageView? = null
        private var deleteButton: TextView? = null
        var response: OnlineGoodImageResponse? = null
            private set

        fun bind(path: String, imageId: Long?, local: Boolean, bean: OnlineGoodImageResponse?) {
            this.path = path
            this.imageId = imageId
            this.isLocal = local
            this.response = bean
            layout = createLayout()
            imageView = createImageView()
            // Overrides the HORIZONTAL set in createLayout, so the delete text stacks under the
            // image.
            layout!!.orientation = VERTICAL
            layout!!.addView(imageView, imageViewParams)
            ImageLoader.loadFile(context, path, imageView)

            imageView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    normalImageClick?.invoke(path)
                }
            })


            if (needDelete) {
                addDeleteButton()
            }
        }

        fun createImageView(): ImageView {
            val imageView = ImageView(context)
            imageView.setBackgroundResource((R.drawable.bg_white_gray_shape))
            return imageView
        }


        fun createLayout(): LinearLayout {
            val linearLayout = LinearLayout(mContext)
            linearLayout.orientation = HORIZONTAL
            return linearLayout
        }

        fun createDeleteButton(): TextView {
            val textView = TextView(context)
            textView.setTextColor(Color.parseColor("#576B95"))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
            textView.text = "删除"
            textView.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            return textView
        }

        fun addDeleteButton() {
            deleteButton = createDeleteButton()
            deleteButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A server item gets flag 3 and moves to mDeleteList, which requires a
                    // non-null response. A local item is dropped from both mList and mLocalList.
                    removeView(layout)
                    if (!isLocal) {
                        response!!.flag = 3
                        mDeleteList.add(this@ImageItem)
                        mList.remove(this@ImageItem)
                    } else {
                        mList.remove(this@ImageItem)
                        mLocalList.remove(this@ImageItem)
                    }

                    deleteClick?.invoke()
                }
            })
            layout!!.addView(deleteButton, textViewParams)
        }
    }


    /**
     * Reads response.imageId, not ImageItem's own imageId. Every item in mList must carry a
     * response, or the !! throws. Example: ids 5, null, 5, 7 give responses for 5 and 7. Deleted
     * server items are not in mList, so they never appear here.
     */
    fun getUploadList(): List<OnlineGoodImageResponse> {
        val uploadList = ArrayList<OnlineGoodImageResponse>()
        val currentImageIdList = ArrayList<Long>()

        // only images with an id, each id once
        mList.forEach {
            val response = it.response!!
            val imageId = response.imageId
            if (imageId != null) {
                if (!currentImageIdList.contains(imageId)) {
                    uploadList.add(response)
                    currentImageIdList.add(imageId)
                }
            }
        }

        return uploadList
    }


    /**
     * Walks mList rather than mLocalList, so the paths follow display order and leave out deleted
     * items.
     */
    fun getLocalPathList(): List<String> = ArrayList<String>().also {
        mList.forEach { item ->
            if (item.isLocal) {
                it.add(item.path!!)
            }
        }
    }


    /**
     * Returns the same mutable list, so caller changes affect this view's state.
     */
    fun getLocalList() = mLocalList

    /**
     * Mutates each response in place by setting flag 2, then adds it as non-local with a null item
     * imageId. Like insertImage, this requires the add button to be the last child.
     */
    fun restoreImages(list: List<OnlineGoodImageResponse>) {
        val addButton = getChildAt(childCount - 1)
        removeView(addButton)
        list.forEach {
            it.flag = 2
            addImage(it.url, null, false, it)
        }
        addView(addButton)
    }

    /**
     * Counts the shown images, local ones included. The add button and deleted items are not
     * counted.
     */
    fun getTotalCount(): Int {
        return mList.size
    }

}
