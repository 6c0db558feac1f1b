/*
 * Robolectric tests drive the stock-take screens against the simulated server's "stockTakings"
 * table and goods rows. The list screen leads to the counting screen, where goods are added by
 * feeding barcode frames to the camera surface. From counting, the difference, no-difference,
 * un-counted and search screens open. Counting and list are single-task screens, so results come
 * back as new Intents that are replayed through the static controllers checkScreen and listScreen.
 * The shared state includes the static lastTap, which spaces out taps, plus the StockCheckManager
 * singleton and the local draft database that freshSession empties. freshSession also swaps the Rx
 * io scheduler for trampoline, and schedulersBack undoes the swap.
 */
package com.ixvoro.fstorenew.view.pandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.db.greendao.BestSQLiteOpenHelper;
import com.ixvoro.fstorenew.db.greendao.SaveInventoryDataHelper;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.pandian.helper.StockCheckManager;
import com.ixvoro.fstorenew.view.pandian.view.CheckListActivity;
import com.ixvoro.fstorenew.view.pandian.view.InventoryCheckActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Stock-take: list and drafts, detail, counting by scan, search, un-counted goods, differences and submit. */
public class StockTakeTest extends AppTest {

    @Before
    public void freshSession() throws Exception {
        // the screens' background work (Rx io) runs in place, so none of it outlives its test
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> io.reactivex.schedulers.Schedulers.trampoline());
        // The manager is a process-wide singleton; clearing it keeps goods counted in one test out
        // of the next.
        StockCheckManager.Companion.getInstance().clearAll();
        // the local draft database is kept by a static helper: empty it after the earlier writes
        SaveInventoryDataHelper.deleteSavedData();
        // The database is read back until it is empty, so no earlier test's draft rows reach the
        // restart offer in unsavedCountsAreOfferedBackAfterARestart.
        await(() -> BestSQLiteOpenHelper.newDaosession().getCheckSearchSingleGoodsModelDao().count() == 0);
        // ShadowMediaPlayer needs media info for every source the app plays (such as a scan beep);
        // each source gets a 200 ms length and no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void schedulersBack() {
        // Restores the default schedulers so the trampoline swap stays inside this test class.
        io.reactivex.plugins.RxJavaPlugins.reset();
    }

    /** A tap a moment after the last one (the app ignores taps that follow too closely). */
    static void tap(View view) throws InterruptedException {
        // Two clocks are moved: the looper's by 1.1 s, and wall time by sleeping until 1050 ms
        // have passed since lastTap. For example, lastTap at 1000 and now 1500 sleeps 550 ms; past
        // the mark, max(0, …) skips the sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        view.performClick();
        lastTap = System.currentTimeMillis();
    }

    /**
     * Static, so the spacing also holds across tests; it starts at 0, so the first tap never
     * waits.
     */
    private static long lastTap;

    /**
     * Kept so later steps can hand the list screen new Intents and pause or resume it.
     */
    static org.robolectric.android.controller.ActivityController<CheckListActivity> listScreen;

    /** Logs in as store01 and taps the stock-take tile of the store dashboard. */
    static CheckListActivity checkList() throws Exception {
        tile("库存盘点");
        // The Intent the tile started is replayed into a real activity and run through setup.
        listScreen = Robolectric.buildActivity(CheckListActivity.class, nextStarted()).setup();
        return listScreen.get();
    }

    static org.robolectric.android.controller.ActivityController<InventoryCheckActivity> checkScreen;

    /** The counting screen with its camera surface up. */
    static InventoryCheckActivity counting() throws Exception {
        // The camera permission is granted before setup, so the screen already has it when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Kept in checkScreen so backToCounting and the restart test can reach the same counting
        // screen.
        checkScreen = Robolectric.buildActivity(InventoryCheckActivity.class, nextStarted()).setup();
        InventoryCheckActivity check = checkScreen.get();
        cameraUp(check.findViewById(R.id.scanPreview));
        return check;
    }

    /**
     * The camera shows an EAN-13 barcode upright inside the screen's capture strip (portrait scene
     * turned into the sensor's landscape NV21 frame); frames are handed over until the list grows.
     */
    static void scan(InventoryCheckActivity check, String code, int rowsAfter) throws Exception {
        // The screen height and the dp sizes of the strip position the code inside the capture
        // strip of the portrait scene.
        int screenH = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        int top = CommonTools.dpToPx(60f), strip = CommonTools.dpToPx(150f);
        RecyclerView list = check.findViewById(R.id.recyclerView);
        // The code is shown again every 300 ms until the list has rowsAfter rows; a scan that adds
        // no row keeps the loop going.
        await(() -> {
            // in the strip (60dp down, 150dp high): a fifth from the left, a quarter of the strip down
            showCode(check.findViewById(R.id.scanPreview), BarcodeFormat.EAN_13, code, 1, 4 * top + strip, 3, 2 * strip, 5, 4 * screenH);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
            return count(list) == rowsAfter;
        });
    }

    /** Job 3: new stock-take, goods counted by camera, a count typed, a row deleted, temp-saved to the server. */
    @Test
    public void countByCameraEditDeleteAndTempSave() throws Exception {
        CheckListActivity list = checkList();
        await(() -> list.findViewById(R.id.llEmptyView).getVisibility() == View.VISIBLE);
        tap(list.findViewById(R.id.tvCommit));
        InventoryCheckActivity check = counting();
        TextView onSale = check.findViewById(R.id.tvOnSaleCount);
        // 8 goods on sale; the un-counted figure below is 8 − 2 counted = 6.
        await(() -> "在售商品：8种".contentEquals(onSale.getText()));
        scan(check, "6901234567892", 1);
        scan(check, "6901234567908", 2);
        RecyclerView rows = check.findViewById(R.id.recyclerView);
        // Newest first: row 0 is the last scan (…908, 冰红茶), and row 1 is 矿泉水 (…892).
        assertTrue(texts(row(rows, 0)).contains("冰红茶 500ml"));
        EditText number = row(rows, 1).findViewById(R.id.etCount);
        // Typed on 矿泉水; the temp save below sends this 118 as its stockafter.
        number.setText("118");
        assertEquals("查看未盘 (6)", ((TextView) check.findViewById(R.id.tvNoCheck)).getText().toString());
        // Deletes 冰红茶 after confirming, leaving only 矿泉水.
        row(rows, 0).findViewById(R.id.ivDelete).performClick();
        answer(check, true);
        await(() -> count(rows) == 1);
        tap(check.findViewById(R.id.tvTempSave));
        // Either sign counts, the toast or the draft (status 10) at the server, whichever is seen
        // first.
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) || server.state().table("stockTakings").findAll("status", 10).size() == 1);
        JsonObject draft = server.state().table("stockTakings").findAll("status", 10).get(0);
        JsonArray items = draft.getAsJsonArray("items");
        assertEquals(1, items.size());
        assertEquals(118, items.get(0).getAsJsonObject().get("stockafter").getAsInt());
        // A temp save leaves the real stock alone: 矿泉水 stays at 120.
        assertEquals(120, goods("6901234567892").get("stockNum").getAsInt());
    }

    /** Job 6 (and 7): differences reviewed, a reason entered, submitted with confirm: stock set at the server, list refreshed. */
    @Test
    public void differencesSubmitSetsStockAndRefreshesTheList() throws Exception {
        CheckListActivity list = checkList();
        tap(list.findViewById(R.id.tvCommit));
        InventoryCheckActivity check = counting();
        scan(check, "6901234567892", 1);
        scan(check, "6901234567908", 2);
        RecyclerView rows = check.findViewById(R.id.recyclerView);
        ((EditText) row(rows, 0).findViewById(R.id.etCount)).setText("80");
        ((EditText) row(rows, 1).findViewById(R.id.etCount)).setText("118");
        tap(check.findViewById(R.id.tvSeeDiff));
        com.ixvoro.fstorenew.view.pandian.view.CheckDifferenceActivity diff =
                openNext(com.ixvoro.fstorenew.view.pandian.view.CheckDifferenceActivity.class);
        RecyclerView diffRows = diff.findViewById(R.id.recyclerView);
        // The one differing good takes three rows: row 1 names it, and row 2 holds the remark
        // field.
        assertEquals(1 + 1 + 1, count(diffRows));
        assertTrue(texts(row(diffRows, 1)).contains("矿泉水 550ml"));
        ((EditText) row(diffRows, 2).findViewById(R.id.etRemark)).setText("破损两瓶");

        tap(diff.findViewById(R.id.llNoDiff));
        com.ixvoro.fstorenew.view.pandian.view.CheckNoDiffActivity same =
                openNext(com.ixvoro.fstorenew.view.pandian.view.CheckNoDiffActivity.class);
        assertTrue(texts(same.getWindow().getDecorView()).contains("冰红茶 500ml"));
        assertTrue(!texts(same.getWindow().getDecorView()).contains("矿泉水 550ml"));
        same.finish();

        assertEquals("完成", ((TextView) diff.findViewById(R.id.tvComplete)).getText().toString());
        tap(diff.findViewById(R.id.tvComplete));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment dialog = (android.app.DialogFragment) diff.getFragmentManager().findFragmentByTag("submit");
        RecyclerView options = dialog.getView().findViewById(R.id.rvContent);
        assertEquals(3, count(options));
        // 8 on sale minus 2 counted leaves 6 goods not counted.
        assertTrue(texts(dialog.getView()).contains("还有6种商品未盘点，是否提交？"));
        // The first option submits despite the un-counted goods.
        tap(row(options, 0).findViewById(R.id.tvName));
        await(() -> goods("6901234567892").get("stockNum").getAsInt() == 118);
        assertEquals(80, goods("6901234567908").get("stockNum").getAsInt());
        // 6901234567915 was not counted, so its stock of 45 is unchanged.
        assertEquals(45, goods("6901234567915").get("stockNum").getAsInt());
        // Status 60 is the finished stock-take, and it carries the remark typed on the difference
        // screen.
        JsonObject order = server.state().table("stockTakings").findAll("status", 60).get(0);
        assertEquals("破损两瓶", order.get("remark").getAsString());
        // the list screen (single task) is brought back with the refresh key and reloads
        android.content.Intent back = nextStarted();
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, RuntimeEnvironment.getApplication()
                .getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // A single-task screen gets the Intent through onNewIntent, which newIntent replays here.
        listScreen.newIntent(back);
        ListView orders = list.findViewById(R.id.listView);
        await(() -> orders.getAdapter().getCount() == 2);
        // The new stock-take sums 2 goods, 118 + 80 = 198 pieces.
        assertTrue(texts(orders.getAdapter().getView(1, null, orders)).contains("共2种，198件"));
    }

    /** A stock-take of store01 at the server: draft (status 10) or finished (60), 矿泉水 counted as stockafter. */
    static JsonObject order(int status, long operateTime, int stockafter, String remark) {
        // One 矿泉水 line (barcode …892) with stock 120 before the count and the given stockafter.
        JsonObject item = new JsonObject();
        item.addProperty("saleSkuId", 300001);
        item.addProperty("storeSkuId", 200001);
        item.addProperty("itemId", 7001);
        item.addProperty("skuCode", "SKU300001");
        item.addProperty("skuName", "矿泉水 550ml");
        item.addProperty("barCode", "6901234567892");
        item.addProperty("costprice", 1.2);
        item.addProperty("salesprice", 2.0);
        item.addProperty("stockbefore", 120);
        item.addProperty("stockafter", stockafter);
        item.addProperty("isAdjust", 1);
        item.addProperty("version", 1);
        JsonObject o = new JsonObject();
        o.addProperty("storeId", 1001);
        o.addProperty("status", status);
        o.addProperty("version", 1);
        o.addProperty("operateTime", operateTime);
        // The uuid and code depend on status, so one draft and one finished stock-take in the same
        // test differ.
        o.addProperty("adjustUuid", "uuid-" + status);
        o.addProperty("adjustOrderCode", "PD" + status);
        o.addProperty("remark", remark);
        JsonArray items = new JsonArray();
        items.add(item);
        o.add("items", items);
        // The tests read draft.get("id") after this insert, so the table sets the id on this same
        // object.
        server.state().table("stockTakings").insert(o);
        return o;
    }

    /** Job 1: month headers, the draft resumed through the go-on dialog, then deleted from its row. */
    @Test
    public void listResumesAndDeletesTheDraft() throws Exception {
        // 40 days back is always an earlier month than now, so the list gets two month headers.
        order(60, System.currentTimeMillis() - 40L * 24 * 3600 * 1000, 110, "月底盘点");
        JsonObject draft = order(10, System.currentTimeMillis(), 100, null);
        CheckListActivity list = checkList();
        ListView orders = list.findViewById(R.id.listView);
        // Four entries: header, draft, header, finished; position 2 is the second header, with
        // view type 0.
        await(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 4);
        assertEquals(0, orders.getAdapter().getItemViewType(2));
        View draftRow = orders.getAdapter().getView(1, null, orders);
        assertTrue(texts(draftRow).contains("请继续盘点商品"));
        // The finished stock-take counted 1 good at 110 pieces.
        assertTrue(texts(orders.getAdapter().getView(3, null, orders)).contains("共1种，110件"));

        // With a draft present, adding asks whether to go on with it; yes opens it with its count
        // of 100.
        tap(list.findViewById(R.id.llAdd));
        answer(list, true);
        InventoryCheckActivity check = counting();
        RecyclerView rows = check.findViewById(R.id.recyclerView);
        await(() -> count(rows) == 1);
        assertTrue(texts(row(rows, 0)).contains("矿泉水 550ml"));
        assertEquals("100", ((EditText) row(rows, 0).findViewById(R.id.etCount)).getText().toString());
        check.onBackPressed();
        assertTrue(check.isFinishing());

        // draftRow was built by getView earlier, and its delete button acts through the adapter;
        // after the confirm, header and finished row are left, and the server row is gone.
        draftRow.findViewById(R.id.ivDelete).performClick();
        answer(list, true);
        await(() -> orders.getAdapter().getCount() == 2);
        assertEquals(null, server.state().table("stockTakings").get(draft.get("id")));
    }

    /** Job 2: a finished stock-take opened from its row: difference totals, remark, items. */
    @Test
    public void detailShowsTotalsRemarkAndItems() throws Exception {
        order(60, System.currentTimeMillis(), 110, "月底盘点");
        CheckListActivity list = checkList();
        ListView orders = list.findViewById(R.id.listView);
        await(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
        orders.getAdapter().getView(1, null, orders).findViewById(R.id.llParentView).performClick();
        com.ixvoro.fstorenew.view.pandian.view.CheckDetailActivity detail =
                openNext(com.ixvoro.fstorenew.view.pandian.view.CheckDetailActivity.class);
        RecyclerView items = detail.findViewById(R.id.recyclerView);
        await(() -> count(items) >= 1 && texts(detail.getWindow().getDecorView()).contains("月底盘点"));
        String head = texts(detail.getWindow().getDecorView());
        // The difference is 110 counted − 120 before = −10.
        assertTrue(head, head.contains("月底盘点") && head.contains("-10"));
        assertTrue(texts(items), texts(items).contains("矿泉水 550ml"));
    }

    /** Back on the counting screen (single task) with what the screen above handed it. */
    static void backToCounting() throws Exception {
        // The screen above started InventoryCheckActivity again; that Intent is handed to the kept
        // controller instead of building a new screen.
        android.content.Intent back = nextStarted();
        assertEquals(InventoryCheckActivity.class.getName(), back.getComponent().getClassName());
        checkScreen.newIntent(back);
    }

    /** Job 5: un-counted goods listed; one added, then all added, and the counting list has them all. */
    @Test
    public void unCountedGoodsAddOneThenAll() throws Exception {
        CheckListActivity list = checkList();
        tap(list.findViewById(R.id.tvCommit));
        InventoryCheckActivity check = counting();
        scan(check, "6901234567892", 1);
        TextView noCheck = check.findViewById(R.id.tvNoCheck);
        // 8 on sale, 1 scanned, so 7 are not counted.
        await(() -> "查看未盘 (7)".contentEquals(noCheck.getText()));
        tap(noCheck);
        com.ixvoro.fstorenew.view.pandian.view.InventoryNoCheckActivity rest =
                openNext(com.ixvoro.fstorenew.view.pandian.view.InventoryNoCheckActivity.class);
        RecyclerView goods = rest.findViewById(R.id.recyclerView);
        await(() -> count(goods) == 7);
        assertTrue(texts(row(goods, 0)).contains("冰红茶 500ml"));
        tap(row(goods, 0).findViewById(R.id.tvAddGoods));
        // Adding one lowers the header to 6 and marks the row 已添加.
        assertEquals("未盘商品(6)", ((TextView) rest.findViewById(R.id.tvNoCheckCount)).getText().toString());
        assertTrue(texts(row(goods, 0)).contains("已添加"));
        tap(rest.findViewById(R.id.tvAdd));
        answer(rest, true);
        backToCounting();
        RecyclerView rows = check.findViewById(R.id.recyclerView);
        // 1 scanned plus the 7 added makes all 8 goods.
        await(() -> count(rows) == 8);
        assertEquals("已盘8种商品", ((TextView) check.findViewById(R.id.tvHasCheckCount)).getText().toString());
        // nothing is left un-counted: the empty view
        tap(noCheck);
        View none = openNext(com.ixvoro.fstorenew.view.pandian.view.InventoryNoCheckActivity.class).findViewById(R.id.llEmptyView);
        await(() -> none.getVisibility() == View.VISIBLE);
        shown(none);
    }

    /** Job 4: goods found by typed text and by voice; an off-shelf one is put on sale, then added. */
    @Test
    public void searchByTextAndVoiceAddsGoods() throws Exception {
        // 冰红茶 is set off sale (skuStatus 0) at the server, so adding it asks to put it on sale
        // first, which sets skuStatus 1.
        goods("6901234567908").addProperty("skuStatus", 0);
        CheckListActivity list = checkList();
        tap(list.findViewById(R.id.tvCommit));
        InventoryCheckActivity check = counting();
        tap(check.findViewById(R.id.tvSearch));
        com.ixvoro.fstorenew.view.pandian.view.CheckGoodsSearchActivity search =
                openNext(com.ixvoro.fstorenew.view.pandian.view.CheckGoodsSearchActivity.class);
        EditText box = ((com.ixvoro.fstorenew.widget.SearchTitleLayout) search.findViewById(R.id.searchTitleLayout)).getEditText();
        RecyclerView found = search.findViewById(R.id.recyclerView);
        box.setText("矿泉水");
        // Enter in the search box starts the search.
        box.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        await(() -> count(found) == 1);
        tap(row(found, 0).findViewById(R.id.tvAddGoods));
        assertTrue(texts(row(found, 0)).contains("已添加"));

        // voice: hold the speech button, say the name, let go
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        box.requestFocus();
        View button = search.getWindow().getDecorView().findViewById(R.id.speechBtn);
        // Every touch uses down time t and a point 10 px inside the button, so each down and its
        // up form one press.
        long t = android.os.SystemClock.uptimeMillis();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        assertEquals("按住说话\n", texts(button));
        // nothing said: the fail panel shows its word
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 800, android.view.MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(search.getWindow().getDecorView()).contains("未识别到语音，请重试"));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        // Queues the phrase the speech input hears while the button is held; released, it becomes
        // the search text.
        com.baidu.speech.MicrophoneInput.say("冰红茶");
        shadowOf(Looper.getMainLooper()).idle();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 800, android.view.MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(texts(search.getWindow().getDecorView()), "冰红茶", box.getText().toString());
        await(() -> count(found) == 1 && texts(row(found, 0)).contains("冰红茶 500ml"));
        assertEquals("冰红茶", box.getText().toString());
        tap(row(found, 0).findViewById(R.id.tvAddGoods));
        // Confirms putting the off-sale good on sale before it is added.
        answer(search, true);
        await(() -> goods("6901234567908").get("skuStatus").getAsInt() == 1);
        await(() -> texts(row(found, 0)).contains("已添加"));
        search.onBackPressed();
        backToCounting();
        RecyclerView rows = check.findViewById(R.id.recyclerView);
        await(() -> count(rows) == 2);

        // a code no goods of the store has (601): back on the counting screen, 新增商品 opens new goods for the count
        tap(check.findViewById(R.id.tvSearch));
        com.ixvoro.fstorenew.view.pandian.view.CheckGoodsSearchActivity unknown =
                openNext(com.ixvoro.fstorenew.view.pandian.view.CheckGoodsSearchActivity.class);
        // An unknown code searched from a new search screen sends the flow back to counting, which
        // asks about new goods.
        enter(((com.ixvoro.fstorenew.widget.SearchTitleLayout) unknown.findViewById(R.id.searchTitleLayout)).getEditText(), "6901234567991");
        backToCounting();
        answer(check, true);
        // The started screen is marked as coming from counting by an extra whose name and value
        // are both "InventoryCheckActivity".
        assertEquals("InventoryCheckActivity", nextStarted().getStringExtra("InventoryCheckActivity"));
    }

    /** Job 3, local draft: counts added to a resumed draft and not yet saved are offered back after a restart. */
    @Test
    public void unsavedCountsAreOfferedBackAfterARestart() throws Exception {
        order(10, System.currentTimeMillis(), 100, null);
        CheckListActivity list = checkList();
        ListView orders = list.findViewById(R.id.listView);
        await(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
        tap(list.findViewById(R.id.llAdd));
        answer(list, true);
        InventoryCheckActivity check = counting();
        RecyclerView first = check.findViewById(R.id.recyclerView);
        await(() -> count(first) == 1);
        // Scanning 6901234567915 makes the second row and, newest first, sits at row 0, where the
        // count 50 is typed.
        scan(check, "6901234567915", 2);
        ((EditText) row(first, 0).findViewById(R.id.etCount)).setText("50");
        checkScreen.pause();
        // Pausing the counting screen is what writes the two counted rows to the local database.
        await(() -> BestSQLiteOpenHelper.newDaosession().getCheckSearchSingleGoodsModelDao().count() == 2);
        StockCheckManager.Companion.setInstance(null); // the process ends: only the local database is left

        tap(list.findViewById(R.id.llAdd));
        answer(list, true);
        // A new counting screen on the same draft; the answer takes the local rows back.
        InventoryCheckActivity again = counting();
        answer(again, true);
        RecyclerView rows = again.findViewById(R.id.recyclerView);
        await(() -> count(rows) == 2);
        assertTrue(texts(row(rows, 0)).contains("薯片 原味 70g"));
        // Row 0 is the scanned good again, with the 50 typed before the restart.
        assertEquals("50", ((EditText) row(rows, 0).findViewById(R.id.etCount)).getText().toString());
    }
}
