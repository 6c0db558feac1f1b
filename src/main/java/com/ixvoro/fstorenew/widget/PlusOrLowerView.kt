/*
 * A counter widget: an EditText between a minus and a plus image, inflated from view_plus_lower.
 * The count property reads and writes the text directly. The plus and minus taps step it only
 * within mMinValue..mMaxValue and then call the CountChangeListener. Any text change, whether
 * typed or set by code, recolours the two images so the one at a reached bound gets the #EFEFF4
 * shade. Layout attributes can set the EditText width and the minimum, while the maximum stays
 * 99999 unless set in code. The two focus-loss helpers each install the field's single focus
 * listener, so the later call wins.
 */
package com.ixvoro.fstorenew.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixvoro.fstorenew.R.styleable as Styleables
import com.ixvoro.fstorenew.R.id.etCount
import com.ixvoro.fstorenew.R.id.ivMinus
import com.ixvoro.fstorenew.R.id.ivPlus
import com.ixvoro.fstorenew.R

class PlusOrLowerView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    var listener: CountChangeListener? = null

    private var minValue = 1
    private var maxValue = 99999

    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        // The count is read after the change, and blank or non-numeric text reads as 0. For
        // example, with minimum 1, the text "1" or "" shades minus, and 99999 shades plus. Typed
        // values are not clamped; only the colours react.
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            if (count <= mMinValue) {
                findViewById<ImageView>(ivMinus)
                    .setBackgroundColor(
                        Color.parseColor(
                            "#EFEFF4"
                        )
                    )
                findViewById<ImageView>(ivPlus)
                    .setBackgroundColor(
                        Color.parseColor(
                            "#FFFFFF"
                        )
                    )
            } else if (count >= mMaxValue) {
                findViewById<ImageView>(ivPlus)
                    .setBackgroundColor(
                        Color.parseColor(
                            "#EFEFF4"
                        )
                    )
                findViewById<ImageView>(ivMinus)
                    .setBackgroundColor(
                        Color.parseColor(
                            "#FFFFFF"
                        )
                    )
            } else {
                findViewById<ImageView>(ivPlus)
                    .setBackgroundColor(
                        Color.parseColor(
                            "#FFFFFF"
                        )
                    )
                findViewById<ImageView>(ivMinus)
                    .setBackgroundColor(
                        Color.parseColor(
                            "#FFFFFF"
                        )
                    )
            }
        }

        override fun afterTextChanged(editable: Editable) {
        }
    }

    /**
     * This is backed by the same field as setMinValue. A new bound only recolours the buttons
     * after the next text change.
     */
    var mMinValue: Int
        /**
         * Getters
         */
        get() = minValue

        /**
         * Setters
         */
        set(minValue) {
            this.minValue = minValue
        }

    var mMaxValue: Int
        get() = this@PlusOrLowerView.maxValue

        set(maxValue) {
            this@PlusOrLowerView.maxValue = maxValue
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_plus_lower, this, true)

        val attributes = context.obtainStyledAttributes(
            attrs,
            Styleables.PlusOrLowerView
        )

        // Index 0 of the PlusOrLowerView styleable is read in pixels. Any non-zero value sets the
        // EditText width and centres its text.
        val editTextWidth = attributes.getDimension(
            0,
            0F
        )
        if (editTextWidth != 0f) {
            val layoutParams = findViewById<EditText>(etCount).getLayoutParams()
            layoutParams.width = editTextWidth.toInt()
            findViewById<EditText>(etCount).setGravity(Gravity.CENTER)
            findViewById<EditText>(etCount).setLayoutParams(layoutParams)
        }
        // Index 1 of the styleable gives the minimum, defaulting to 1.
        minValue = attributes.getInteger(
            1,
            1
        )
        // The TypedArray must be recycled once both values are read.
        attributes.recycle()

        findViewById<EditText>(etCount).addTextChangedListener(textWatcher)
        findViewById<ImageView>(ivPlus).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                // The count++ writes the text, which fires the watcher before the listener runs.
                // For example, 99998 becomes 99999, and later taps do nothing; blank text reads as
                // 0 and becomes 1.
                if (count < mMaxValue) {
                    count++
                    // Some flexibility to react when the counter changes.
                    if (listener != null) {
                        listener!!.onCountChanged()
                    }
                }
            }
        })
        findViewById<ImageView>(ivMinus).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                // Mirrors the plus handler: with minimum 1, the value 2 becomes 1, and a further
                // tap is ignored.
                if (count > mMinValue) {
                    count--
                    if (listener != null) {
                        listener!!.onCountChanged()
                    }
                }
            }
        })
    }

    fun setCountChangeListener(listener: CountChangeListener) {
        this.listener = listener
    }

    /**
     * Returns the same parsed value as count, so unparsable text gives 0.
     */
    fun getResult(): Int {
        return count
    }

    fun setMinValue(minValue: Int) {
        this.minValue = minValue
    }

    fun setMaxValue(maxValue: Int) {
        this@PlusOrLowerView.maxValue = maxValue
    }


    interface CountChangeListener {
        /**
         * Reactor event that occurs when you add or remove numbers
         */
        fun onCountChanged() {}
    }

    var count: Int
        get() {
            // Any parse failure returns 0. For example, "", "abc", and a number too large for Int
            // all read as 0.
            return try {
                findViewById<EditText>(etCount).getText().toString().toInt()
            } catch (e: Exception) {
                0
            }
        }
        set(value) {
            // Setting the text fires the watcher, and moving the cursor to the end keeps further
            // typing after the new digits.
            findViewById<EditText>(etCount).setText(value.toString() + "")
            findViewById<EditText>(etCount).setSelection(findViewById<EditText>(etCount).length())
        }

    fun clearCount() {
        // The text is emptied without notifying the listener, and count then reads 0.
        findViewById<EditText>(etCount).setText("")
    }

    fun getCountEditText(): EditText {
        return findViewById(etCount)
    }

    /**
     * 输入框失去焦点时，如果为空 count 设置为 0
     */
    fun setValueNullToZeroOnFocusLoose() {
        findViewById<EditText>(etCount).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                var s = getCountEditText().text.toString()
                // Only blank or whitespace-only text is replaced with 0; any other text, even
                // non-numeric, is kept as typed.
                if (TextUtils.isEmpty(s.trim())) {
                    count = 0
                }
            }
        }
    }

    /**
     * 输入框失去焦点时，如果为空或不大于 0，count 设置为 1
     */
    fun setValueNullToOneOnFocusLoose() {
        findViewById<EditText>(etCount).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val s = getCountEditText().text.toString()
                // The || stops at blank text, so count is only read for non-blank input.
                if (TextUtils.isEmpty(s.trim()) ||
                    count <= 0
                ) {
                    // For example, "0", "-3" or "abc" (which reads as 0) all become 1, while "5"
                    // stays.
                    count = 1
                }
            }
        }
    }


    companion object {
        private const val NO_VALUE = -1
    }
}
