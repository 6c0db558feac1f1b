/*
 * Checks the analysis screens opened from the workbench tiles against sales recorded at the test
 * server as the logged-in store01. Most tests record sales through ReportTest, move them back a
 * day, then wait for the screen's cards, line chart or bar list to show the sums. The sales table
 * is shared server state, so each test builds the sales it needs. The picker tests clear EventBus
 * sticky events at the end so a chosen range does not reach the next test.
 */
package com.ixvoro.fstorenew.view.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.MPChart.TimeselectorActivity;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.view.report.ReportTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/** Business, goods and member analysis, reached from the workbench tiles, on recorded sales. */
public class ChartTest extends AppTest {

    /** Two sales yesterday: 10.80 (profit 3.90; drinks and snacks) and 39.90 (profit 8.90; rice). */
    static void sales() throws Exception {
        login("store01");
        // The first sale is two of 300001 at 2.00 plus one of 300003 at 6.80: 2 × 2.00 + 6.80 =
        // 10.80.
        ReportTest.sale(300001, 2, "2.00", 300003, 1, "6.80");
        ReportTest.sale(300005, 1, "39.90");
        // This runs after both sales are recorded, since yesterday() only shifts sales that
        // already exist.
        yesterday();
    }

    /** The sales made so far move back a day: the analysis ranges end yesterday. */
    static void yesterday() {
        for (com.google.gson.JsonObject t : server.state().table("sales").all()) {
            // 86400000 ms is 24 hours; calling this twice would move every sale back two days.
            t.addProperty("tradeTime", t.get("tradeTime").getAsLong() - 86400000L);
        }
    }

    /** The shown child fragment of a screen's top fragment. */
    static View shown(FragmentActivity a) throws Exception {
        Fragment top = a.getSupportFragmentManager().getFragments().get(0);
        // The lambda can only assign to a final reference, so the found view is kept in a one-slot
        // array.
        View[] out = new View[1];
        await(() -> {
            // If more than one child fragment is visible with a view, the last one in the
            // manager's list wins.
            for (Fragment f : top.getChildFragmentManager().getFragments()) {
                if (!f.isHidden() && f.getView() != null) {
                    out[0] = f.getView();
                }
            }
            return out[0] != null;
        });
        return out[0];
    }

    static float last(LineChart chart) {
        ChartData<?> data = chart.getData();
        // Reads the Y of the last entry of the first data set; callers wait for seven entries
        // first, so this is yesterday's point.
        return data.getDataSetByIndex(0).getEntryForIndex(data.getDataSetByIndex(0).getEntryCount() - 1).getY();
    }

    @Test
    public void businessCardsAndTrendPerStatistic() throws Exception {
        sales();
        FragmentActivity a = ReportTest.tile("经营分析", BusinessAnalysisActivity.class);
        View week = shown(a);
        await(() -> texts(week).contains("50.70"));
        String cards = texts(week);
        // 12.80 is the total profit 3.90 + 8.90, 25.35 is 50.70 over the 2 orders, and the order
        // count is drawn as "2" above "单".
        assertTrue(cards, cards.contains("12.80") && cards.contains("25.25") && cards.contains("25.35") && cards.contains("2\n单"));
        LineChart chart = week.findViewById(R.id.lineChart);
        await(() -> chart.getData() != null && chart.getData().getEntryCount() == 7);
        // The weekly trend has one entry per day, and only yesterday holds sales: 10.80 + 39.90 =
        // 50.70.
        assertEquals(50.70f, last(chart), 0.001f);
        ((TabLayout) week.findViewById(R.id.tabLayoutBusiness)).getTabAt(4).select();
        // Tab 4 switches the trend to order count, so yesterday's point becomes the 2 orders.
        await(() -> last(chart) == 2f);
        assertEquals("订单数", ((TextView) week.findViewById(R.id.tvLenged)).getText().toString());
    }

