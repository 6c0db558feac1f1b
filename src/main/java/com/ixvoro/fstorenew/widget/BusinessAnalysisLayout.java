/*
 * Inflates a report tile and fills it with a title, a value and a comparison row. Each value
 * setter formats the number its own way: money with two decimals and a leading sign view, a rate
 * as a percentage, orders and items as whole counts with a trailing unit, and null as the
 * DisplayConstants placeholder with both sign views hidden. setBottom chooses the comparison label
 * from a period name and shows the change as an up or down arrow with a colored absolute
 * percentage, or hides the row for a custom period.
 */
package com.ixvoro.fstorenew.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.DisplayConstants;

public class BusinessAnalysisLayout extends LinearLayout {
    LayoutInflater inflater;
    TextView titleView;
    TextView frontSignView;
    TextView numberView;
    TextView behindSignView;
    TextView compareView;
    ImageView arrowView;
    TextView compareDataView;
    LinearLayout bottomLayout;

    public BusinessAnalysisLayout(Context context) {
        super(context);
        initViews();
    }

    public BusinessAnalysisLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BusinessAnalysisLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this, so the child view fields are set before any setter runs; the
     * layout is inflated straight into this LinearLayout.
     */
    public void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_report_data, this);
        titleView = findViewById(R.id.tv_title);
        frontSignView = findViewById(R.id.tv_front_sign);
        numberView = findViewById(R.id.tv_number);
        behindSignView = findViewById(R.id.tv_behind_sign);
        compareView = findViewById(R.id.tv_compare);
        arrowView = findViewById(R.id.iv_arrow);
        compareDataView = findViewById(R.id.tv_compare_data);
        bottomLayout = findViewById(R.id.ll_report_item_bottom);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows two decimals with the leading sign view visible and the trailing one hidden.
     */
    public void setMoney(Double money) {
        if (money != null) {
            showMoneyText(CommonTools.formatDecimal(money, 2));
        } else
            showEmptyValue();
    }

    private void showMoneyText(String value) {
        frontSignView.setVisibility(VISIBLE);
        behindSignView.setVisibility(GONE);
        numberView.setText(value);
    }

    private void showCountText(String value) {
        frontSignView.setVisibility(GONE);
        behindSignView.setVisibility(VISIBLE);
        numberView.setText(value);
    }

    /**
     * Hides both sign views so only the placeholder shows.
     */
    private void showEmptyValue() {
        frontSignView.setVisibility(GONE);
        behindSignView.setVisibility(GONE);
        numberView.setText(DisplayConstants.placeholder);
    }

    /**
     * The rate is a fraction: 0.1234 is multiplied by 100 to 12.34 and shown as "12.34" with "%"
     * after it; the unit text is set after showCountText has made that view visible.
     */
    public void setRate(Double rate) {
        if (rate != null) {
            showCountText(CommonTools.formatDecimal(CommonTools.multiplyMoney(rate, 100.0, 2), 2));
            behindSignView.setText("%");
        } else
            showEmptyValue();
    }

    /**
     * intValue truncates toward zero, so 3.9 shows as "3".
     */
    public void setOrder(Double order) {
        if (order != null) {
            showCountText(String.valueOf(order.intValue()));
            behindSignView.setText("单");
        } else
            showEmptyValue();
    }

    public void setNumber(Double number) {
        if (number != null) {
            showCountText(String.valueOf(number.intValue()));
            behindSignView.setText("个");
        } else
            showEmptyValue();

    }

    public void setCompare(String days) {
        compareView.setText("比前" + days + "日");
    }

    /**
     * item must not be null, because a switch on a null String throws NullPointerException; labels
     * other than the four listed leave the bottom row untouched, and "昨日" yields the label "比前日".
     */
    public void setBottom(String item, Double data) {
        switch (item) {
            case "近7日":
                setCompare("7");
                showBottom(data);
                break;
            case "近30日":
                setCompare("30");
                showBottom(data);
                break;
            case "昨日":
                setCompare("");
                showBottom(data);
                break;
            case "自定义":
                hideBottom();
                break;
            default:
                break;
        }
    }

    /**
     * The sign picks the arrow and color and the text shows the absolute value: -0.056 becomes
     * "5.60%" in green with the down arrow. Zero hides the arrow but still shows "0.00%", which is
     * why showArrow runs first on every non-null call.
     */
    public void setArrowAndData(Double data) {
        if (data != null) {
            showArrow();
            String value = CommonTools.formatDecimal(Math.abs
                    (CommonTools.multiplyMoney(data, 100.0, 2)), 2);
            if (data > 0) {
                arrowView.setBackground(getResources().getDrawable(R.mipmap.chart_arrow_up));
                compareDataView.setText(value + "%");
                compareDataView.setTextColor(getResources().getColor(R.color.redE5D8));
            } else if (data < 0) {
                arrowView.setBackground(getResources().getDrawable(R.mipmap.chart_arrow_down));
                compareDataView.setText(value + "%");
                compareDataView.setTextColor(getResources().getColor(R.color.green));
            } else {
                arrowView.setVisibility(GONE);
                compareDataView.setText(value + "%");
                compareDataView.setTextColor(getResources().getColor(R.color.colorDefaultGray));
            }
        } else
            showEmptyArrow();
    }

    /**
     * The text color is left as set by the previous value.
     */
    private void showEmptyArrow() {
        arrowView.setVisibility(GONE);
        compareDataView.setText(DisplayConstants.placeholder);
    }

    private void showArrow() {
        arrowView.setVisibility(VISIBLE);
    }

    public void hideBottom() {
        bottomLayout.setVisibility(GONE);
    }

    /**
     * Makes the row visible again after hideBottom, then fills it.
     */
    public void showBottom(Double data) {
        bottomLayout.setVisibility(VISIBLE);
        setArrowAndData(data);
    }
}
