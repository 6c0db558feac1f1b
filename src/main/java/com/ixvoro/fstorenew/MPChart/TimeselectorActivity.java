/*
 * Lets the user pick a day range (start and end day) or a single month on three wheels for year,
 * month and day, checks the choice and posts it on the EventBus before closing the screen. The
 * year wheel runs from startYear to the year of nowMillis. The month and day wheels stop at
 * nowMillis when its own year and month are shown. The chosen dates are kept only as text in the
 * date fields, and every check parses them back through DateSelection. selectType names the field
 * the wheels write into, and isDayMode decides the text format, which views are shown and which
 * checks run.
 */
package com.ixvoro.fstorenew.MPChart;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.DateUtils;
import com.ixvoro.fstorenew.view.chart.DateRangeEvent;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Data Picker for Activity to select Day and Month.
 */

public class TimeselectorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Source codes passed in through openActivity. isLimitedSource matches the first three, which
     * get the two-day minimum and the 2592000000 ms maximum. The home and chart codes move
     * nowMillis to today, hide the mode switch and receive a DateRangeEvent instead of a sticky
     * ChartItem.
     */
    public static int SOURCE_FIRST = 0x111;

    public static int SOURCE_SECOND = 0x222;
    public static int SOURCE_THIRD = 0x333;
    public static int SOURCE_HOME_DATE = 0x444;

    /**
     * Read from the extras and handed back unchanged in the ChartItem posted when the screen is
     * left without completing.
     */
    private boolean isFirstEnter;
    public static int SOURCE_CHART_DATE = 0x555;
    /**
     * Chooses which text field the wheels write into, and how DateSelection parses a text: the
     * month type is parsed as yyyy-MM, and every other type as yyyy-MM-dd.
     */
    private static final String SELECT_TYPE_START_TIME = "startTime";
    private static final String SELECT_TYPE_END_TIME = "endTime";
    private static final String SELECT_TYPE_MONTH = "monthTime";
    /**
     * Stays 0 when the extras carry no "source" key. In that case isLimitedSource is false and the
     * home and chart branches don't apply, so the three-month rule and the sticky ChartItem are
     * used.
     */
    private int source;

    /**
     * Wheel positions are zero-based: day item i is day i+1, month item i is month i+1, and year
     * item i is startYear+i.
     */
    @BindView(R.id.activity_screen_day)
    WheelView dayLoopView;
    @BindView(R.id.activity_screen_month)
    WheelView monthLoopView;
    @BindView(R.id.activity_screen_year)
    WheelView yearLoopView;

    @BindView(R.id.activity_screen_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.activity_screen_tv_start_date)
    TextView mTvStartDate;//按日
    @BindView(R.id.activity_screen_tv_end_date)
    TextView mTvEndDate;


    @BindView(R.id.activity_time_select_ll_date)
    LinearLayout llDateRoot;
    @BindView(R.id.activity_screen_month_date)
    LinearLayout llMonthDate;//按月
    @BindView(R.id.activity_screen_tv_month_date)
    TextView mTvMonthDate;
    @BindView(R.id.activity_screen_tv_complete)
    TextView mTvComplete;
    @BindView(R.id.activity_time_selector_tv_to)
    TextView textViewTo;
    @BindView(R.id.tvChooseType)
    TextView mTvChooseType;
    @BindView(R.id.activity_time_selector_ll_change)
    LinearLayout llChange;
    @BindView(R.id.llWheelView)
    LinearLayout llWheelView;
    @BindView(R.id.llDelete)
    LinearLayout llDelete;
    @BindView(R.id.tvWarning)
    TextView tvWarning;


    /**
     * yearAdapter stays null until the first initYearWheel, and onStart uses that to run its setup
     * once.
     */
    private ArrayWheelAdapter<String> yearAdapter, dayAdapter, monthAdapter;


    /**
     * Year of the first item on the year wheel. DateSelection stores years as an offset from it,
     * so dates before it give a negative offset.
     */
    private int startYear = 2015;
    /**
     * Set by initYearWheel from nowMillis. The month and day wheels compare the year position
     * against currentYear - startYear to decide whether to shorten their lists.
     */
    private int currentYear;
    /**
     * Latest day that can be picked. The wheels stop at it, and Complete rejects an end day after
     * it. It starts at the start of yesterday, and handleExtras moves it to the start of today for
     * the home and chart sources.
     */
    private long nowMillis = DateUtils.getStartOfYesterday();
    /**
     * Zero-based month of nowMillis. updateMonthWheel and changeSelectType refresh it, and
     * updateDayWheel only reads it, so the month wheel has to be rebuilt before the day wheel.
     */
    private int currentMonth;
    private boolean isDayMode = true;
    private String selectType = SELECT_TYPE_END_TIME;

    /**
     * Writes 7 into the wheel's private itemsVisible field by reflection. If the field is missing
     * or can't be set, the stack trace is printed and the wheel keeps its own count.
     */
    private static void setVisibleItemCount(WheelView loopView) {
        Field field;
        try {
            field = loopView.getClass().getDeclaredField("itemsVisible");
            field.setAccessible(true);
            field.set(loopView, 7);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views before setupListeners uses them. The wheels get no items here; onStart fills
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_selector);
        ButterKnife.bind(this);
        setupListeners();
    }

    /**
     * Home and chart sources allow picking today and hide the day/month switch, so only a day
     * range can be chosen. isFirstEnter is read only when the "source" key is present, and
     * otherwise stays false.
     */
    @Override
    public void handleExtras(Bundle extras) {
        super.handleExtras(extras);
        if (extras != null && extras.containsKey("source")) {
            source = extras.getInt("source");

            if (source == SOURCE_HOME_DATE || source == SOURCE_CHART_DATE) {
                nowMillis = DateUtils.getStartOfToday();
                llChange.setVisibility(View.GONE);
                mToolbar.setTitle("选择时间");

            }
            isFirstEnter = extras.getBoolean("isFirstEnter");
        }
    }

    /**
     * The wheels are filled year, then month, then day, because each list depends on the positions
     * of the wheels before it. The end date is then preset to nowMillis. The watchers are added
     * afterwards, so this first fill doesn't run updateWarning.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The wheels, the end date and the text watchers are set up on the first start only, so a
        // return to the screen keeps the user's selection.
        if (yearAdapter != null) {
            return;
        }
        initYearWheel();
        updateMonthWheel();
        updateDayWheel();
        // The end field is still empty here, so changeSelectType only marks it selected and writes
        // the wheels' current date into it. The next line then moves the wheels and the text to
        // nowMillis.
        changeSelectType(SELECT_TYPE_END_TIME);
        applySelectedTime(nowMillis, SELECT_TYPE_END_TIME);
        // Any change to either date field, including one made by the wheels or by clearing,
        // re-runs the warning checks.
        mTvStartDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateWarning();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mTvEndDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateWarning();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Connects the clickable views to onClick and sets up the three wheels alike: not cyclic,
     * centred, double line spacing and seven visible items.
     */
    private void setupListeners() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as onBackPressed: closes the screen and posts a sticky ChartItem built from
                // true, the source and isFirstEnter.
                ActivityManager.getInstance().finishLast();
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ChartItem(true, source, isFirstEnter));

            }
        });
        llWheelView.setOnClickListener(this);
        llDelete.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
        mTvStartDate.setOnClickListener(this);
        mTvEndDate.setOnClickListener(this);
        llChange.setOnClickListener(this);
        textViewTo.setOnClickListener(this);
        mTvMonthDate.setOnClickListener(this);

        yearLoopView.setCyclic(false);
        yearLoopView.setGravity(Gravity.CENTER);
        yearLoopView.setLineSpacingMultiplier(2f);
        setVisibleItemCount(yearLoopView);
        monthLoopView.setCyclic(false);
        monthLoopView.setGravity(Gravity.CENTER);
        monthLoopView.setLineSpacingMultiplier(2f);
        setVisibleItemCount(monthLoopView);
        dayLoopView.setCyclic(false);
        dayLoopView.setGravity(Gravity.CENTER);
        dayLoopView.setLineSpacingMultiplier(2f);
        setVisibleItemCount(dayLoopView);
        // A new year can change how many months are allowed, and with them the day count, so both
        // lists are rebuilt in that order.
        yearLoopView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateMonthWheel();
                updateDayWheel();
            }
        });
        // Month mode hides the day wheel, so a month change only updates the month text.
        monthLoopView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (isDayMode) {
                    updateDayWheel();
                } else {
                    refreshDateText();
                }
            }
        });
        dayLoopView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refreshDateText();
            }
        });
    }

    /**
     * Start after end is checked first and wins. Otherwise limited sources are held to the
     * 2592000000 ms span and all others to three months. With one field empty or unparsable, every
     * check is false and the warning is hidden.
     */
    private void updateWarning() {
        if (isStartAfterEnd()) {
            tvWarning.setVisibility(View.VISIBLE);

            tvWarning.setText("开始时间不能大于结束时间");
        } else {
            tvWarning.setVisibility(View.INVISIBLE);
            if (!isLimitedSource()) {
                if (isSpanOverThreeMonths()) {
                    tvWarning.setVisibility(View.VISIBLE);
                    tvWarning.setText("所选时间范围不能大于3个月");
                } else {
                    tvWarning.setVisibility(View.INVISIBLE);
                }
            } else {
                if (isSpanOverThirtyOneDays()) {
                    tvWarning.setVisibility(View.VISIBLE);
                    tvWarning.setText("所选时间范围不能大于31天");
                } else {
                    tvWarning.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    private void hideWarning() {
        tvWarning.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns wheel positions into a date for the field named by selectType. Example: startYear 2015
     * with year item 5, month item 2 and day item 9 gives "2020-03-10" in day mode, or "2020-03"
     * in month mode. A selectType that matches no case writes nothing.
     */
    private void refreshDateText() {
        int year = startYear + yearLoopView.getCurrentItem();
        int month = monthLoopView.getCurrentItem() + 1;
        int day = dayLoopView.getCurrentItem() + 1;
        switch (selectType) {
            case SELECT_TYPE_START_TIME:
                mTvStartDate.setText(formatDate(year, month, day));
                break;
            case SELECT_TYPE_END_TIME:
                mTvEndDate.setText(formatDate(year, month, day));
                break;
            case SELECT_TYPE_MONTH:
                mTvMonthDate.setText(formatDate(year, month, day));
                break;
        }
    }

    /**
     * A text that can't be parsed gives -1, and in that case the method returns false rather than
     * comparing.
     */
    private boolean isStartAfterEnd() {
        DateSelection startTime = new DateSelection(mTvStartDate.getText().toString().trim(), SELECT_TYPE_START_TIME);
        DateSelection endTime = new DateSelection(mTvEndDate.getText().toString().trim(), SELECT_TYPE_END_TIME);
        return startTime.timeMillis != -1 && endTime.timeMillis != -1 && startTime.timeMillis > endTime.timeMillis;
    }

    //选择的是日时使用，选择月不使用
    private boolean isSpanOverThreeMonths() {
        // The order of the two dates doesn't matter: the earlier one is taken as the base. The
        // method returns false when either field can't be parsed.
        DateSelection startTime = new DateSelection(mTvStartDate.getText().toString().trim(), SELECT_TYPE_START_TIME);
        DateSelection endTime = new DateSelection(mTvEndDate.getText().toString().trim(), SELECT_TYPE_END_TIME);
        if (startTime.timeMillis != -1 && endTime.timeMillis != -1) {
            long theFormerMillis;
            long theLatterMillis;
            Calendar curr = Calendar.getInstance();
            if (startTime.timeMillis < endTime.timeMillis) {
                theFormerMillis = startTime.timeMillis;
                theLatterMillis = endTime.timeMillis;
            } else {
                theFormerMillis = endTime.timeMillis;
                theLatterMillis = startTime.timeMillis;
            }
            curr.setTimeInMillis(theFormerMillis);

            // Example: base 2020-01-15 plus three months is 2020-04-15, and one day less is
            // 2020-04-14. A later date of 2020-04-14 passes, while 2020-04-15 counts as over.
            curr.add(Calendar.MONTH, 3);
            //取3个月内(包含)的那天
            return curr.getTime().getTime() - 86400000L < theLatterMillis;
        } else {
            return false;
        }
    }

    /**
     * The span is end minus start and must exceed 2592000000 ms (30 × 86400000). Example:
     * 2020-01-01 to 2020-01-31 is exactly that and passes, while 2020-02-01 counts as over. A
     * reversed range gives a negative span and passes here.
     */
    private boolean isSpanOverThirtyOneDays() {
        DateSelection startTime = new DateSelection(mTvStartDate.getText().toString().trim(), SELECT_TYPE_START_TIME);
        DateSelection endTime = new DateSelection(mTvEndDate.getText().toString().trim(), SELECT_TYPE_END_TIME);
        return startTime.timeMillis != -1 && endTime.timeMillis != -1 && (endTime.timeMillis - startTime.timeMillis > 2592000000L);
    }

    /**
     * Gives the same shapes that parseDayToMillis and parseMonthToMillis read, so text written
     * here can be parsed back. Example: (2020, 3, 10) gives "2020-03-10", or "2020-03" in month
     * mode.
     */
    private String formatDate(int year, int month, int day) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(String.valueOf(year));
        stringBuffer.append("-");
        stringBuffer.append(padTwoDigits(month));
        if (isDayMode) {
            stringBuffer.append("-");
            stringBuffer.append(padTwoDigits(day));
        }

        return stringBuffer.toString();
    }

    /**
     * Scrolls the wheels first, then rebuilds the month and day lists for the new year and month.
     * updateDayWheel also writes the wheels' date into the field of the current selectType. The
     * switch then writes the given date into the field for the type passed in. A type matching no
     * case, such as "", only moves the wheels.
     */
    private void applySelectedTime(long timeMillis, String selectType) {
        DateSelection d = new DateSelection(timeMillis, selectType);
        scrollWheels(d);
        updateMonthWheel();
        updateDayWheel();
        switch (selectType) {
            case SELECT_TYPE_START_TIME:
                mTvStartDate.setText(formatDate(d.year, d.month, d.day));
                break;
            case SELECT_TYPE_END_TIME:
                mTvEndDate.setText(formatDate(d.year, d.month, d.day));
                break;
            case SELECT_TYPE_MONTH:
                mTvMonthDate.setText(formatDate(d.year, d.month, d.day));
                break;
        }
    }

    /**
     * Hides the day range and the day wheel. The month text field's own content is kept.
     */
    private void switchToMonthMode() {
        isDayMode = false;
        mTvChooseType.setText("按月选择");

        llDateRoot.setVisibility(View.GONE);
        llMonthDate.setVisibility(View.VISIBLE);
        dayLoopView.setVisibility(View.GONE);
    }

    private void switchToDayMode() {
        isDayMode = true;
        mTvChooseType.setText("按日选择");

        llDateRoot.setVisibility(View.VISIBLE);
        llMonthDate.setVisibility(View.GONE);
        dayLoopView.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the chosen field as selected. If the field is empty, the wheels' current date is
     * written into it. Otherwise the month and day lists are rebuilt for the date in the field,
     * and the wheels are scrolled to it. The month case leaves the start and end selection flags
     * alone.
     */
    private void changeSelectType(String selectType) {
        this.selectType = selectType;
        String timeText = "";
        switch (this.selectType) {
            case SELECT_TYPE_START_TIME:
                timeText = mTvStartDate.getText().toString().trim();
                mTvStartDate.setSelected(true);
                mTvEndDate.setSelected(false);
                // Hides the wheel panel; the click handlers that call this for the start field
                // show the panel again right after.
                llWheelView.setVisibility(View.GONE);
                break;
            case SELECT_TYPE_END_TIME:
                mTvStartDate.setSelected(false);
                mTvEndDate.setSelected(true);
                timeText = mTvEndDate.getText().toString().trim();
                break;
            case SELECT_TYPE_MONTH:
                mTvMonthDate.setSelected(true);
                timeText = mTvMonthDate.getText().toString().trim();
                break;
        }

        if (TextUtils.isEmpty(timeText)) {
            refreshDateText();
        } else {
            // Rebuilds the lists the same way as updateMonthWheel and updateDayWheel, but from the
            // parsed date rather than the wheel positions, so the target item exists before
            // scrollWheels moves to it.
            DateSelection d = new DateSelection(timeText, this.selectType);
            Calendar calendar = Calendar.getInstance();
            dayItems = new ArrayList<>();
            monthItems = new ArrayList<>();
            // The day is set to 1 before the year and month, so a day such as the 31st can't roll
            // the date into the next month when a shorter month is set.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, d.year);
            calendar.set(Calendar.MONTH, d.monthIndex);
            int maxCount = 0;
            if (calendar.get(Calendar.YEAR) < currentYear) {
                for (int i = 0; i < 12; i++) {
                    monthItems.add(padTwoDigits((i + 1)) + "月");

                }
                maxCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                // The parsed date is in or after the year of nowMillis. Months run up to the month
                // of nowMillis, and in that month the days run only up to its day.
                Calendar calendarNow = Calendar.getInstance();
                calendarNow.setTimeInMillis(nowMillis);
                currentMonth = calendarNow.get(Calendar.MONTH);
                for (int i = 0; i <= currentMonth; i++) {
                    monthItems.add(padTwoDigits(i + 1) + "月");

                }
                if (calendar.get(Calendar.MONTH) < currentMonth) {
                    maxCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                } else {
                    maxCount = calendarNow.get(Calendar.DAY_OF_MONTH);
                }
            }
            for (int i = 0; i < maxCount; i++) {
                dayItems.add(padTwoDigits((i + 1)) + "日");

            }
            monthAdapter = new ArrayWheelAdapter<>(monthItems);
            monthLoopView.setAdapter(monthAdapter);
            dayAdapter = new ArrayWheelAdapter<>(dayItems);
            dayLoopView.setAdapter(dayAdapter);
            scrollWheels(d);
        }
    }

    /**
     * Doesn't call the superclass. Closing goes through finishLast, together with the same sticky
     * cancel ChartItem as the toolbar's back arrow.
     */
    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishLast();
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ChartItem(true, source, isFirstEnter));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks are made in this order: empty fields, start after end, span limits, end after
            // nowMillis. Each failure shows a toast and leaves through return or break, which
            // skips finishLast, so the screen stays open.
            case R.id.activity_screen_tv_complete:
                if (isDayMode) {
                    String timeStart = mTvStartDate.getText().toString().trim();
                    String timeEnd = mTvEndDate.getText().toString().trim();
                    if (TextUtils.isEmpty(timeStart) || TextUtils.isEmpty(timeEnd)) {
                        CommonTools.showToast("选择时间不能为空~");
                        return;
                    }
                    DateSelection dStart = new DateSelection(mTvStartDate.getText().toString().trim(), SELECT_TYPE_START_TIME);
                    DateSelection dEnd = new DateSelection(mTvEndDate.getText().toString().trim(), SELECT_TYPE_END_TIME);

                    if (dStart.timeMillis > dEnd.timeMillis) {
                        CommonTools.showToast("开始时间不能大于结束时间~");
                        break;
                    }

                    // Limited sources need at least 86400000 ms between start and end, meaning two
                    // different days, and at most 2592000000 ms.
                    if (isLimitedSource()) {
                        if (dEnd.timeMillis - dStart.timeMillis < 86400000L) {
                            CommonTools.showToast("为更好的展示图形效果，请至少选择连续的两天时间~");
                            return;
                        } else if (dEnd.timeMillis - dStart.timeMillis > 2592000000L) {
                            CommonTools.showToast("时间范围不能大于31天~");

                            return;
                        }
                    } else {
                        if (isSpanOverThreeMonths()) {
                            CommonTools.showToast("时间范围不能大于3个月");

                            return;
                        }
                    }

                    // Both values are local midnights. With the default nowMillis of yesterday's
                    // start, yesterday passes and today is rejected.
                    if (dEnd.timeMillis > nowMillis) {
                        CommonTools.showToast("暂不能提供当天的统计数据，请重新选择时间~");

                        break;
                    }
                    // Home and chart sources get a plain DateRangeEvent whose end is moved to the
                    // last millisecond of the end day. Example: end 2020-03-10 00:00:00.000 plus
                    // 86399999 gives 23:59:59.999. Other sources get a sticky ChartItem with both
                    // the millis and the texts.
                    if (source != SOURCE_HOME_DATE && source != SOURCE_CHART_DATE) {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ChartItem(dStart.timeMillis, dEnd.timeMillis, timeStart, timeEnd, source));

                    } else {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new DateRangeEvent(dStart.timeMillis, dEnd.timeMillis + 86399999L, source));
                    }
                } else {
                    // An empty text parses to -1 before the emptiness check; the check returns
                    // before that value is used.
                    String time = mTvMonthDate.getText().toString().trim();
                    DateSelection d = new DateSelection(mTvMonthDate.getText().toString().trim(), SELECT_TYPE_MONTH);
                    if (TextUtils.isEmpty(time)) {
                        CommonTools.showToast("选择时间不能为空~");
                        return;
                    }

                    // The month start is compared with nowMillis. A month whose last day falls
                    // after the start of today is clamped to end at the start of yesterday;
                    // otherwise it ends at the start of its last day. Example: picking the current
                    // month mid-month ends it yesterday.
                    if (d.timeMillis >= nowMillis) {
                        CommonTools.showToast("暂不能提供当月的统计数据，请从新选择时间~");
                        break;
                    }

                    //判断若当月包括当日，应默认截止到昨天

                    if (d.getMonthEndMillis() > DateUtils.getStartOfToday()) {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ChartItem(d.timeMillis, DateUtils.getStartOfYesterday(), time, time, source));
                    } else {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ChartItem(d.timeMillis, d.getMonthEndMillis(), time, time, source));
                    }
                }

                ActivityManager.getInstance().finishLast();
                break;
            // The wheels are reset to nowMillis first, because that step can write the wheels'
            // date into the field of the current selectType. The texts are cleared afterwards so
            // that write doesn't survive. Clearing also triggers updateWarning through the
            // watchers.
            case R.id.llDelete:
                if (isDayMode) {
                    initYearWheel();
                    applySelectedTime(nowMillis, "");
                    mTvStartDate.setText("");
                    mTvEndDate.setText("");
                    mTvStartDate.setSelected(false);
                    mTvEndDate.setSelected(false);
                    llWheelView.setVisibility(View.GONE);
                } else {
                    initYearWheel();
                    applySelectedTime(nowMillis, "");
                    mTvMonthDate.setText("");
                    mTvMonthDate.setSelected(false);
                    llWheelView.setVisibility(View.GONE);
                }
                break;
            // Going back to day mode re-selects the field that was highlighted before, and shows
            // the wheels for it. If neither field was highlighted, the panel is left as it is. The
            // warning is recomputed because entering month mode hid it.
            case R.id.activity_time_selector_ll_change:
                if (isDayMode) {
                    switchToMonthMode();
                    changeSelectType(SELECT_TYPE_MONTH);
                    if (mTvMonthDate.isSelected()) {
                        llWheelView.setVisibility(View.VISIBLE);
                    } else {
                        llWheelView.setVisibility(View.GONE);
                    }
                    hideWarning();
                } else {
                    switchToDayMode();
                    if (mTvStartDate.isSelected()) {
                        changeSelectType(SELECT_TYPE_START_TIME);
                        llWheelView.setVisibility(View.VISIBLE);
                    } else if (mTvEndDate.isSelected()) {
                        changeSelectType(SELECT_TYPE_END_TIME);
                        llWheelView.setVisibility(View.VISIBLE);
                    }
                    updateWarning();
                }

                break;
            case R.id.activity_screen_tv_start_date:
                changeSelectType(SELECT_TYPE_START_TIME);
                llWheelView.setVisibility(View.VISIBLE);
                break;
            case R.id.activity_screen_tv_end_date:
                changeSelectType(SELECT_TYPE_END_TIME);
                llWheelView.setVisibility(View.VISIBLE);
                break;
            case R.id.activity_screen_tv_month_date:
                changeSelectType(SELECT_TYPE_MONTH);
                llWheelView.setVisibility(View.VISIBLE);
                break;

        }

    }

    /**
     * True for the first, second and third source codes, and false for the home and chart codes
     * and for a missing source of 0.
     */
    private boolean isLimitedSource() {
        return source == SOURCE_THIRD || source == SOURCE_FIRST || source == SOURCE_SECOND;
    }

    /**
     * Example: nowMillis in 2020 with startYear 2015 gives 2020 - 2015 + 1 = 6 items, with item 5
     * being 2020. The list is cleared and reused, and a new adapter is set each time.
     */
    private void initYearWheel() {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(nowMillis);

        currentYear = today.get(Calendar.YEAR);
        int yearNum = currentYear - startYear + 1;

        yearItems.clear();
        for (int i = 0; i < yearNum; i++) {
            yearItems.add(padTwoDigits((startYear + i)) + "年");

        }
        yearAdapter = new ArrayWheelAdapter<>(yearItems);
        yearLoopView.setAdapter(yearAdapter);
    }

    /**
     * Backing lists for the wheel adapters. The month and day lists are replaced with new lists on
     * each rebuild, while the year list is cleared and refilled.
     */
    List<String> yearItems = new ArrayList<>();
    List<String> monthItems = new ArrayList<>();
    List<String> dayItems = new ArrayList<>();

    /**
     * Years before the year of nowMillis get all 12 months; that year gets months only up to its
     * month, for example 3 items when nowMillis is in March. The month position is set again after
     * the adapter is swapped.
     */
    private void updateMonthWheel() {
        monthItems = new ArrayList<>();

        if (yearLoopView.getCurrentItem() < currentYear - startYear) {//点击的不是今年
            for (int i = 0; i < 12; i++) {
                monthItems.add(padTwoDigits((i + 1)) + "月");

            }
        } else {
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(nowMillis);
            currentMonth = today.get(Calendar.MONTH);
            for (int i = 0; i <= currentMonth; i++) {
                monthItems.add(padTwoDigits((i + 1)) + "月");

            }
        }
        monthAdapter = new ArrayWheelAdapter<>(monthItems);
        monthLoopView.setAdapter(monthAdapter);
        monthLoopView.setCurrentItem(monthLoopView.getCurrentItem());
    }

    /**
     * Gives the full month when the year is earlier or the month is before currentMonth; otherwise
     * the list stops at the day of nowMillis. It ends with refreshDateText, so the selected field
     * always follows the wheels after a rebuild.
     */
    private void updateDayWheel() {
        int maxCount = 0;
        Calendar calendar = Calendar.getInstance();
        dayItems = new ArrayList<>();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, startYear + yearLoopView.getCurrentItem());
        calendar.set(Calendar.MONTH, monthLoopView.getCurrentItem());
        if (yearLoopView.getCurrentItem() < currentYear - startYear || monthLoopView.getCurrentItem() < currentMonth) {
            maxCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else {
            calendar.setTimeInMillis(nowMillis);
            maxCount = calendar.get(Calendar.DAY_OF_MONTH);
        }

        for (int i = 0; i < maxCount; i++) {
            dayItems.add(padTwoDigits((i + 1)) + "日");

        }
        dayAdapter = new ArrayWheelAdapter<>(dayItems);
        dayLoopView.setAdapter(dayAdapter);
        dayLoopView.setCurrentItem(dayLoopView.getCurrentItem());
        refreshDateText();
    }

    /**
     * Any index equal to -1 leaves that wheel where it is.
     */
    private void scrollWheels(DateSelection s) {
        if (s.yearOffset != -1) {
            yearLoopView.setCurrentItem(s.yearOffset);
        }
        if (s.monthIndex != -1) {
            monthLoopView.setCurrentItem(s.monthIndex);
        }
        if (s.dayIndex != -1) {
            dayLoopView.setCurrentItem(s.dayIndex);
        }
    }


    /**
     * One date split into wheel positions (year offset from startYear, zero-based month and day)
     * and plain calendar values. It is built from millis or from field text. Text that fails to
     * parse leaves timeMillis at -1, which callers check.
     */
    public class DateSelection {
        long timeMillis;
        int yearOffset;
        int monthIndex;
        int dayIndex;
        int year;
        int month;
        int day;

        public DateSelection(long timeMillis, String selectType) {
            fillFromTimeMillis(timeMillis, selectType);
        }

        /**
         * Start, end and any other type are parsed as yyyy-MM-dd; only the month type uses
         * yyyy-MM, which yields the first of that month.
         */
        public DateSelection(String time, String selectType) {
            long timeMillis;
            switch (selectType) {
                case SELECT_TYPE_START_TIME:
                case SELECT_TYPE_END_TIME:
                default:
                    timeMillis = parseDayToMillis(time);
                    break;
                case SELECT_TYPE_MONTH:
                    timeMillis = parseMonthToMillis(time);
                    break;
            }
            fillFromTimeMillis(timeMillis, selectType);
        }

        /**
         * The values come from the device's time zone. year, month and day are the one-based forms
         * of the wheel positions, so year equals startYear + yearOffset.
         */
        private void fillFromTimeMillis(long timeMillis, String selectType) {
            this.timeMillis = timeMillis;
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTimeInMillis(timeMillis);
            yearOffset = calendar.get(Calendar.YEAR) - startYear;
            monthIndex = calendar.get(Calendar.MONTH);
            dayIndex = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            year = startYear + yearOffset;
            month = monthIndex + 1;
            day = dayIndex + 1;
        }

        /**
         * The Calendar keeps the current time of day, moved to the month's last day. The return
         * line then removes the time of day in UTC+8: 28800000 ms is eight hours. Example: at
         * 15:20 in UTC+8, (t + 28800000) % 86400000 is 15h20m, and subtracting it leaves 00:00.
         * Setting day 1 first stops a month rollover.
         */
        private long getMonthEndMillis() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            // 取该月最后一天在东八区的零点
            return calendar.getTime().getTime() - (calendar.getTime().getTime() + 28800000L) % 86400000L;
        }
    }

    /**
     * Example: 3 gives "03" and 12 gives "12". Four-digit years pass through unchanged.
     */
    public static String padTwoDigits(int val) {
        return ((val < 10) ? ("0" + val) : String.valueOf(val));
    }

    /**
     * Returns local midnight of the given day, or -1 when the text (including an empty one) can't
     * be parsed.
     */
    public static long parseDayToMillis(String day) {
        long timeMillis = -1;
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            date = sdf.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            timeMillis = date.getTime();
        }
        return timeMillis;
    }

    /**
     * DateFormat.parse may stop before the end of the text, so a full day such as "2020-03-10"
     * also parses here, as the first day of that month. Failure gives -1.
     */
    public static long parseMonthToMillis(String month) {
        long timeMillis = -1;
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        try {
            date = sdf.parse(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            timeMillis = date.getTime();
        }
        return timeMillis;
    }

    /**
     * 打开屏筛页面
     *
     * @param source
     */
    public static void openActivity(int source, boolean isFirstEnter) {
        // Keys match those read in handleExtras.
        Bundle b = new Bundle();
        b.putInt("source", source);
        b.putBoolean("isFirstEnter", isFirstEnter);
        ActivityManager.getInstance().jumpToActivity(TimeselectorActivity.class, false, b);
    }
}
