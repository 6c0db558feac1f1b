/*
 * Lets the user pick a start date and an end date with three wheels (year, month and day) and then
 * hands the range back. The three selected indices are shared by the wheel listeners,
 * updateDayWheel and updateDateText. A year or month change rebuilds the day wheel for that month
 * and clamps the day, and every change writes the date into whichever of the start or end fields
 * is selected. Tapping complete parses both fields and validates them. Depending on pageType, it
 * then sends a map to PurchaseListActivity or posts a DateRangeEvent, and closes the page.
 */
package com.ixvoro.fstorenew.view.report;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.DateUtils;
import com.ixvoro.fstorenew.view.chart.DateRangeEvent;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.view.purchase.PurchaseListActivity;
import com.ixvoro.fstorenew.widget.IndexListener;
import com.ixvoro.fstorenew.widget.LoopView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择日期页面
 */

public class ScreenActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.activity_screen_ll_delete)
    LinearLayout mLlDelete;
    @BindView(R.id.activity_screen_tv_complete)
    TextView mTvComplete;
    @BindView(R.id.activity_screen_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.activity_screen_day)
    LoopView dayLoopView;
    @BindView(R.id.activity_screen_month)
    LoopView monthLoopView;
    @BindView(R.id.activity_screen_year)
    LoopView yearLoopView;
    @BindView(R.id.activity_screen_tv_start_date)
    TextView mTvStartDate;
    @BindView(R.id.activity_screen_tv_end_date)
    TextView mTvEndDate;

    /**
     * The year wheel lists endYear - startYear years beginning at startYear, so a year index is
     * the year minus startYear, and endYear itself is not offered.
     */
    private int startYear = 2000;
    private int endYear = 2051;

    /**
     * All three indices are zero-based: month index 0 is January, and day index 0 is the first day
     * of the month.
     */
    private int selectedYearIndex = 0;  //  选中项索引
    private int selectedMonthIndex = 0;  //  选中项索引
    private int selectedDayIndex = 0;  //  选中项索引

    List<String> yearList = new ArrayList<>();
    List<String> monthList = new ArrayList<>();
    List<String> dayList = new ArrayList<>();
    /**
     * Every click handler leaves exactly one of startSelected and endSelected true, and that flag
     * decides which text field the wheels write to.
     */
    private boolean startSelected = true;
    /**
     * Read from the "type" extra. The value 3 sends the result to PurchaseListActivity and allows
     * both dates to be empty; the field stays 0 when the extra is absent.
     */
    private int pageType;
    private boolean endSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().finishLast();
            }
        });
        mTvStartDate.setSelected(startSelected);
        mTvEndDate.setSelected(endSelected);
        mLlDelete.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
        mTvStartDate.setOnClickListener(this);
        mTvEndDate.setOnClickListener(this);
        yearLoopView.setLoopListener(new IndexListener() {
            @Override
            public void onIndexSelected(int index) {
                selectedYearIndex = index; //位置
                // A year change can change the length of February, so the day wheel is rebuilt.
                updateDayWheel();
            }
        });
        monthLoopView.setLoopListener(new IndexListener() {
            @Override
            public void onIndexSelected(int index) {
                int isOnSpecailDay = 0; //  是否从30天的月份切到31天的月份
                // Example: day 30 of April moving to May becomes day 31. Day 31 of March moving to
                // June drops to day 30.
                if (1 == getMonthType(selectedMonthIndex) && 3 == getMonthType(index)) {
                    isOnSpecailDay = 1;
                }
                selectedMonthIndex = index; //位置
                if (1 == getMonthType(selectedMonthIndex) && 30 == selectedDayIndex) {
                    selectedDayIndex--;
                } else if (3 == getMonthType(selectedMonthIndex) && 29 == selectedDayIndex) {
                    if (isOnSpecailDay != 0) {
                        selectedDayIndex++;
                    }
                }
                updateDayWheel();
            }
        });
        dayLoopView.setLoopListener(new IndexListener() {
            @Override
            public void onIndexSelected(int index) {
                selectedDayIndex = index; //位置
                // A day change only rewrites the text; the day list stays as it is.
                updateDateText();
            }
        });
        // With looping off, each wheel stops at its first and last entries.
        dayLoopView.setCanLoop(false);
        yearLoopView.setCanLoop(false);
        monthLoopView.setCanLoop(false);
        //  日期初始化
        String todayDate = DateUtils.formatDate(new Date(), DateUtils.dateFormat);
        // Today's date sets the three indices before the wheels are filled, so the wheels open on
        // today. updateDayWheel then writes today into the start field, which is the one selected
        // at first.
        setInitialDate(todayDate);
        initWheelData();
        updateDayWheel();
    }

    /**
     * Takes a zero-based month index. Returns 1 for April, June, September and November, 2 for
     * February, and 3 for every other month.
     */
    private int getMonthType(int month) {
        int type = 3;
        if (3 == month || 5 == month || 8 == month || 10 == month) {
            type = 1;//30
        } else if (month == 1) {
            type = 2;//28
        }
        return type;
    }

    private void updateDateText() {
        // Example: month index 2 and day index 4 give text ending in -03-05, in the yyyy-MM-dd
        // form that parseDate reads back.
        int year = startYear + selectedYearIndex;
        int month = selectedMonthIndex + 1;
        int day = selectedDayIndex + 1;
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(year));
        sb.append("-");
        sb.append(formatTwoDigits(month));
        sb.append("-");
        sb.append(formatTwoDigits(day));
        if (startSelected) {
            mTvStartDate.setText(sb.toString());
        }
        if (endSelected) {
            mTvEndDate.setText(sb.toString());
        }
    }

    @Override
    public void handleExtras(Bundle extras) {
        if (extras != null && extras.containsKey("type")) {
            pageType = extras.getInt("type");
        }
    }

    @Override
    public void handleMapData(HashMap<String, Object> hashMap) {

    }

    @Override
    public void onBackPressed() {
        // Back closes the page through ActivityManager, as the toolbar arrow does, instead of the
        // default finish.
        ActivityManager.getInstance().finishLast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_screen_ll_delete:
                // Clearing both fields makes them parse to -1 on complete, and the selection
                // returns to the start field.
                mTvStartDate.setText(null);
                mTvEndDate.setText(null);
                startSelected = true;
                endSelected = false;
                mTvEndDate.setSelected(endSelected);
                mTvStartDate.setSelected(startSelected);
                break;
            case R.id.activity_screen_tv_start_date:
                startSelected = true;
                endSelected = false;
                mTvEndDate.setSelected(endSelected);
                mTvStartDate.setSelected(startSelected);
                break;
            case R.id.activity_screen_tv_end_date:
                startSelected = false;
                endSelected = true;
                mTvEndDate.setSelected(endSelected);
                mTvStartDate.setSelected(startSelected);
                break;
            case R.id.activity_screen_tv_complete:
                // parseDate returns -1 for a field that is empty or cannot be parsed.
                Long start = parseDate(mTvStartDate.getText().toString().trim());
                Long end = parseDate(mTvEndDate.getText().toString().trim());
                HashMap<String, Object> hashMap = new HashMap<>();
                if (start == -1 || end == -1) {
                    //如果采购单 存在 时间任意一个为空
                    if (pageType != 3) {
                        CommonTools.showToast("选择时间不能为空~");
                        return;
                    }
                    // For pageType 3, a single empty field is rejected. Two empty fields send -1
                    // for both start and end.
                    if (start == -1 ^ end == -1) {
                        CommonTools.showToast("选择时间不能为空~");
                        return;
                    }
                    hashMap.put("start", -1L);
                    hashMap.put("end", -1L);
                } else {
                    // Equal dates pass and give a one-day range.
                    if (start > end) {
                        CommonTools.showToast("开始时间不能大于结束时间~");
                        return;
                    }
                    hashMap.put("start", start.longValue());
                    // 86399999 ms is one day less one millisecond, so on a 24-hour day the end
                    // moves from midnight to 23:59:59.999 of the end date.
                    hashMap.put("end", end.longValue() + 86399999L);
                }
                hashMap.put("type", pageType);
                // Only pageType 3 can reach this point with -1 values, so the event branch always
                // receives two parsed dates.
                if (pageType == 3) {
                    ActivityManager.getInstance().sendDataToActivity(PurchaseListActivity.class, hashMap);
                    ActivityManager.getInstance().finishLast();
                } else {
                    // Other page types pass a DateRangeEvent with the same range and pageType to
                    // EventBus.getDefault().post().
                    EventBus.getDefault().post(new DateRangeEvent(start.longValue(), end.longValue() + 86399999L, pageType));
                    ActivityManager.getInstance().finishLast();
                }
        }
    }

    private void initWheelData() {
        //  对年月日进行动态设定
        for (int i = 0; i < endYear - startYear; i++) {
            yearList.add(formatTwoDigits(startYear + i) + "年");
        }
        for (int i = 0; i < 12; i++) {
            monthList.add(formatTwoDigits(i + 1) + "月");
        }
        // The wheels open on the indices that setInitialDate set earlier.
        yearLoopView.setDataList((ArrayList) yearList);
        yearLoopView.setInitPosition(selectedYearIndex);

        monthLoopView.setDataList((ArrayList) monthList);
        monthLoopView.setInitPosition(selectedMonthIndex);
    }

    private void updateDayWheel() {
        Calendar calendar = Calendar.getInstance();
        dayList = new ArrayList<>();
        // 先定位到1号，避免当天日期在所选月份中溢出到下个月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, startYear + selectedYearIndex);
        calendar.set(Calendar.MONTH, selectedMonthIndex);
        // getActualMaximum counts the days of that month in that year, e.g. 29 for February in a
        // leap year and 30 for April.
        int dayMaxCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayMaxCount; i++) {
            dayList.add(formatTwoDigits(i + 1) + "日");
        }
        dayLoopView.setDataList((ArrayList) dayList);
        // The day list is rebuilt on every year or month change, and the previous day index is
        // reused, limited to the last day of the new month.
        selectedDayIndex = Math.min(selectedDayIndex, dayMaxCount - 1);
        dayLoopView.setInitPosition(selectedDayIndex);
        updateDateText();
    }

    public static String formatTwoDigits(int time) {
        // Pads one-digit values, so 7 becomes "07", and leaves 10 and above unchanged.
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    public void setInitialDate(String startDate) {
        // The indices keep their previous values when the string is empty or does not parse.
        if (TextUtils.isEmpty(startDate)) return;
        long startLong = parseDate(startDate);
        Calendar instance = Calendar.getInstance(Locale.CHINA);
        if (startLong != -1) {
            instance.setTimeInMillis(startLong);
            selectedYearIndex = instance.get(Calendar.YEAR) - startYear;
            // Calendar.MONTH is already zero-based and so matches the month index. Calendar.DATE
            // starts at 1.
            selectedMonthIndex = instance.get(Calendar.MONTH);
            selectedDayIndex = instance.get(Calendar.DATE) - 1;//要减1 因为日期他是从1号开始
        }
    }

    public static long parseDate(String dateString) {
        // Parses yyyy-MM-dd text to midnight of that day in the device time zone. A failure is
        // logged and returned as -1.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date parse = null;
        try {
            parse = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time = -1;
        if (parse != null) {
            time = parse.getTime();
        }
        return time;
    }

}
