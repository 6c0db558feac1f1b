/*
 * Drives the store app's report screens under Robolectric against the test server. Sales are made
 * first through the pay endpoint with sale or memberSale. A workbench tile then opens the report
 * activity, and page and parent find the fragment view inside its ReportParentFragment. Lists are
 * checked with row and until, which wait for a row's text and put the view's text into any
 * failure. Each test logs in first, because memberSale takes its cashier token from the login
 * cache, and filter and search clicks are spaced with sleeps because the screens accept one tap
 * per 500 ms.
 */
package com.ixvoro.fstorenew.view.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.MPChart.TimeselectorActivity;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.bean.request.CartSkuRequest;
import com.ixvoro.fstorenew.bean.request.PayMethodRequest;
import com.ixvoro.fstorenew.bean.request.PayRequest;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.view.chart.GoodsSaleAnalysisActivity;
import com.ixvoro.fstorenew.view.chart.ReportParentFragment;
import com.ixvoro.fstorenew.view.chart.WaterAnalysisActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/** Flow report, goods-sales report, filter, search, order detail with refund, and the date picker. */
public class ReportTest extends AppTest {

    /** A cash sale at the till: one line per (saleSkuId, count, price) triple. */
    public static void sale(Object... lines) throws Exception {
        // Passes a null member, so coreMemberId stays null.
        memberSale(null, lines);
    }

