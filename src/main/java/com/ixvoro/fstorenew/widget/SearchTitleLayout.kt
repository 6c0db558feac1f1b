/*
 * Search title bar that reads a hint and an input-type flag from XML attributes, inflates its own
 * layout and wires the back button, a search text button, a cancel text and the keyboard action.
 * Both search paths run the same check: trimmed text must be non-blank and free of emoji. Only
 * then is mListener called; otherwise a toast is shown or nothing happens. The three listeners are
 * read at click time, so callers may assign them any time after construction. showCancelButton
 * swaps which of the two text buttons is visible.
 */
package com.ixvoro.fstorenew.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R.styleable as Styleables
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager

class SearchTitleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var mListener: ((String) -> Unit)? = null
    var backListener: (() -> Unit)? = null
    var cancelListener: (() -> Unit)? = null
    var editText: EditText? = null
    var tvSearch: TextView? = null
    var searchKey: String? = null
        private set

    init {

        val a = context.obtainStyledAttributes(attrs, Styleables.SearchTitleLayout)
        // Attributes are read by position in the SearchTitleLayout styleable array; an unset hint
        // gives null and the field shows no hint.
        val searchHint = a.getString(0)
        // Defaults to 0 when unset, which selects the only branch of the when block below.
        val inputType = a.getInt(1, 0)
        a.recycle()


        // attachToRoot is true, so the returned view is this layout and the later findViewById
        // calls on this find the same children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_search_title_layout, this, true)

        editText = view.findViewById(R.id.edt_search)
        tvSearch = view.findViewById(R.id.tvSearchCancel)
        editText!!.hint = searchHint
        editText!!.setOnEditorActionListener { _, i, event ->
            if ((i == EditorInfo.IME_NULL || i == EditorInfo.IME_ACTION_SEARCH) && event != null) {
                // Blank or whitespace-only input does nothing, and searchKey keeps its previous
                // value.
                if (!TextUtils.isEmpty(editText!!.text.toString().trim())) {
                    searchKey = editText!!.text.toString().trim()
                    if (CommonTools.containsEmoji(searchKey.orEmpty())) {
                        CommonTools.showToast("搜索内容不能包含表情符号")
                    } else {
                        // The listener gets the untrimmed text, while searchKey holds the trimmed
                        // form.
                        mListener?.invoke(editText!!.text.toString())
                    }
                }

            }
            // Returning false leaves the action unconsumed, so the editor still runs its default
            // handling.
            false
        }

        tvSearch!!.setOnClickAction {
            if (!TextUtils.isEmpty(editText!!.text.toString().trim())) {
                searchKey = editText!!.text.toString().trim()
                if (CommonTools.containsEmoji(searchKey.orEmpty())) {
                    CommonTools.showToast("搜索内容不能包含表情符号")
                } else {
                    mListener?.invoke(editText!!.text.toString())
                }
            }
        }

        findViewById<TextView>(ViewIds.tvCancel).setOnClickAction {
            // A set cancelListener replaces the default clearing entirely; the text and searchKey
            // are then left as they are.
            if (cancelListener != null) {
                cancelListener!!.invoke()
            } else {
                // Only non-blank text is cleared; whitespace-only text stays and searchKey is not
                // reset.
                if (!TextUtils.isEmpty(editText!!.text.toString().trim())) {
                    searchKey = null
                    editText!!.text.clear()
                }
            }
        }

        when (inputType) {
            // Only attribute value 0 changes the input type; any other value keeps whatever the
            // inflated layout declares.
            0 -> {
                editText!!.inputType = 0x02
            }
        }

        findViewById<ImageView>(ViewIds.ivBack).setOnClickAction {
            if (backListener != null) {
                backListener!!.invoke()
            } else {
                ActivityManager.getInstance().finishLast()
            }
        }

    }

    /**
     * Once tvSearchCancel is hidden, a search can only be submitted from the keyboard action.
     */
    fun showCancelButton() {
        findViewById<TextView>(ViewIds.tvSearchCancel).visibility = View.GONE
        findViewById<TextView>(ViewIds.tvCancel).visibility = View.VISIBLE
    }


}
