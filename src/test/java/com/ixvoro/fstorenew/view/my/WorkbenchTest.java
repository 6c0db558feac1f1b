/*
 * Drives the workbench tab of the main screen under Robolectric against the base class's server.
 * Each test seeds or changes server tables, logs in as store01, builds MainActivity, then taps
 * views and checks what is shown, which activities start and which server rows are saved. main()
 * withdraws the offered version before login, and the last four tests go through it; only the
 * first test logs in directly and so goes through the update flow. child() finds the dashboard and
 * online-overview fragments inside WorkbenchFragment, subTabs() returns its tab strip, and
 * decorChild() looks for overlays on the window's decor view.
 */
package com.ixvoro.fstorenew.view.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.app.hubert.guide.core.GuideLayout;
import com.google.gson.JsonObject;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.DownloadModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.tuangou.TGTwoTabMainActivity;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.view.chart.BusinessAnalysisActivity;
import com.ixvoro.fstorenew.view.chart.GoodsAnalysisActivity;
import com.ixvoro.fstorenew.view.chart.GoodsSaleAnalysisActivity;
import com.ixvoro.fstorenew.view.chart.MemberAnalysisActivity;
import com.ixvoro.fstorenew.view.chart.WaterAnalysisActivity;
import com.ixvoro.fstorenew.view.goods.CommodityLibraryActivity;
import com.ixvoro.fstorenew.view.online.OnlineGoodListActivity;
import com.ixvoro.fstorenew.view.order.OnlineOrderActivity;
import com.ixvoro.fstorenew.view.pandian.view.CheckListActivity;
import com.ixvoro.fstorenew.view.purchase.PurchaseListActivity;
import com.ixvoro.fstorenew.view.recommend.HotSaleActivity;
import com.ixvoro.fstorenew.view.shelf.ShelvesActivity;
import com.ixvoro.fstorenew.view.shop.ShopSettingActivity;
import com.ixvoro.fstorenew.widget.BottomBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Workbench (tab 0): its two sub-tabs, the store dashboard, the online-shop overview and the shop settings. */
public class WorkbenchTest extends AppTest {
    /** The new version the server had on offer before main() withdrew it. */
    static JsonObject apk;

