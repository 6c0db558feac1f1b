/*
 * An AppCompatEditText that limits input to numbers. The constructor reads a type attribute from
 * the DigitEditText styleable and installs either an integer filter or a decimal filter. It then
 * asks for a numeric keyboard that allows a decimal point.
 */
package com.ixvoro.fstorenew.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.filter.DecimalInputFilter;
import com.ixvoro.fstorenew.widget.filter.NumberInputFilter;

public class DigitEditText extends AppCompatEditText {

    public DigitEditText(Context context) {
        // Both shorter constructors delegate to the three-argument one, so the filter setup always
        // runs.
        this(context, null, R.attr.editTextStyle);
    }

    public DigitEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public DigitEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        InputFilter[] filters = null;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DigitEditText);
        // Reads the first styleable attribute with a default of 1, so an unset attribute gives the
        // decimal filter.
        int type = typedArray.getInt(0, 1);
        typedArray.recycle();
        switch (type) {
            case 0: // 整数
                filters = new InputFilter[] {new NumberInputFilter()};
                break;

            case 1: // 小数
                filters = new InputFilter[] {new DecimalInputFilter()};
                break;

            // Any other value also falls back to the decimal filter.
            default:
                filters = new InputFilter[] {new DecimalInputFilter()};
                break;
        }
        // Replaces any filters set earlier, for example a maxLength given in XML.
        setFilters(filters);
        // The keyboard offers a decimal point even when the integer filter was chosen.
        setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
