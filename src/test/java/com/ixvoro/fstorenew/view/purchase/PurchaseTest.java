/*
 * Drives the purchase-order screens under Robolectric against the test server state reached
 * through server.state(), checking both what the views show and what the server tables hold
 * afterwards. Shared helpers open the order list from its home tile, open the add screen from the
 * list, seed orders through the same HTTP save call the app uses, and read stock from the goods
 * table. back() simulates returning to a singleTask screen: it checks the started intent, finishes
 * the screens above and redelivers the intent through newIntent. Each test therefore chains list,
 * add, detail and chooser screens in the order the app starts them, and waits with await or a
 * main-looper idle before asserting.
 */
package com.ixvoro.fstorenew.view.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bscan.ScanPreview;
import com.ixvoro.fstorenew.view.goods.GoodsNewActivity;
import com.ixvoro.fstorenew.view.my.SupplierNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Purchase orders: list and filter, detail / edit / delete, create with scanning, no-code goods, supplier choice. */
public class PurchaseTest extends AppTest {

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView. If the
     * layout lacks the id, findViewById returns null and getText throws NullPointerException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen the app returns to (singleTask): the ones above it close, it gets the intent. */
    static void back(ActivityController<?> target, Activity... above) throws Exception {
        // The intent the app started last must target the screen being returned to; otherwise the
        // assertion fails before any screen is finished.
        Intent intent = nextStarted();
        assertEquals(target.get().getClass().getName(), intent.getComponent().getClassName());
        // Reads the manifest entry for that component to require singleTask, the mode under which
        // Android hands the intent to the existing instance instead of creating a new one.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // Screens are finished in the order given, e.g. back(lc, detail, edit) closes detail and
        // then edit. Each is also removed from the app's ActivityManager so that it keeps no
        // finished screen.
        for (Activity a : above) {
            a.finish();
            com.ixvoro.fstorenew.view.manager.ActivityManager.getInstance().removeActivity((com.ixvoro.fstorenew.view.manager.BaseActivity) a);
        }
        // newIntent delivers the intent to the existing activity. Idling the main looper then runs
        // whatever that posted, so callers can assert as soon as back returns.
        target.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<PurchaseListActivity> list() throws Exception {
        // Clears the apk entry from the server settings before the tile is tapped, so every test
        // opens the list with that entry absent.
        server.state().settings().remove("apk");
        tile("入库管理");
        Intent intent = nextStarted();
        assertEquals(PurchaseListActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the full create-start-resume-visible sequence, so the list issues its first
        // load here.
        return Robolectric.buildActivity(PurchaseListActivity.class, intent).setup();
    }

    static ActivityController<PurchaseAddActivity> add(PurchaseListActivity list) throws Exception {
        // The tap on llAdd must start exactly one intent, which nextStarted takes and the new
        // controller replays through setup.
        click(list.findViewById(R.id.llAdd));
        return Robolectric.buildActivity(PurchaseAddActivity.class, nextStarted()).setup();
    }

    static long stock(long storeSkuId) {
        // Throws NullPointerException if the goods table has no row for this id or the row has no
        // stockNum.
        return server.state().table("goods").get(storeSkuId).get("stockNum").getAsLong();
    }

    /**
     * Job 3: a camera frame and a typed code + Enter add two lines, a count is edited, the supplier is
     * chosen, save and submit: the order is stored as finished and the stock goes up.
     */
    @Test
    public void createScanTypeChooseSupplierAndSubmit() throws Exception {
        // Stock is read before anything is added, so the final checks compare increments (+1
        // water, +3 tea) rather than absolute values.
        long water = stock(200001), tea = stock(200002);
        ActivityController<PurchaseListActivity> list = list();
        ActivityController<PurchaseAddActivity> c = add(list.get());
        PurchaseAddActivity add = c.get();
        RecyclerView lines = add.findViewById(R.id.rvPurchase);

        // MediaInfo(200, 0) makes the shadow report every data source as 200 ms long with no
        // preparation delay, so a MediaPlayer the screen creates while scanning can prepare under
        // the shadow.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        showBarcode(add.findViewById(R.id.scanPreview), "6901234567892");
        // The line appears only after the scanned code is handled, so the test polls the adapter
        // count instead of asserting at once.
        await(() -> lines.getAdapter().getItemCount() == 1);
        EditText search = add.findViewById(R.id.etSearch);
        search.setText("6901234567908");
        // Only the ACTION_DOWN of Enter is sent, so the search field has to act on the down event
        // for the second line to appear.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> lines.getAdapter().getItemCount() == 2);
        // The typed goods, added second, sits at position 0, so new lines are inserted at the top.
        assertTrue(texts(row(lines, 0)).contains("冰红茶"));
        // Setting row 0's count to 3 is what later raises tea stock by 3; the scanned water line
        // keeps count 1.
        EditText count = row(lines, 0).findViewById(R.id.etCount);
        count.requestFocus();
        count.setText("3");
        // Idling runs any work posted by the edit. After that, the row's total-price field must
        // not be focusable.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row(lines, 0).findViewById(R.id.etTotalPrice).isFocusable());

        // a code only in the goods library: new goods first, then it comes back as a line
        search.setText("6901234567991");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Instead of adding a line, the screen answers with a dialog in its decor view, and
        // confirming it opens the new-goods screen.
        await(() -> texts(add.getWindow().getDecorView()).contains("该商品未在本店出售过"));
        click(add.getWindow().getDecorView().findViewById(R.id.view_alert_dialog_tv_sure));
        GoodsNewActivity goods = openNext(GoodsNewActivity.class);
        // Focus is moved off the barcode field before waiting for the name to be filled in from
        // the library.
        goods.findViewById(R.id.edit_barcode).requestFocus();
        goods.findViewById(R.id.edit_cost_price).requestFocus();
        await(() -> "牛肉干 100g".equals(((EditText) goods.findViewById(R.id.edit_goods_name)).getText().toString()));
        ((EditText) goods.findViewById(R.id.edit_cost_price)).setText("10");
        ((EditText) goods.findViewById(R.id.edit_sell_price)).setText("15.8");
        ((EditText) goods.findViewById(R.id.edit_purchase_num)).setText("2");
        // A purchase number of 2 here is what the last assertion reads back as the new goods'
        // stock.
        click(goods.findViewById(R.id.tv_sure));
        // The new goods returns as a third line at the top of the list.
        back(c, goods);
        await(() -> lines.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(lines, 0)).contains("牛肉干"));

        // Submitting without a supplier is refused with a prompt. The dialog is dismissed and the
        // chooser is then opened from llSuplier.
        click(add.findViewById(R.id.tvSubmit));
        assertTrue(texts(add.getWindow().getDecorView()).contains("请选择进货供应商"));
        click(add.getWindow().getDecorView().findViewById(R.id.view_alert_dialog_tv_sure));
        click(add.findViewById(R.id.llSuplier));
        SupplierSelectActivity select = openNext(SupplierSelectActivity.class);
        RecyclerView suppliers = select.findViewById(R.id.recyclerView);
        // Two suppliers exist. Row 0 is supplier 9001, as the stored order's supplierId later
        // confirms.
        await(() -> suppliers.getAdapter().getItemCount() == 2);
        click(row(suppliers, 0).findViewById(R.id.ll_base));
        back(c, select);
        assertEquals("示范饮品批发", text(add, R.id.tvSupplier));

        // With a supplier set, submit closes the add screen and returns to the list, which must
        // then show the new order's code.
        click(add.findViewById(R.id.tvSubmit));
        back(list, add);
        // Taking get(0) relies on this being the only order in the table during this test.
        JsonObject order = server.state().table("purchaseOrders").all().get(0);
        assertEquals("FINISH", order.get("status").getAsString());
        assertEquals(9001, order.get("supplierId").getAsLong());
        assertEquals(water + 1, stock(200001));
        assertEquals(tea + 3, stock(200002));
        // Reading through getAsString and parseLong accepts stockNum whether it is stored as a
        // JSON number or as a string.
        assertEquals(2, Long.parseLong(goods("6901234567991").get("stockNum").getAsString()));
        await(() -> texts(list.get().findViewById(R.id.stickListView)).contains(order.get("orderCode").getAsString()));
    }

    /** Job 5: from the supplier choice a new supplier is created and comes back chosen to the order. */
    @Test
    public void supplierChoiceCreatesOne() throws Exception {
        ActivityController<PurchaseAddActivity> c = add(list().get());
        click(c.get().findViewById(R.id.llSuplier));
        // The chooser gets its own controller rather than openNext, so back() can later redeliver
        // the intent to it when the new-supplier screen closes.
        ActivityController<SupplierSelectActivity> sc = Robolectric.buildActivity(SupplierSelectActivity.class, nextStarted()).setup();
        SupplierSelectActivity select = sc.get();
        click(select.findViewById(R.id.llAdd));
        SupplierNewActivity create = openNext(SupplierNewActivity.class);
        ((EditText) create.findViewById(R.id.activity_supplier_new_edt_supplier_name)).setText("新鲜果蔬行");
        click(create.findViewById(R.id.activity_supplier_new_tv_right));
        // Waits until the server has stored the new supplier, so the chooser's reload can see
        // three rows.
        await(() -> server.state().table("suppliers").find("supplierName", "新鲜果蔬行") != null);
        back(sc, create);
        RecyclerView suppliers = select.findViewById(R.id.recyclerView);
        // The two seeded suppliers plus the one just created.
        await(() -> suppliers.getAdapter().getItemCount() == 3);
        // Leaving the chooser with back, without tapping a row, must still bring the new supplier
        // to the add screen.
        select.onBackPressed();
        back(c, select);
        assertEquals("新鲜果蔬行", text(c.get(), R.id.tvSupplier));
    }

    /** Saves an order through the server's save call (as the add screen does); returns its id. */
    static long order(long supplierId, long saleSkuId, int buynum, boolean submit) throws Exception {
        // Every line costs 2.00 per unit, so an order totals 2.00 × buynum: buynum 3 gives 6.00
        // and buynum 2 gives 4.00, the sums the list test checks.
        java.util.HashMap<String, Object> line = new java.util.HashMap<>();
        line.put("saleSkuId", saleSkuId);
        line.put("buynum", buynum);
        line.put("costprice", "2.00");
        java.util.HashMap<String, Object> req = new java.util.HashMap<>();
        // A zero id and a fresh random UUID on each call keep every saved order distinct. The
        // approve flag carries the submit choice.
        req.put("purchaseOrderId", 0);
        req.put("purchaseOrderUUID", java.util.UUID.randomUUID().toString());
        req.put("supplierId", supplierId);
        req.put("approve", submit);
        req.put("list", java.util.Collections.singletonList(line));
        // The callback records done, flag and message. The test waits for done, then requires flag
        // 200 and uses message as the failure text.
        Answer<String> answer = new Answer<>();
        com.ixvoro.fstorenew.api.HttpRequestManager.getInstance().postRequest(
                com.ixvoro.fstorenew.api.ApiUrls.updatePurchaseOrderUrl, req, null, answer);
        await(() -> answer.done);
        assertEquals(answer.message, 200, answer.flag);
        // The id is taken from the last row, which relies on the table returning rows in insertion
        // order.
        java.util.List<JsonObject> all = server.state().table("purchaseOrders").all();
        return all.get(all.size() - 1).get("id").getAsLong();
    }

    static android.widget.ListView orders(PurchaseListActivity list) {
        return list.findViewById(R.id.stickListView);
    }

    static View orderRow(PurchaseListActivity list, int i) {
        android.widget.ListView lv = orders(list);
        // Passing a null convertView makes the adapter build a fresh row, so reads never see a
        // recycled view. Index i counts month-header rows as well.
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Job 1: orders grouped by month (this month first) with the month totals; the drawer's
     * supplier filter leaves that supplier's orders under one total.
     */
    @Test
    public void listGroupsByMonthAndFiltersBySupplier() throws Exception {
        login("store01");
        // Three orders are saved: supplier 9001 ×2 submitted (4.00), supplier 9002 ×1 draft
        // (2.00), and supplier 9001 ×3 submitted (6.00).
        long old = order(9001, 300001, 2, true);
        order(9002, 300002, 1, false);
        order(9001, 300002, 3, true);
        java.util.Calendar lastMonth = java.util.Calendar.getInstance();
        lastMonth.add(java.util.Calendar.MONTH, -1);
        // Moving lastUpdateTime back one calendar month puts the first order into last month's
        // group.
        server.state().table("purchaseOrders").get(old).addProperty("lastUpdateTime", lastMonth.getTimeInMillis());
        for (int i = 0; i < 20; i++) { // drafts of last month: the second page goes on in that month
            // Each draft is a deep copy, so the inserts do not share one object, and dropping id
            // lets insert assign a new one.
            JsonObject draft = server.state().table("purchaseOrders").get(old).deepCopy();
            draft.remove("id");
            draft.addProperty("status", "WAIT_CHECK");
            server.state().table("purchaseOrders").insert(draft);
        }

        PurchaseListActivity list = list().get();
        // The 23 orders arrive in pages. The first page holds 20 orders (2 this month, 18 last
        // month) plus two month headers, which makes 22 rows.
        await(() -> orders(list).getAdapter().getCount() == 22);
        String month = texts(orderRow(list, 0));
        // This month's total of 6.00 counts only the submitted 3 × 2.00 order; the 2.00 draft is
        // counted apart as one draft.
        assertTrue(month, month.contains("本月") && month.contains("6.00") && month.contains("草稿进货单(1)"));
        // Rows 1 and 2 are this month's two orders in either order, and one belongs to supplier
        // 9002.
        assertTrue(texts(orderRow(list, 1)) + texts(orderRow(list, 2)), (texts(orderRow(list, 1)) + texts(orderRow(list, 2))).contains("示范粮油商行"));
        // Row 3 is last month's header. Its 4.00 is the back-dated 2 × 2.00 order alone, since the
        // 20 drafts add nothing.
        assertTrue(texts(orderRow(list, 3)), texts(orderRow(list, 3)).contains("4.00"));
        View pull = list.findViewById(R.id.pullToRefresh);
        // refreshListener is private, so reflection fetches it and onLoadMore is called directly
        // instead of simulating a drag.
        java.lang.reflect.Field listener = com.ixvoro.fstorenew.widget.PullToRefreshLayout.class.getDeclaredField("refreshListener");
        listener.setAccessible(true);
        ((com.ixvoro.fstorenew.widget.PullToRefreshLayout.RefreshListener) listener.get(pull)).onLoadMore(pull);
        await(() -> orders(list).getAdapter().getCount() > 22);
        assertEquals(25, orders(list).getAdapter().getCount()); // the page's 3 rows, no month header again

        click(list.findViewById(R.id.llFilter));
        RecyclerView drawer = list.findViewById(R.id.recyclerSupplier);
        // The drawer lists four rows, and row 3 is supplier 9002. Filtering by it leaves a single
        // order, so the list shows one header plus one row.
        await(() -> drawer.getAdapter().getItemCount() == 4);
        frames(drawer);
        click(row(drawer, 3).findViewById(R.id.llRoot));
        settle(); // an earlier list answer must not land after the filtered one
        click(list.findViewById(R.id.tvConfirm));
        await(() -> orders(list).getAdapter().getCount() == 2);
        assertTrue(texts(orderRow(list, 1)).contains("示范粮油商行"));
    }

    /** Job 2: a waiting order's detail; edit and save it again; delete it. A finished one offers neither. */
    @Test
    public void detailEditAndDelete() throws Exception {
        login("store01");
        // Saving a draft leaves it waiting, so the list shows one header and this order, and the
        // detail screen offers the edit and delete controls.
        long id = order(9002, 300002, 1, false);
        ActivityController<PurchaseListActivity> lc = list();
        PurchaseListActivity list = lc.get();
        await(() -> orders(list).getAdapter().getCount() == 2);
        click(orderRow(list, 1));
        PurchaseDetailActivity detail = openNext(PurchaseDetailActivity.class);
        await(() -> texts(detail.getWindow().getDecorView()).contains("冰红茶"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_purchase_detail_ll_operate).getVisibility());
        assertEquals("示范粮油商行", text(detail, R.id.activity_purchase_detail_tv_supplier));

        click(detail.findViewById(R.id.activity_purchase_detail_tv_edit));
        PurchaseAddActivity edit = openNext(PurchaseAddActivity.class);
        assertEquals("示范粮油商行", text(edit, R.id.tvSupplier));
        click(edit.findViewById(R.id.tvSave));
        // Saving from the edit screen returns straight to the list and closes both detail and
        // edit. A version of 2 shows the existing order was updated rather than a new one
        // inserted.
        back(lc, detail, edit);
        await(() -> server.state().table("purchaseOrders").get(id).get("version").getAsLong() == 2);

        click(orderRow(list, 1));
        PurchaseDetailActivity again = openNext(PurchaseDetailActivity.class);
        await(() -> texts(again.getWindow().getDecorView()).contains("冰红茶"));
        click(again.findViewById(R.id.activity_purchase_detail_tv_delete));
        // Deletion happens only after the confirm dialog. The row is then gone from the server,
        // and the list falls back to its empty view.
        click(again.getWindow().getDecorView().findViewById(R.id.view_alert_dialog_tv_sure));
        back(lc, again);
        assertEquals(null, server.state().table("purchaseOrders").get(id));
        await(() -> list.findViewById(R.id.llSearchEmpty).getVisibility() == View.VISIBLE);
    }

    /** Job 4: no-code goods from a shortcut tag's grid, then by a name search, come back as one line. */
    @Test
    public void noCodeGoodsFromTagsAndSearch() throws Exception {
        // Marking goods 200005 as no-code and linking sale SKU 300005 to shortcut 802 gives the
        // no-code screen exactly one tagged product.
        server.state().table("goods").get(200005).addProperty("noCode", 1);
        JsonObject tagged = new JsonObject();
        tagged.addProperty("shortcutId", 802);
        tagged.addProperty("saleSkuId", 300005);
        tagged.addProperty("skuOrder", 1);
        server.state().table("shortcutSkus").insert(tagged);
        ActivityController<PurchaseAddActivity> c = add(list().get());
        RecyclerView lines = c.get().findViewById(R.id.rvPurchase);

        click(c.get().findViewById(R.id.tvAddNoCode));
        PurchaseAddNoCodeAticity noCode = openNext(PurchaseAddNoCodeAticity.class);
        RecyclerView tags = noCode.findViewById(R.id.tagRecyclerView);
        RecyclerView grid = noCode.findViewById(R.id.goodRecyclerView);
        // Two tags are shown. The grid stays empty until a tag is picked, and tag 1 then shows the
        // one linked SKU.
        await(() -> tags.getAdapter().getItemCount() == 2);
        assertEquals(0, grid.getAdapter().getItemCount());
        click(row(tags, 1));
        assertEquals(1, grid.getAdapter().getItemCount());
        click(row(grid, 0));
        back(c, noCode);
        await(() -> lines.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(lines, 0)).contains("东北大米"));

        click(c.get().findViewById(R.id.tvAddNoCode));
        PurchaseAddNoCodeAticity search = openNext(PurchaseAddNoCodeAticity.class);
        click(search.findViewById(R.id.llSearch));
        EditText key = search.findViewById(R.id.etSearch);
        key.setText("大米");
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = search.findViewById(R.id.rvSearch);
        await(() -> count(found) == 1);
        click(row(found, 0));
        back(c, search);
        // Picking the same goods again by name makes the screen's count show 2, while the adapter
        // still holds one line: the pick adds to the existing line.
        await(() -> "2".equals(text(c.get(), R.id.tvCount)));
        assertEquals(1, lines.getAdapter().getItemCount());
    }

    /** A count too long for an int, then edited again: no crash, the line takes the new count. */
    @Test
    public void countTooLongForAnIntThenEditedAgain() throws Exception {
        PurchaseAddActivity add = add(list().get()).get();
        RecyclerView lines = add.findViewById(R.id.rvPurchase);
        EditText search = add.findViewById(R.id.etSearch);
        search.setText("6901234567908");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> lines.getAdapter().getItemCount() == 1);
        EditText count = row(lines, 0).findViewById(R.id.etCount);
        count.requestFocus();
        // Eleven digits exceed Integer.MAX_VALUE (2147483647), so int parsing would throw
        // NumberFormatException. The screen must survive this and accept the next edit.
        count.setText("99999999999");
        shadowOf(Looper.getMainLooper()).idle();
        count.setText("3");
        shadowOf(Looper.getMainLooper()).idle();
        // The total must equal unit price × 3 at two decimals, e.g. 3.50 gives 10.50. setScale(2)
        // without a rounding mode throws ArithmeticException if the product needs more than two
        // places.
        java.math.BigDecimal single = new java.math.BigDecimal(((EditText) row(lines, 0).findViewById(R.id.etSinglePrice)).getText().toString());
        assertEquals(single.multiply(java.math.BigDecimal.valueOf(3)).setScale(2).toPlainString(),
                ((EditText) row(lines, 0).findViewById(R.id.etTotalPrice)).getText().toString());
    }

    /** The camera shows a Code 128 barcode across the scan area (portrait scene, landscape NV21 frame). */
    static void showBarcode(ScanPreview preview, String code) throws Exception {
        // The camera preview is brought up before the coded frame is shown.
        cameraUp(preview);
        showCode(preview, BarcodeFormat.CODE_128, code, 1, 2, 3, 1, 5, 10);
    }
}