    /** Logs in and opens the main screen, with no new version on offer (its check would ask first). */
    static MainActivity main() throws Exception {
        // remove both deletes the "apk" entry from the server settings and returns it, so main()
        // needs that entry present: a second call against the same server state gets null here and
        // fails on getAsJsonObject.
        apk = server.state().settings().remove("apk").getAsJsonObject();
        login("store01");
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before callers search them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the first child fragment of the requested type under any WorkbenchFragment in the
     * activity's support manager; the dashboard and the online overview are both looked up this
     * way.
     */
    static <T extends Fragment> T child(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkbenchFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(c)) {
                        return type.cast(c);
                    }
                }
            }
        }
        // Failing as an assertion instead of returning null turns a missing fragment into a test
        // failure that names the type, e.g. "no OnlineFragment".
        throw new AssertionError("no " + type.getSimpleName());
    }

    static TabLayout subTabs(MainActivity main) {
        return main.findViewById(R.id.work_bench_fragment_tablayout);
    }

    /**
     * Only the direct children of the decor view are checked; a matching view nested deeper is not
     * found.
     */
    static View decorChild(MainActivity main, Class<?> type) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (type.isInstance(decor.getChildAt(i))) {
                return decor.getChildAt(i);
            }
        }
        // null means no view of that type sits on the decor view, which the guide checks compare
        // against.
        return null;
    }

    /** Job 1: two sub-tabs switch; the silent update check asks about mobile data, downloads, and offers the install when shown again. */
    @Test
    public void subTabsSwitchAndSilentUpdateCheckDownloads() throws Exception {
        // Logs in directly instead of through main(), so the server's new version stays on offer
        // and the update check runs.
        login("store01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = subTabs(main);
        // The workbench has exactly two sub-tabs; the first tab's custom view carries its title in
        // tab_item_text.
        assertEquals(2, tabs.getTabCount());
        assertEquals("门店管理", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_item_text)).getText().toString());
        // Selecting tab 1 must show its indicator, make the first tab's indicator INVISIBLE (not
        // GONE) and turn the pager to page 1.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_item_indicator).getVisibility());
        assertEquals(View.INVISIBLE, tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_item_indicator).getVisibility());
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.work_bench_fragment_viewpager)).getCurrentItem());

        // Robolectric's network is mobile data: the silent check asks first
        alertButton(main, R.id.view_alert_dialog_tv_sure);
        assertTrue(texts(main.getWindow().getDecorView()).contains("当前为非WiFi环境，是否用流量下载"));
        answer(main, true);
        // The download list stays null until a download is recorded; its first entry is the app
        // package, keyed by the offered version 1.1.0.
        await(() -> LocalCache.getInstance().getDownloadModels() != null);
        DownloadModel apk = LocalCache.getInstance().getDownloadModels().get(0);
        assertEquals("1.1.0", apk.taskId);
        // A non-zero length shows that bytes were actually written to the recorded path.
        assertTrue(new File(apk.filePath).length() > 0);

        BottomBar bar = main.findViewById(R.id.activity_main_bottom_bar);
        // Leaving for bottom tab 2 and coming back to tab 0 shows the workbench again, which is
        // when the finished download is offered for install.
        tap(bar, 2);
        tap(bar, 0);
        // The update dialog is a platform DialogFragment, so it is looked up in
        // getFragmentManager, not the support manager, under the tag updateDialog.
        await(() -> main.getFragmentManager().findFragmentByTag("updateDialog") != null);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("updateDialog");
        // The dialog's text includes a line from the offered version's change notes.
        assertTrue(texts(dialog.getView()).contains("2. 优化收银速度"));
    }

    /** Job 2: today's figures from the server's sales, every tile opens its screen, 惠选匠 only with group buying, first-run guide. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void dashboardFiguresTilesAndGuide() throws Exception {
        // A sale of today for store 1001 with tradeType 1 and payStatus 1, whose amount and profit
        // the dashboard header must show.
        JsonObject sale = new JsonObject();
        sale.addProperty("storeId", 1001);
        sale.addProperty("tradeType", 1);
        sale.addProperty("payStatus", 1);
        sale.addProperty("tradeTime", System.currentTimeMillis());
        sale.addProperty("amount", "1234.50");
        sale.addProperty("profit", "300.25");
        server.state().table("sales").insert(sale);
        // The copy has every field of the first sale, so any "id" on it is removed before it is
        // inserted as a second row.
        JsonObject old = sale.deepCopy();
        old.remove("id");
        // 3 × 24 × 3,600,000 = 259,200,000 ms, three days back: this sale is outside today, so the
        // header stays at ¥1,234.50 and ¥300.25 with a count of 1.
        old.addProperty("tradeTime", System.currentTimeMillis() - 3 * 24 * 3600_000L);
        server.state().table("sales").insert(old);
        // Group buying is on, so in this first pass the last tile, which opens
        // TGTwoTabMainActivity, is shown.
        server.state().table("stores").get(1001).addProperty("openGroupPurchase", 1);

        MainActivity main = main();
        StoreManagementFragment dashboard = child(main, StoreManagementFragment.class);
        RecyclerView rv = dashboard.getView().findViewById(R.id.store_management_fragment_recyclerview);
        // The amount is shown with a thousands separator: 1234.50 becomes ¥1,234.50.
        await(() -> texts(row(rv, 0)).contains("¥1,234.50"));
        String head = texts(row(rv, 0));
        // The "1\n" match is today's sale count: one, since the older sale is left out.
        assertTrue(head, head.contains("¥300.25") && head.contains("1\n"));

        // Entry i belongs to row i + 1, row 0 being the figures header; the null at index 4 leaves
        // row 5 untapped, and the last entry is row 12, the group-buying tile.
        Class<?>[] targets = {CommodityLibraryActivity.class, ShelvesActivity.class, PurchaseListActivity.class,
                CheckListActivity.class, null, BusinessAnalysisActivity.class, GoodsAnalysisActivity.class,
                WaterAnalysisActivity.class, GoodsSaleAnalysisActivity.class, MemberAnalysisActivity.class,
                HotSaleActivity.class, TGTwoTabMainActivity.class};
        // Row 12 must be visible before the loop taps it; with the flag off it is GONE.
        await(() -> row(rv, 12).getVisibility() == View.VISIBLE);
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null) {
                row(rv, i + 1).findViewById(R.id.store_item_ll_parent).performClick();
                // Each tap must start exactly the listed activity, and its intent is taken before
                // the next tap.
                Intent started = nextStarted();
                assertEquals(targets[i].getName(), started.getComponent().getClassName());
            }
        }

        // the guide overlay is up over the dashboard; a tap takes it away, and it is not shown twice
        await(() -> decorChild(main, GuideLayout.class) != null);
        // A single tap on the overlay removes it from the decor view at once, with no wait before
        // the check.
        decorChild(main, GuideLayout.class).performClick();
        assertEquals(null, decorChild(main, GuideLayout.class));

        // a store without group buying has no 惠选匠 tile
        server.state().table("stores").get(1001).addProperty("openGroupPurchase", 0);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv2 = child(again, StoreManagementFragment.class).getView().findViewById(R.id.store_management_fragment_recyclerview);
        // Waiting for the header figures makes sure the dashboard data has loaded before the
        // tile's visibility is read.
        await(() -> texts(row(rv2, 0)).contains("¥1,234.50"));
        // GONE, not INVISIBLE: the tile takes no space at all.
        assertEquals(View.GONE, row(rv2, 12).getVisibility());
        // The second activity shows no guide, because the guide was already shown once.
        assertEquals(null, decorChild(again, GuideLayout.class));
    }

    /** Job 3: the overview shows the data view or the setup steps, the pending-order badge, and its three links. */
    @Test
    public void onlineOverviewBadgeStepsAndLinks() throws Exception {
        MainActivity main = main();
        subTabs(main).getTabAt(1).select();
        OnlineFragment online = child(main, OnlineFragment.class);
        RecyclerView rv = online.getView().findViewById(R.id.rvOnlineGood);
        // lLtitleData being visible means the data view was chosen, since the seeded shop is fully
        // set up.
        await(() -> online.getView().findViewById(R.id.lLtitleData).getVisibility() == View.VISIBLE);
        // Row 1's badge shows the server's 2 pending orders.
        assertEquals("2", ((TextView) row(rv, 1).findViewById(R.id.ivNumber)).getText().toString());
        Class<?>[] links = {OnlineGoodListActivity.class, OnlineOrderActivity.class, ShopSettingActivity.class};
        // Rows 0, 1 and 2 open the goods list, the orders and the shop settings, in that order.
        for (int i = 0; i < 3; i++) {
            row(rv, i).performClick();
            assertEquals(links[i].getName(), nextStarted().getComponent().getClassName());
        }

        // a shop not yet set up: the steps, and 商城信息 asks to fill in the shop's information first
        JsonObject shop = server.state().table("onlineStores").find("storeId", 1001);
        // Both status flags at 0 describe a shop with neither goods nor shop information set up.
        shop.addProperty("onlineGoodsStatus", 0);
        shop.addProperty("onlineStoreInfoStatus", 0);
        // requestOrderCount makes the fragment fetch again, so the changed flags reach the screen
        // without rebuilding it.
        online.requestOrderCount();
        // The setup-steps view lLtitleInformation replaces the data view, and both step links
        // show.
        await(() -> online.getView().findViewById(R.id.lLtitleInformation).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, online.getView().findViewById(R.id.tvGoodAdd).getVisibility());
        assertEquals(View.VISIBLE, online.getView().findViewById(R.id.tvGoShopInfo).getVisibility());
        Thread.sleep(1000); // the row takes one tap a second
        row(rv, 2).performClick();
        // With information status 0, row 2 prompts instead of opening the settings directly.
        assertTrue(texts(main.getWindow().getDecorView()).contains("请先填写商城基本信息"));
        // Confirming the prompt opens shop settings with EXTRA_BACK_ONLINE_MARKET set; the read
        // defaults to false, so true proves the extra was sent.
        main.getWindow().getDecorView().findViewById(R.id.view_alert_dialog_tv_sure).performClick();
        Intent shopSetting = nextStarted();
        assertEquals(ShopSettingActivity.class.getName(), shopSetting.getComponent().getClassName());
        assertTrue(shopSetting.getBooleanExtra(ShopSettingActivity.EXTRA_BACK_ONLINE_MARKET, false));
    }

    /** Job 4: shop settings show the shop's data; hours picked in the dialog, price and stock switch are saved. */
    @Test
    public void shopSettingsShowAndSave() throws Exception {
        MainActivity main = main();
        subTabs(main).getTabAt(1).select();
        OnlineFragment online = child(main, OnlineFragment.class);
        // Waiting for storeInfoStatus 1 makes the row 2 tap open the settings directly; at 0 it
        // would prompt first, as the previous test shows.
        await(() -> online.getStoreInfoStatus() == 1);
        row(online.getView().findViewById(R.id.rvOnlineGood), 2).performClick();
        ShopSettingActivity shop = openNext(ShopSettingActivity.class);
        // A non-empty closing time marks the shop data as loaded into the form.
        await(() -> ((TextView) shop.findViewById(R.id.tvEndTime)).getText().length() > 0);
        String screen = texts(shop.findViewById(android.R.id.content));
        assertTrue(screen, screen.contains("示范便利店") && screen.contains("08:00") && screen.contains("3000M")
                && screen.contains("0571-88880001") && screen.contains("中山路 18 号"));

        shop.findViewById(R.id.tvEndTime).performClick();
        // Running pending transactions makes the time dialog opened by the click findable under
        // the tag BusinessTimerDialog.
        shop.getSupportFragmentManager().executePendingTransactions();
        android.support.v4.app.DialogFragment timer =
                (android.support.v4.app.DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("BusinessTimerDialog");
        TimePicker picker = timer.getDialog().findViewById(R.id.timePicker);
        picker.setHour(21);
        picker.setMinute(2);
        timer.getDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals("21:30", ((TextView) shop.findViewById(R.id.tvEndTime)).getText().toString());
        ((EditText) shop.findViewById(R.id.etStartingPrice)).setText("25");
        ((Switch) shop.findViewById(R.id.switchOnlineStock)).setChecked(false);
        // One save sends the new closing time, the starting price 25 and the stock switch turned
        // off, all together.
        shop.findViewById(R.id.tvSave).performClick();
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save also closes the settings screen.
        assertTrue(shop.isFinishing());
        JsonObject saved = server.state().table("onlineStores").find("storeId", 1001);
        assertEquals("21:30", saved.get("businessEndTime").getAsString());
        // The opening time was not touched and keeps 08:00, while the switch turned off is stored
        // as 0 and version reads 2 after this single save.
        assertEquals("08:00", saved.get("businessStartTime").getAsString());
        assertEquals("25", saved.get("startingPrice").getAsString());
        assertEquals(0, saved.get("onlineStockAvailable").getAsInt());
        assertEquals(2, saved.get("version").getAsInt());
    }

    /** Shop settings reached from the setup step: a closing time before the opening is refused; a save goes back to the overview. */
    @Test
    public void shopSettingsFromSetupStepRefuseBadHoursAndReturn() throws Exception {
        // Set before main() so that the overview starts on the setup steps.
        server.state().table("onlineStores").find("storeId", 1001).addProperty("onlineStoreInfoStatus", 0);
        MainActivity main = main();
        subTabs(main).getTabAt(1).select();
        OnlineFragment online = child(main, OnlineFragment.class);
        // the goods step shows the link first; the shop-info answer gives it its listener
        View go = online.getView().findViewById(R.id.tvGoShopInfo);
        await(() -> go.getVisibility() == View.VISIBLE && go.hasOnClickListeners());
        go.performClick();
        ShopSettingActivity shop = openNext(ShopSettingActivity.class);
        TextView end = shop.findViewById(R.id.tvEndTime);
        await(() -> end.getText().length() > 0);
        // 07:00 is set straight on the text view, bypassing the picker; it is one hour before the
        // 08:00 opening.
        end.setText("07:00");
        shop.findViewById(R.id.tvSave).performClick();
        await(() -> "营业结束时间须晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        // The refused save leaves the screen open, and the server keeps its stored 22:00 closing
        // time.
        assertFalse(shop.isFinishing());
        JsonObject saved = server.state().table("onlineStores").find("storeId", 1001);
        assertEquals("22:00", saved.get("businessEndTime").getAsString());

        end.setText("21:00");
        Thread.sleep(1000);
        shop.findViewById(R.id.tvSave).performClick();
        await(shop::isFinishing);
        // Only the settings screen finishes and MainActivity stays open, which is the return to
        // the overview.
        assertFalse(main.isFinishing());
        // The object fetched before the save is read again, so this assertion needs find to hand
        // back the table's own row, not a copy.
        assertEquals(1, saved.get("onlineStoreInfoStatus").getAsInt());
        // Fetching again shows the data view, now that the information status is 1.
        online.requestOrderCount();
        await(() -> online.getView().findViewById(R.id.lLtitleData).getVisibility() == View.VISIBLE);
    }
}
