/*
 * Field that shows one value either as a read-only TextView or as an EditText in the same place,
 * with exactly one of them visible. Text, colour, hint, input kind, editability, starting mode and
 * emoji filtering come from XML attributes read once in init. setEditState switches the visible
 * view without copying text. setText writes both views so that switching shows the same value. The
 * AttributeSet parameter is non-null, so every constructor needs attributes.
 */
package com.ixvoro.fstorenew.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R.styleable as Styleables
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.CommonTools

class TextEditView @JvmOverloads constructor(
    val mContext: Context,
    val attrs: AttributeSet,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    /**
     * Null means no colour attribute was given, and the layout's own colour is kept.
     */
    private var textColor: Int? = 0
    private var text: String? = ""
    private var hint: String? = ""
    private var inputType: Int? = 0
    private var editable: Boolean = true
    private var textView: TextView
    private var editText: EditText
    private var editMode: Boolean = false
    private var filterEmoji: Boolean = false

    init {

        // A non-null root with no attach flag attaches the inflated views to this layout.
        val view = LayoutInflater.from(mContext).inflate(R.layout.view_text_edit, this)

        textView = view.findViewById(R.id.tv_text)
        editText = view.findViewById(R.id.et_text)

        val a = mContext.obtainStyledAttributes(attrs, Styleables.TextEditView)
        // hasValue separates an unset colour from an explicit colour 0, which would otherwise look
        // the same.
        textColor = if (a.hasValue(5)) a.getColor(5, 0) else null
        text = a.getString(6)
        hint = a.getString(0)
        inputType = a.getInt(3, 0)
        editable = a.getBoolean(1, true)
        editMode = a.getBoolean(2, false)
        filterEmoji = a.getBoolean(4, false)
        a.recycle()

        text?.let {
            textView.text = it
        }

        textColor?.let {
            textView.setTextColor(it)
        }

        hint?.let {
            editText.hint = it
        }

        // Value 1 allows digits only and 2 allows digits with a decimal point. Value 3 only makes
        // both views single-line with end ellipsis and keeps the layout's input type. Anything
        // else, including the default 0, gives multi-line text.
        when (inputType) {
            1 -> {
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            }
            2 -> {
                editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            3 -> {
                editText.setSingleLine(true)
                editText.ellipsize = TextUtils.TruncateAt.END
                textView.setSingleLine(true)
                textView.ellipsize = TextUtils.TruncateAt.END
            }
            else -> {
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                editText.setSingleLine(false)
            }
        }

        // A non-editable field stays visible but cannot take focus, so no cursor or keyboard
        // appears.
        if (!editable) {
            editText.isCursorVisible = false
            editText.isFocusable = false
            editText.isFocusableInTouchMode = false
        }

        // Defaults to showing the TextView when editMode is unset.
        if (editMode) {
            textView.visibility = View.GONE
        } else {
            editText.visibility = View.GONE
        }

        if (filterEmoji) {
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s == null) return
                    // Scans in code points: a high surrogate with a following char is tested as a
                    // pair. For a letter followed by a pair, i=0 gives end=1, then i=1 gives
                    // end=3, and delete(1,3) removes both halves together.
                    var i = 0
                    while (i < s.length) {
                        val end = if (Character.isHighSurrogate(s[i]) && i + 1 < s.length) i + 2 else i + 1
                        if (CommonTools.containsEmoji(s.substring(i, end))) {
                            // The delete calls this again, which removes any further emoji.
                            s.delete(i, end)
                            return
                        }
                        i = end
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }

    }


    /**
     * Only visibility changes here; text typed in the EditText is not copied to the TextView.
     */
    fun setEditState(isEdit: Boolean) {
        if (isEdit) {
            textView.visibility = View.GONE
            editText.visibility = View.VISIBLE
        } else {
            editText.visibility = View.GONE
            textView.visibility = View.VISIBLE
        }
    }


    fun getTextView(): TextView {
        return textView
    }

    fun getEditText(): EditText {
        return editText
    }


    /**
     * With emoji filtering on, the EditText copy can lose characters that the TextView copy keeps.
     */
    fun setText(s: String) {
        getTextView().text = s
        getEditText().setText(s)
    }

    fun setEditTextLength(maxLength: Int) {
        // Replaces the whole filter array, dropping any earlier InputFilters; the emoji watcher is
        // a TextWatcher and is unaffected.
        getEditText().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }


}