    /** A cash sale at the till for this member (or none). */
    public static void memberSale(Long member, Object... lines) throws Exception {
        // Builds one PayRequest paid wholly in cash. Lines are read three at a time, so a length
        // that is not a multiple of three fails with an index error, and wrong types fail the
        // casts. For sale(300001, 3, "2.00", 300003, 1, "6.80") the total is 3×2.00 + 1×6.80 =
        // 12.80, used both as totalPrice and as the single cash payAmount.
        PayRequest pay = new PayRequest();
        pay.coreMemberId = member;
        // The cashier token comes from the cached login, so login must run before any sale.
        pay.cashierUUID = LocalCache.getInstance().getLoginInfo().token;
        // A fresh random trade id on each call keeps repeated sales distinct.
        pay.tradeUUID = UUID.randomUUID().toString();
        pay.skuList = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < lines.length; i += 3) {
            CartSkuRequest line = new CartSkuRequest();
            line.saleSkuId = (Integer) lines[i];
            line.count = (Integer) lines[i + 1];
            line.skuPrimeCost = (String) lines[i + 2];
            pay.skuList.add(line);
            // BigDecimal keeps the sum exact; each price string must parse as a decimal number.
            total = total.add(new BigDecimal(line.skuPrimeCost).multiply(BigDecimal.valueOf(line.count)));
        }
        PayMethodRequest cash = new PayMethodRequest();
        // Method 1 is the one the flow report lists under 现金, as the tests below check.
        cash.payMethod = 1;
        cash.payAmount = total.toPlainString();
        pay.payMethodList = new ArrayList<>();
        pay.payMethodList.add(cash);
        pay.totalPrice = total.toPlainString();
        Answer<Object> answer = new Answer<>();
        // The call returns at once; await polls until the Answer is marked done, and a flag other
        // than 200 fails with the server's message.
        HttpRequestManager.getInstance().postRequest(ApiUrls.payRefundPayUrl, pay, Object.class, answer);
        await(() -> answer.done);
        assertEquals(answer.message, 200, answer.flag);
    }

    /** Logs in as store01 and clicks the workbench tile of this name. */
    public static <T extends Activity> T tile(String name, Class<T> screen) throws Exception {
        // Clicks the tile through AppTest, then waits for the activity of the given class to open.
        tile(name);
        return openNext(screen);
    }

    /** The row of a list that shows this text, scrolled into view on the laid-out window. */
    public static View row(RecyclerView rv, String text) throws Exception {
        // A one-slot array lets the lambda hand out the row it last examined; after a true return,
        // that is the matching row.
        View[] found = new View[1];
        // Rows are rescanned on each poll, so a list that is still loading is retried until the
        // text shows or the wait fails with the list's whole text.
        until(rv, () -> {
            for (int i = 0; i < count(rv); i++) {
                if (texts(found[0] = row(rv, i)).contains(text)) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** await, telling what the view shows when it times out. */
    public static void until(View shown, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        try {
            await(condition);
        } catch (AssertionError e) {
            // The original timeout stays as the cause, and the message carries the view's visible
            // text.
            throw new AssertionError(texts(shown), e);
        }
    }

    /**
     * Finds the report container among the activity's support fragments. The activity must be a
     * FragmentActivity or the cast fails, and a screen without the container fails the test.
     */
    static ReportParentFragment parent(Activity a) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportParentFragment) {
                return (ReportParentFragment) f;
            }
        }
        throw new AssertionError("no report");
    }

    /** The view of the report page of this kind (WaterReportFragment or SaleFragment). */
    static View page(Activity a, Class<?> kind) {
        // The first child fragment of the requested class wins; its view is where the tests look
        // for lists and labels.
        for (Fragment f : parent(a).getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + kind);
    }

    /**
     * The serial the tests expect the n-th sale of the day to carry: the current date as yyyyMMdd,
     * then 1001, then n padded to five digits, so seq(22) ends in 100100022.
     */
    static String seq(int n) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date()) + "1001" + String.format("%05d", n);
    }

    @Test
    public void flowReportTotalsPagesRefreshAndLoadMore() throws Exception {
        login("store01");
        // 21 sales of 2.00 plus one of 2×6.80 give 22 orders and 42.00 + 13.60 = 55.60 in sales.
        // The list pages by 20, so two orders wait for load-more.
        for (int i = 0; i < 21; i++) {
            sale(300001, 1, "2.00");
        }
        sale(300003, 2, "6.80");
        Activity a = tile("店铺流水", WaterAnalysisActivity.class);
        View page = page(a, WaterReportFragment.class);
        RecyclerView list = page.findViewById(R.id.library_recyclerview);
        until(page, () -> count(list) == 20 && texts(page).contains("订单数 22"));
        assertTrue(texts(page), texts(page).contains("销售额 ¥55.60"));
        assertTrue(texts(page).contains("毛利 ¥21.40"));
        // Finding seq(22) among the first 20 rows shows that the newest order is listed first.
        assertTrue(texts(row(list, seq(22))), texts(row(list, seq(22))).contains("现金"));
        // After pull(list, false) the list must hold all 22 rows, the second page appended.
        pull(list, false);
        await(() -> count(list) == 22);
        sale(300001, 1, "2.00");
        // A refresh after the 23rd sale drops back to one page of 20, and the new serial must be
        // in it.
        pull(list, true);
        await(() -> count(list) == 20 && texts(page).contains("订单数 23"));
        row(list, seq(23));
    }

    /** After a second page, confirming the filter reloads the flow list from its first page. */
    @Test
    public void flowReportReloadAfterLoadMoreStartsAtTheFirstPage() throws Exception {
        login("store01");
        for (int i = 0; i < 22; i++) {
            sale(300001, 1, "2.00");
        }
        Activity a = tile("店铺流水", WaterAnalysisActivity.class);
        View page = page(a, WaterReportFragment.class);
        RecyclerView list = page.findViewById(R.id.library_recyclerview);
        until(page, () -> count(list) == 20);
        pull(list, false);
        await(() -> count(list) == 22);
        // Confirming 全部 reloads the list. seq(22) can only be among the 20 rows if the reload
        // starts again from the first page.
        choose(openFilter(a), "全部");
        until(page, () -> count(list) == 20);
        row(list, seq(22));
    }

    @Test
    public void goodsSalesReportKindsAndList() throws Exception {
        login("store01");
        // Item 300001 sells 3 + 1 = 4 units at 2.00, 8.00 in all, and 300003 sells one unit at
        // 6.80, so the report lists two kinds.
        sale(300001, 3, "2.00", 300003, 1, "6.80");
        sale(300001, 1, "2.00");
        Activity a = tile("商品销售", GoodsSaleAnalysisActivity.class);
        View page = page(a, SaleFragment.class);
        RecyclerView list = page.findViewById(R.id.library_recyclerview);
        until(page, () -> count(list) == 2 && texts(page).contains("售卖商品种类  2"));
        String water = texts(row(list, "矿泉水 550ml"));
        assertTrue(water, water.contains("6901234567892") && water.contains("4") && water.contains("8.00"));
        assertTrue(texts(row(list, "薯片 原味 70g")).contains("6.80"));
    }

    /** Clicks the popup entry of this name and returns the popup's list. */
    static void choose(View popup, String... names) throws Exception {
        RecyclerView grid = popup.findViewById(R.id.screen_item_recylcerview);
        for (String name : names) {
            // Each name must be in the popup's grid; row waits for it, and the click goes to the
            // item's parent layout.
            row(grid, name).findViewById(R.id.screen_lab_item_fl_parent).performClick();
        }
        Thread.sleep(600); // the buttons take one tap per 500 ms
        // Confirm applies every choice made above at once.
        popup.findViewById(R.id.screen_item_tv_confrim).performClick();
    }

    static View openFilter(Activity a) throws Exception {
        // Waits out the same 500 ms tap spacing, so a filter opened right after another click is
        // not ignored.
        Thread.sleep(600);
        a.findViewById(R.id.mLlScreenParent).performClick();
        // Robolectric records the last popup shown by the application, which is the filter that
        // the click opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void filterByPayModeAndByCategory() throws Exception {
        login("store01");
        // One cash sale holding both items gives one order on the flow page and two goods on the
        // sales page.
        sale(300001, 1, "2.00", 300003, 1, "6.80");
        Activity a = tile("店铺流水", WaterAnalysisActivity.class);
        View flow = page(a, WaterReportFragment.class);
        RecyclerView orders = flow.findViewById(R.id.library_recyclerview);
        await(() -> count(orders) == 1);
        // Filtering by 微信 leaves no order, since the sale was paid with method 1.
        choose(openFilter(a), "微信");
        await(() -> flow.findViewById(R.id.ll_report_empty).getVisibility() == View.VISIBLE && texts(flow).contains("订单数 0"));
        // 全部 and 现金 are picked in one popup before a single confirm.
        choose(openFilter(a), "全部", "现金");
        await(() -> flow.findViewById(R.id.ll_report_empty).getVisibility() == View.GONE && count(orders) == 1);

        ((TabLayout) a.findViewById(R.id.mTablayout)).getTabAt(1).select();
        // Tab 1 shows the goods page, so page looks up its SaleFragment only after the tab change.
        View goods = page(a, SaleFragment.class);
        RecyclerView sold = goods.findViewById(R.id.library_recyclerview);
        await(() -> count(sold) == 2);
        // The 零食 category keeps only the chips row, and the kind count drops to 1.
        choose(openFilter(a), "零食");
        await(() -> count(sold) == 1 && texts(goods).contains("售卖商品种类  1"));
        row(sold, "薯片 原味 70g");
        // 未上架 matches neither sold item, so the empty view shows.
        choose(openFilter(a), "未上架");
        await(() -> goods.findViewById(R.id.ll_report_empty).getVisibility() == View.VISIBLE);
    }

    static void search(Activity s, String text) {
        EditText edit = s.findViewById(R.id.edt_search);
        edit.setText(text);
        // Enter is sent as a down and then an up event, like a key press, after the text is set.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchOrdersBySerialAndGoodsByCode() throws Exception {
        login("store01");
        sale(300001, 1, "2.00");
        sale(300003, 1, "6.80");
        Activity a = tile("店铺流水", WaterAnalysisActivity.class);
        a.findViewById(R.id.mLlSearchParent).performClick();
        Activity s = openNext(ReportSearchActivity.class);
        RecyclerView found = s.findViewById(R.id.search_recycler);
        // Dropping the first eight characters removes the date, so the search text is 1001
        // followed by 00002, the second sale's number.
        search(s, seq(2).substring(8));
        await(() -> count(found) == 1);
        // The second sale was the chips at 6.80.
        assertTrue(texts(row(found, seq(2))).contains("6.80"));
        // No order has this serial, so the empty view becomes visible.
        search(s, "999999");
        await(() -> s.findViewById(R.id.ll_search_empty).getVisibility() == View.VISIBLE);

        ((TabLayout) a.findViewById(R.id.mTablayout)).getTabAt(1).select();
        Thread.sleep(600); // one tap per 500 ms
        a.findViewById(R.id.mLlSearchParent).performClick();
        Activity g = openNext(ReportSearchActivity.class);
        RecyclerView goods = g.findViewById(R.id.search_recycler);
        // On the goods tab the same search screen finds goods by barcode here and by name below.
        search(g, "6901234567915");
        await(() -> count(goods) == 1);
        row(goods, "薯片 原味 70g");
        search(g, "矿泉水");
        await(() -> count(goods) == 1 && texts(goods).contains("矿泉水 550ml"));
    }

    @Test
    public void goodsSearchKeepsTheCategoryFilter() throws Exception {
        login("store01");
        // Three items sold in one order, so the sales page lists three rows before filtering.
        sale(300001, 1, "2.00", 300003, 1, "6.80", 300004, 1, "9.90");
        Activity a = tile("商品销售", GoodsSaleAnalysisActivity.class);
        await(() -> count(page(a, SaleFragment.class).findViewById(R.id.library_recyclerview)) == 3);
        choose(openFilter(a), "零食");
        // Spaces the search click from the filter's confirm click by more than 500 ms.
        Thread.sleep(600);
        a.findViewById(R.id.mLlSearchParent).performClick();
        Activity s = openNext(ReportSearchActivity.class);
        RecyclerView found = s.findViewById(R.id.search_recycler);
        // 矿泉水 lies outside the 零食 filter, so the search finds nothing even though it was sold.
        search(s, "矿泉水");
        await(() -> s.findViewById(R.id.ll_search_empty).getVisibility() == View.VISIBLE);
        // S20000 matches only the two snack rows, which shows the filter still applies inside the
        // search.
        search(s, "S20000");
        await(() -> count(found) == 2);
        row(found, "巧克力饼干 200g");
        row(found, "薯片 原味 70g");
    }

    @Test
    public void orderDetailAndWholeRefund() throws Exception {
        login("store01");
        // Stock of goods row 200001 before the sale, compared again after the refund.
        BigDecimal stock = server.state().table("goods").get(200001).get("stockNum").getAsBigDecimal();
        // The order totals 2×2.00 + 6.80 = 10.80, the amount the refund dialog must name.
        sale(300001, 2, "2.00", 300003, 1, "6.80");
        Activity a = tile("店铺流水", WaterAnalysisActivity.class);
        View flow = page(a, WaterReportFragment.class);
        RecyclerView orders = flow.findViewById(R.id.library_recyclerview);
        // The click goes to the row's base layout to open the detail screen.
        row(orders, seq(1)).findViewById(R.id.ll_base).performClick();
        Activity d = openNext(ReportDetailsActivity.class);
        RecyclerView lines = d.findViewById(R.id.library_recyclerview);
        // Waits on the window's decor view, so a timeout reports the whole screen's text.
        until(d.getWindow().getDecorView(), () -> count(lines) == 2);
        assertTrue(texts(row(lines, "矿泉水 550ml")).contains("6901234567892"));
        row(lines, "薯片 原味 70g");

        // Opens the whole-refund confirmation dialog, whose text is read from the decor view.
        d.findViewById(R.id.activity_report_etails_tv_right).performClick();
        View decor = d.getWindow().getDecorView();
        assertTrue(texts(decor), texts(decor).contains("10.80元将退还给客户"));
        decor.findViewById(R.id.view_alert_dialog_tv_sure).performClick();
        await(() -> "退款成功".equals(ShadowToast.getTextOfLatestToast()));
        // The refund is the first sales row with tradeType 3. It points back to the sold order's
        // serial prefixed with D, and that original row must be marked refunded.
        JsonObject refund = server.state().table("sales").findAll("tradeType", 3).get(0);
        assertEquals("D" + seq(1), refund.get("originalTradeSequenceId").getAsString());
        assertTrue(server.state().table("sales").findAll("tradeSequenceId", "D" + seq(1)).get(0).get("refunded").getAsBoolean());
        // compareTo ignores scale, so a stock stored as 5 and read back as 5.00 still matches; the
        // refund must put the sold units back.
        assertEquals(0, stock.compareTo(server.state().table("goods").get(200001).get("stockNum").getAsBigDecimal()));
    }

    @Test
    public void datePickerRangeReachesFlowReport() throws Exception {
        login("store01");
        sale(300001, 1, "2.00");
        Activity a = tile("店铺流水", WaterAnalysisActivity.class);
        View flow = page(a, WaterReportFragment.class);
        RecyclerView orders = flow.findViewById(R.id.library_recyclerview);
        await(() -> count(orders) == 1);
        // The calendar button on the flow page opens the date selector.
        flow.findViewById(R.id.btn_calender).performClick();
        TimeselectorActivity picker = openNext(TimeselectorActivity.class);
        // Selects the start-date field, so the day selector edits the start of the range.
        picker.findViewById(R.id.activity_screen_tv_start_date).performClick();
        View day = picker.findViewById(R.id.activity_screen_day);
        long t = System.currentTimeMillis();
        // A press at 0,0, a move to y 5000 and a release there drag the day selector far down; the
        // test expects it to stop on day 01 of the current month.
        day.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 5000, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 5000, 0));
        // first is day 01 of this month and today is the current date; the flow page must show
        // them joined by 至.
        String first = new SimpleDateFormat("yyyy-MM-01").format(new Date());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        await(() -> ((TextView) picker.findViewById(R.id.activity_screen_tv_start_date)).getText().toString().equals(first));
        // Completing the picker returns to the flow page. Its range text, list and order count
        // must reflect the new range, which holds the one sale made today.
        picker.findViewById(R.id.activity_screen_tv_complete).performClick();
        until(flow, () -> texts(flow).contains(first + " 至 " + today) && count(orders) == 1 && texts(flow).contains("订单数 1"));
    }
}