    @Test
    public void goodsBarsPerCategoryAndTap() throws Exception {
        sales();
        FragmentActivity a = ReportTest.tile("商品分析", GoodsAnalysisActivity.class);
        View week = shown(a);
        RecyclerView bars = week.findViewById(R.id.recyclerView);
        TextView category = week.findViewById(R.id.tvCategory);
        TextView number = week.findViewById(R.id.tvNumber);
        // The first category shown is 粮油 with the single 39.90 sale, the largest amount.
        await(() -> bars.getAdapter().getItemCount() == 4 && "粮油".equals(category.getText().toString()));
        assertEquals("39.90", number.getText().toString());
        ReportTest.row(bars, "");
        // Tapping the second bar selects it, and the header then shows that category, 零食, with its
        // 6.80.
        bars.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bestBarChart).performClick();
        await(() -> ReportTest.row(bars, "") != null && "零食".equals(category.getText().toString()));
        assertEquals("6.80", number.getText().toString());
        ((TabLayout) week.findViewById(R.id.targetTabLayout)).getTabAt(2).select();
        // Tab 2 switches the measure, and 饮料 leads with the 2 units of 300001.
        await(() -> ReportTest.row(bars, "") != null && "饮料".equals(category.getText().toString()) && "2".equals(number.getText().toString()));
    }

    @Test
    public void memberCardsAndTrend() throws Exception {
        login("store01");
        ReportTest.sale(300001, 1, "2.00");
        // One sale without a member and one bound to member 70001, both moved to yesterday below.
        ReportTest.memberSale(70001L, 300005, 1, "39.90");
        yesterday();
        FragmentActivity a = ReportTest.tile("会员管理", MemberAnalysisActivity.class);
        View v = a.getSupportFragmentManager().getFragments().get(0).getView();
        await(() -> texts(v).contains("39.90"));
        assertEquals("2", ((TextView) v.findViewById(R.id.tvMemberNumber)).getText().toString());
        assertTrue(texts(v), texts(v).contains("1\n个"));
        LineChart chart = v.findViewById(R.id.lineChartMemberAnalysis);
        // Only one member sale falls on yesterday, so the trend's last point is 1.
        await(() -> chart.getData() != null && chart.getData().getEntryCount() == 7 && last(chart) == 1f);
    }

    /** An analysis screen rebuilt from its saved state (a configuration change, a process restore) shows its page once. */
    @Test
    public void recreatedAnalysisScreensHoldOnePage() throws Exception {
        login("store01");
        for (Class<? extends FragmentActivity> screen : Arrays.asList(BusinessAnalysisActivity.class, GoodsAnalysisActivity.class,
                GoodsSaleAnalysisActivity.class, MemberAnalysisActivity.class, WaterAnalysisActivity.class)) {
            // recreate() rebuilds the activity from its saved state; a page added again would show
            // up as a second fragment below.
            FragmentActivity a = Robolectric.buildActivity(screen).setup().recreate().get();
            settle();
            assertEquals(screen.getSimpleName(), 1, a.getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void businessCustomMonthFromPicker() throws Exception {
        sales();
        Calendar c = Calendar.getInstance();
        // Starts from yesterday, goes back one year and pins the day to 10, so the sale lands
        // inside a month a year before yesterday's.
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.add(Calendar.YEAR, -1);
        c.set(Calendar.DAY_OF_MONTH, 10);
        String month = new SimpleDateFormat("yyyy-MM").format(c.getTime());
        // Moves the second recorded sale of tradeType 1 into that month, so only it (39.90, profit
        // 8.90) falls in the custom range.
        server.state().table("sales").findAll("tradeType", 1).get(1).addProperty("tradeTime", c.getTimeInMillis());
        FragmentActivity a = ReportTest.tile("经营分析", BusinessAnalysisActivity.class);
        shown(a);
        ((TabLayout) a.findViewById(R.id.businessTopTabLayout)).getTabAt(3).select();
        TimeselectorActivity picker = openNext(TimeselectorActivity.class);
        picker.findViewById(R.id.activity_time_selector_ll_change).performClick();
        // one year back: the month wheel keeps the month of yesterday (whatever today's date)
        View wheel = picker.findViewById(R.id.activity_screen_year);
        // The wheel is measured and laid out by hand so that its height is known and touches reach
        // it.
        wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        // The touch point sits one seventh of the wheel's height above its middle, above the
        // selected row, which moves the year wheel back by one.
        float y = wheel.getHeight() / 2f - wheel.getHeight() / 7f;
        long t = System.currentTimeMillis();
        // A down and an up at the same time and place make a tap.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
        TextView chosen = picker.findViewById(R.id.activity_screen_tv_month_date);
        await(() -> month.equals(chosen.getText().toString()));
        // the user leaves the app a moment and comes back: the choice stays, on the wheels too
        int year = ((com.contrarywind.view.WheelView) wheel).getCurrentItem();
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(picker);
        system.callActivityOnStop(picker);
        system.callActivityOnRestart(picker);
        system.callActivityOnStart(picker);
        system.callActivityOnResume(picker);
        assertEquals(month, chosen.getText().toString());
        assertEquals(year, ((com.contrarywind.view.WheelView) wheel).getCurrentItem());
        picker.findViewById(R.id.activity_screen_tv_complete).performClick();
        Fragment top = a.getSupportFragmentManager().getFragments().get(0);
        // The custom-range page is added under this tag only after 完成, so the test waits for both
        // the fragment and its view.
        await(() -> top.getChildFragmentManager().findFragmentByTag("BusinessTrendFragment3") != null
                && top.getChildFragmentManager().findFragmentByTag("BusinessTrendFragment3").getView() != null);
        View custom = top.getChildFragmentManager().findFragmentByTag("BusinessTrendFragment3").getView();
        ReportTest.until(custom, () -> texts(custom).contains(month) && texts(custom).contains("39.90"));
        assertTrue(texts(custom), texts(custom).contains("8.90"));
        // The picker's result is posted as sticky events, which would otherwise carry over to
        // later tests.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void chartPickerRefusesEmptyAndOneDayRanges() throws Exception {
        login("store01");
        FragmentActivity a = ReportTest.tile("经营分析", BusinessAnalysisActivity.class);
        shown(a);
        ((TabLayout) a.findViewById(R.id.businessTopTabLayout)).getTabAt(3).select();
        TimeselectorActivity picker = openNext(TimeselectorActivity.class);
        picker.findViewById(R.id.activity_screen_tv_complete).performClick();
        // 完成 with no range chosen is refused with a toast and the picker stays open.
        assertEquals("选择时间不能为空~", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.activity_screen_tv_start_date).performClick();
        // A second toast within 500 ms of the first would not replace it, so the test waits 600
        // ms.
        Thread.sleep(600); // one toast per 500 ms
        picker.findViewById(R.id.activity_screen_tv_complete).performClick();
        // A start date alone makes a one-day range, which is refused because the chart needs at
        // least two days.
        assertEquals("为更好的展示图形效果，请至少选择连续的两天时间~", ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());
        // Leaving with back still adds the custom page, which then shows its nothing-selected
        // view.
        picker.onBackPressed();
        Fragment top = a.getSupportFragmentManager().getFragments().get(0);
        await(() -> top.getChildFragmentManager().findFragmentByTag("BusinessTrendFragment3") != null
                && top.getChildFragmentManager().findFragmentByTag("BusinessTrendFragment3").getView() != null);
        View custom = top.getChildFragmentManager().findFragmentByTag("BusinessTrendFragment3").getView();
        await(() -> custom.findViewById(R.id.llNoSelect).getVisibility() == View.VISIBLE);
        EventBus.getDefault().removeAllStickyEvents();
    }
}
