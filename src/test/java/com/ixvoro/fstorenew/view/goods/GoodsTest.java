/*
 * Drives the goods screens end to end under Robolectric, against the server state inherited from
 * AppTest. Each test opens a screen from a workbench tile or a direct intent, acts through real
 * clicks and typed text, then checks both the views and the server tables. The static helpers
 * build on one another: library() opens the goods library and waits for its list to load,
 * scanner() starts from that library to reach a scan screen with a camera, and showBarcode() feeds
 * that camera a code. Taps go through tap(), which spaces clicks out in looper time and in
 * wall-clock time, so every test shares the static lastTap stamp.
 */
package com.ixvoro.fstorenew.view.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bscan.ScanActivity;
import com.ixvoro.fstorenew.bscan.ScanPreview;
import com.ixvoro.fstorenew.view.pandian.view.InventoryCheckActivity;
import com.ixvoro.fstorenew.view.purchase.PurchaseAddActivity;
import com.ixvoro.fstorenew.view.recommend.HotSaleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Goods: library, scan lookup, edit, new goods in three modes, category pick, city hot sale. */
public class GoodsTest extends AppTest {

    /** A tap a moment after the last one (the app ignores taps that follow too closely). */
    static void tap(View view) throws Exception {
        // Advances the main looper by 1.1 s so posted work runs before the click; the wall-clock
        // wait below is computed separately from System.currentTimeMillis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Reads CommonTools' private static lastToastTime by reflection; getLong(null) works only
        // because the field is static.
        Field toastTime = com.ixvoro.fstorenew.util.CommonTools.class.getDeclaredField("lastToastTime");
        toastTime.setAccessible(true);
        long lastToast = toastTime.getLong(null);
        // Waits until at least 1050 ms after the previous tap and 550 ms after the last toast,
        // whichever is later. For example, lastTap 10000, lastToast 10700 and now 10900 give
        // max(11050, 11250) - 10900 = 350 ms of sleep. The outer max keeps the value from going
        // negative, which Thread.sleep would reject.
        Thread.sleep(Math.max(0, Math.max(lastTap + 1050, lastToast + 550) - System.currentTimeMillis()));
        view.performClick();
        // The stamp is taken after the click, so the next tap measures its gap from when this tap
        // really happened.
        lastTap = System.currentTimeMillis();
    }

    /**
     * Static, so it is shared by every test in the JVM; it starts at 0, so the tap term adds no
     * wait to the first tap.
     */
    private static long lastTap;

    /**
     * Runs before each test and gives every MediaPlayer data source a 200 ms duration with no
     * preparation delay, so any sound the screens play has media info to prepare with.
     */
    @org.junit.Before
    public void soundsPlay() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * Counts the rows of store 1001 in the server's goods table; once loaded, the library list is
     * expected to show exactly this many.
     */
    static int storeGoods() {
        return server.state().table("goods").findAll("storeId", 1001).size();
    }

    /**
     * Opens the library from its workbench tile and returns only after the row count equals
     * storeGoods(), so callers can index rows without racing the load.
     */
    static CommodityLibraryActivity library() throws Exception {
        tile("商品管理");
        CommodityLibraryActivity library = openNext(CommodityLibraryActivity.class);
        RecyclerView list = library.findViewById(R.id.library_recyclerview);
        await(() -> count(list) == storeGoods());
        return library;
    }

    /** Library, camera allowed, tap scan: the scan screen with its camera surface up. */
    static ScanActivity scanner(CommodityLibraryActivity library) throws Exception {
        // Granted before tapping scan, so the camera permission is already in place when the scan
        // screen starts its camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(library.findViewById(R.id.ll_scan));
        ScanActivity scan = openNext(ScanActivity.class);
        ScanPreview preview = scan.findViewById(R.id.scan_preview);
        // cameraUp brings up the preview surface, and the assertion confirms that a camera object
        // is really attached to it.
        cameraUp(preview);
        assertNotNull(preview.getCamera());
        return scan;
    }

    /** The camera shows a Code 128 barcode held upright inside the scan frame. */
    static void showBarcode(ScanActivity scan, String code) throws Exception {
        // Every call passes the same format and the same placement arguments, so only the code
        // text differs between scans.
        showCode(scan.findViewById(R.id.scan_preview), BarcodeFormat.CODE_128, code, 3, 4, 6, 1, 10, 8);
    }

    /** Job 1: goods library from the tile: list, typed search, filter drawer, paging, add button. */
    @Test
    public void libraryListsSearchesFiltersPagesAndAdds() throws Exception {
        CommodityLibraryActivity library = library();
        RecyclerView list = library.findViewById(R.id.library_recyclerview);
        // Row 0 is expected to be the mineral water goods from the seeded store data.
        assertTrue(texts(row(list, 0)).contains("矿泉水 550ml"));

        tap(library.findViewById(R.id.tv_search));
        enter(library.findViewById(R.id.edt_search), "冰红茶");
        // A name search must narrow the list to exactly one row, and that row shows the barcode of
        // the goods.
        await(() -> count(list) == 1);
        assertTrue(texts(row(list, 0)).contains("6901234567908"));
        // Cancel clears the search, so the full store list has to come back.
        tap(library.findViewById(R.id.tv_cancel));
        await(() -> count(list) == storeGoods());

        // filter: 零食 only, stock from high to low
        tap(library.findViewById(R.id.llFliter));
        RecyclerView drawer = library.findViewById(R.id.drawerRecycler);
        // Waits for more rows than just a sort row and one category, then calls frames before any
        // row view is read or tapped.
        await(() -> count(drawer) > 2);
        frames(drawer);
        // Row 0 of the drawer holds the sort options; tvReverseOrder gives the high-to-low stock
        // order that is checked below.
        tap(row(drawer, 0).findViewById(R.id.tvReverseOrder));
        // Category rows start at index 1; each row whose text contains the snack category is
        // tapped to select it.
        for (int i = 1; i < count(drawer); i++) {
            if (texts(row(drawer, i)).contains("零食")) {
                tap(row(drawer, i));
            }
        }
        tap(library.findViewById(R.id.tvConfirm));
        frames(drawer);
        // The expected count comes from the server: goods in category C02 that belong to store
        // 1001.
        long snacks = server.state().table("goods").findAll("firstCategoryCode", "C02").stream()
                .filter(g -> g.get("storeId").getAsLong() == 1001).count();
        await(() -> count(list) == snacks);
        long previous = Long.MAX_VALUE;
        // Each row's barcode is read with non-digits stripped and looked up, to check that stock
        // never rises down the list; previous starts at Long.MAX_VALUE, so row 0 always passes.
        for (int i = 0; i < snacks; i++) {
            String barcode = ((TextView) row(list, i).findViewById(R.id.tv_barcode)).getText().toString().replaceAll("\\D", "");
            long stock = goods(barcode).get("stockNum").getAsLong();
            assertTrue(stock <= previous);
            previous = stock;
        }

        // paging: 25 more goods, pull up loads the second page after the first 20
        for (int i = 0; i < 25; i++) {
            // Each copy gets a fresh storeSkuId and barcode; for example, i = 3 gives 210003 and
            // "6900000010003". Category C02 keeps the copies inside the active filter.
            JsonObject g = goods("6901234567892").deepCopy();
            g.addProperty("storeSkuId", 210000 + i);
            g.addProperty("barCode", "69000000" + (10000 + i));
            g.addProperty("firstCategoryCode", "C02");
            server.state().table("goods").insert(g);
        }
        // A pull down refreshes to the first page of 20 rows; the following pull up loads more
        // until the list holds the original snacks plus the 25 copies.
        pull(list, true);
        await(() -> count(list) == 20);
        pull(list, false);
        await(() -> count(list) == snacks + 25);

        // The add button has to open the new-goods screen.
        tap(library.findViewById(R.id.ll_add));
        openNext(GoodsNewActivity.class);
    }

    /** A typed search that finds nothing shows the no-result view, not the empty-store one. */
    @Test
    public void librarySearchWithoutMatchShowsTheNoResultView() throws Exception {
        CommodityLibraryActivity library = library();
        tap(library.findViewById(R.id.tv_search));
        enter(library.findViewById(R.id.edt_search), "不存在的商品");
        // The no-result view must show while the empty-store view stays gone, so the two empty
        // states can be told apart.
        await(() -> library.findViewById(R.id.ll_search_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, library.findViewById(R.id.ll_goods_empty).getVisibility());
    }

    /** Job 2: the scan screen reads camera frames: none (toast, goes on), several (back), one (edit). */
    @Test
    public void scanScreenLooksUpTheDecodedCode() throws Exception {
        CommodityLibraryActivity library = library();
        ScanActivity scan = scanner(library);
        // No goods has this code: a toast appears and the screen keeps scanning.
        showBarcode(scan, "6999999999999");
        await(() -> "不存在该商品".equals(toast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // "ml" matches several goods names, so the scan screen finishes and hands the text back
        // instead of opening a single goods.
        showBarcode(scan, "ml");
        await(scan::isFinishing);
        Intent back = shadowOf(scan).getResultIntent();
        // The result carries code 19 and the scan_result extra; the test passes it to the library
        // by hand with receiveResult.
        assertEquals(19, shadowOf(scan).getResultCode());
        assertEquals("ml", back.getStringExtra("scan_result"));
        shadowOf(library).receiveResult(new Intent(library, ScanActivity.class), 19, back);
        RecyclerView list = library.findViewById(R.id.library_recyclerview);
        // The library puts the scanned text into its search box and filters down to the two
        // matching goods.
        await(() -> "ml".equals(((EditText) library.findViewById(R.id.edt_search)).getText().toString()) && count(list) == 2);

        ScanActivity again = scanner(library);
        // An exact barcode of a single goods opens its edit screen and finishes the scan screen.
        showBarcode(again, "6901234567892");
        GoodsEditActivity edit = openNext(GoodsEditActivity.class);
        assertTrue(again.isFinishing());
        await(() -> texts(edit.findViewById(R.id.scroll_base)).contains("矿泉水 550ml"));
    }

    /** Job 3: goods detail from a library row, switch to edit, change name, price and category, save. */
    @Test
    public void goodsEditSavesNameSalePriceAndCategory() throws Exception {
        CommodityLibraryActivity library = library();
        tap(row(library.findViewById(R.id.library_recyclerview), 0).findViewById(R.id.ll_base));
        GoodsEditActivity edit = openNext(GoodsEditActivity.class);
        TextView right = edit.findViewById(R.id.tv_right);
        // The header button showing the edit label means the detail has loaded in view mode.
        await(() -> right.getVisibility() == View.VISIBLE && "编辑".contentEquals(right.getText()));
        assertTrue(texts(edit.findViewById(R.id.scroll_base)).contains("饮料"));
        // The first tap on this button switches to edit mode; the same button is tapped again
        // later to save.
        tap(right);
        ((EditText) edit.findViewById(R.id.edit_goods_name)).setText("矿泉水 大瓶");
        ((EditText) edit.findViewById(R.id.edit_sell_price)).setText("2.50");
        tap(edit.findViewById(R.id.ll_category));
        GoodsTypeActivity types = openNext(GoodsTypeActivity.class);
        RecyclerView rv = types.findViewById(R.id.library_recyclerview);
        // The picker lists four categories; row 2 is the one that appears as 粮油 and is stored as
        // C03 below.
        await(() -> count(rv) == 4);
        tap(row(rv, 2));
        // Choosing a row finishes the picker at once and writes the category name back into the
        // edit screen.
        assertTrue(types.isFinishing());
        assertEquals("粮油", ((TextView) edit.findViewById(R.id.tv_category)).getText().toString());
        tap(right);
        // The save is done once the server's goods row carries the new name; the typed price 2.50
        // is compared as the number 2.5, within 0.001.
        await(() -> "矿泉水 大瓶".equals(goods("6901234567892").get("skuName").getAsString()));
        JsonObject saved = goods("6901234567892");
        assertEquals("C03", saved.get("firstCategoryCode").getAsString());
        assertEquals(2.5, saved.get("salesPrice").getAsDouble(), 0.001);
        // After the save the button goes back to the edit label, and the detail shows the new
        // name.
        await(() -> "编辑".contentEquals(right.getText()) && texts(edit.findViewById(R.id.scroll_base)).contains("矿泉水 大瓶"));
    }

    /** Edit rules: a code another goods of the store has is refused at lookup, a short one at save, a stale version by the server. */
    @Test
    public void goodsEditRefusesTakenOrShortBarcodeAndStaleVersion() throws Exception {
        CommodityLibraryActivity library = library();
        tap(row(library.findViewById(R.id.library_recyclerview), 0).findViewById(R.id.ll_base));
        GoodsEditActivity edit = openNext(GoodsEditActivity.class);
        TextView right = edit.findViewById(R.id.tv_right);
        await(() -> right.getVisibility() == View.VISIBLE);
        tap(right);
        EditText barcode = edit.findViewById(R.id.edit_barcode);
        // The barcode is checked when its field loses focus, so focus is moved to the name field
        // after the text is set.
        barcode.requestFocus();
        barcode.setText("6901234567908");
        edit.findViewById(R.id.edit_goods_name).requestFocus();
        // This barcode belongs to another goods of the same store, so the lookup raises a toast.
        await(() -> "该商品已经上架，不能再新增~".equals(toast()));
        barcode.setText("12345");
        tap(right);
        // "12345" has five digits, below the 7 to 18 range; the toast is asserted right after the
        // tap, with no wait.
        assertEquals("商品条码为7-18位~", toast());
        barcode.setText("6901234567892");
        ((EditText) edit.findViewById(R.id.edit_goods_name)).setText("矿泉水 大瓶");
        // Raising the server's version to 7 makes the version the screen loaded stale; the save
        // must be refused and the name left as it was.
        goods("6901234567892").addProperty("version", 7);
        tap(right);
        await(() -> "商品信息已被修改，请刷新后重试".equals(toast()));
        assertEquals("矿泉水 550ml", goods("6901234567892").get("skuName").getAsString());
    }

    /** Job 4, normal: the barcode fills a library goods, a missing price is refused, save adds it. */
    @Test
    public void newGoodsFromLibraryBarcodeIsAddedToTheStore() throws Exception {
        CommodityLibraryActivity library = library();
        int before = storeGoods();
        tap(library.findViewById(R.id.ll_add));
        GoodsNewActivity add = openNext(GoodsNewActivity.class);
        EditText barcode = add.findViewById(R.id.edit_barcode);
        barcode.requestFocus();
        barcode.setText("6901234567977");
        // Moving focus to the cost field triggers the barcode lookup, which fills in the name and
        // category from the library.
        add.findViewById(R.id.edit_cost_price).requestFocus();
        EditText name = add.findViewById(R.id.edit_goods_name);
        await(() -> "绿茶 500ml".equals(name.getText().toString()));
        assertEquals("饮料", ((TextView) add.findViewById(R.id.tv_category)).getText().toString());
        // A save with no cost price is refused with a toast, which is asserted right after the
        // tap.
        tap(add.findViewById(R.id.tv_sure));
        assertEquals("商品进价不能为空~", toast());
        ((EditText) add.findViewById(R.id.edit_cost_price)).setText("1.80");
        ((EditText) add.findViewById(R.id.edit_sell_price)).setText("3.00");
        tap(add.findViewById(R.id.tv_sure));
        await(add::isFinishing);
        JsonObject added = goods("6901234567977");
        assertEquals("绿茶 500ml", added.get("skuName").getAsString());
        assertEquals("C01", added.get("firstCategoryCode").getAsString());
        assertEquals(0, added.get("saleType").getAsInt()); // 经销, as chosen
        // The library, still behind the new-goods screen, must refresh and show one more row.
        await(() -> count(library.findViewById(R.id.library_recyclerview)) == before + 1);
    }

    /** Job 4, no-code goods for a purchase order: generated barcode, label, quantity, back to the order. */
    @Test
    public void noCodeGoodsForPurchaseReturnsToThePurchaseScreen() throws Exception {
        // Logs in and builds the screen straight from an intent, without the library; the noCode
        // extra selects the no-code mode.
        login("store01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsNewActivity.class).putExtra("noCode", "noCode");
        GoodsNewActivity add = Robolectric.buildActivity(GoodsNewActivity.class, intent).setup().get();
        EditText barcode = add.findViewById(R.id.edit_barcode);
        // In this mode the screen fills in a barcode of its own; the test relies only on its
        // leading "20".
        await(() -> barcode.getText().toString().startsWith("20"));
        ((EditText) add.findViewById(R.id.edit_goods_name)).setText("散装花生");
        tap(add.findViewById(R.id.ll_category));
        GoodsTypeActivity types = openNext(GoodsTypeActivity.class);
        tap(row(types.findViewById(R.id.library_recyclerview), 1));
        ((EditText) add.findViewById(R.id.edit_unit)).setText("斤");
        ((EditText) add.findViewById(R.id.edit_stand)).setText("500g");
        ((EditText) add.findViewById(R.id.edit_cost_price)).setText("6");
        ((EditText) add.findViewById(R.id.edit_sell_price)).setText("9");
        tap(add.findViewById(R.id.tv_sure));
        // In this mode the purchase quantity is required, and the save is refused while it is
        // empty.
        assertEquals("请输入商品进货数量~", toast());
        ((EditText) add.findViewById(R.id.edit_purchase_num)).setText("3");
        tap(add.findViewById(R.id.ll_purchase_label_layout));
        // The label picker is a DialogFragment that is added asynchronously, so pending
        // transactions are executed before its dialog and list are read.
        await(() -> add.getFragmentManager().findFragmentByTag("listChooseDialog") != null);
        add.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) add.getFragmentManager().findFragmentByTag("listChooseDialog");
        RecyclerView choices = dialog.getDialog().findViewById(R.id.view_list_choose_rv_content);
        // Choice row 1 is the label that then appears in the quick-label field.
        tap(row(choices, 1).findViewById(R.id.view_choose_dialog_item_tv_name));
        assertEquals("水果", ((TextView) add.findViewById(R.id.tv_purchase_quick_label)).getText().toString());
        tap(add.findViewById(R.id.tv_sure));
        // The save starts the purchase screen with the generated code and quantity 3; the server
        // then holds the label link for shortcut 801 and the new goods.
        Intent next = nextStarted();
        assertEquals(PurchaseAddActivity.class.getName(), next.getComponent().getClassName());
        String code = barcode.getText().toString();
        assertEquals(code, next.getStringExtra("noCodeSkuCode"));
        assertEquals(3, next.getIntExtra("noCodeNumber", 0));
        JsonObject label = server.state().table("shortcutSkus").find("barCode", code);
        assertEquals(801, label.get("shortcutId").getAsLong());
        assertEquals("散装花生", goods(code).get("skuName").getAsString());
    }

    /** Job 4, stock-take: the counted code fills from the library, the count goes back to the stock-take. */
    @Test
    public void stockTakeNewGoodsReturnsTheCount() throws Exception {
        login("store01");
        // searchBarCode pre-fills the counted code, and the InventoryCheckActivity extra selects
        // the stock-take mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsNewActivity.class)
                .putExtra("searchBarCode", "6901234567991").putExtra("InventoryCheckActivity", "InventoryCheckActivity");
        GoodsNewActivity add = Robolectric.buildActivity(GoodsNewActivity.class, intent).setup().get();
        // Focusing the barcode field and then the cost field triggers the same lookup as a typed
        // code.
        add.findViewById(R.id.edit_barcode).requestFocus();
        add.findViewById(R.id.edit_cost_price).requestFocus();
        await(() -> "牛肉干 100g".equals(((EditText) add.findViewById(R.id.edit_goods_name)).getText().toString()));
        ((EditText) add.findViewById(R.id.edit_cost_price)).setText("10");
        ((EditText) add.findViewById(R.id.edit_sell_price)).setText("15.8");
        ((EditText) add.findViewById(R.id.edit_inventory_num)).setText("5");
        tap(add.findViewById(R.id.tv_sure));
        // The count typed into the inventory field goes back as inventoryNumber, with the code as
        // searchCode; the goods is created with the library's category C02.
        Intent next = nextStarted();
        assertEquals(InventoryCheckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6901234567991", next.getStringExtra("searchCode"));
        assertEquals(5, next.getIntExtra("inventoryNumber", 0));
        assertEquals("C02", goods("6901234567991").get("firstCategoryCode").getAsString());
    }

    /** Job 5: the category picker marks the current category and returns the chosen one. */
    @Test
    public void categoryPickReturnsToTheNewGoodsScreen() throws Exception {
        CommodityLibraryActivity library = library();
        tap(library.findViewById(R.id.ll_add));
        GoodsNewActivity add = openNext(GoodsNewActivity.class);
        tap(add.findViewById(R.id.ll_category));
        GoodsTypeActivity types = openNext(GoodsTypeActivity.class);
        RecyclerView rv = types.findViewById(R.id.library_recyclerview);
        await(() -> count(rv) == 4);
        tap(row(rv, 1));
        assertTrue(types.isFinishing());
        TextView category = add.findViewById(R.id.tv_category);
        assertEquals("零食", category.getText().toString());
        // The category code travels in the view's tag, apart from the name that is shown.
        assertEquals("C02", category.getTag());

        tap(add.findViewById(R.id.ll_category));
        GoodsTypeActivity again = openNext(GoodsTypeActivity.class);
        RecyclerView rv2 = again.findViewById(R.id.library_recyclerview);
        await(() -> count(rv2) == 4);
        // On reopening, the picker marks the current category in row 1; row 0 is checked to be
        // unmarked.
        assertEquals(View.VISIBLE, row(rv2, 1).findViewById(R.id.iv_type_check).getVisibility());
        assertFalse(row(rv2, 0).findViewById(R.id.iv_type_check).getVisibility() == View.VISIBLE);
    }

    /** Job 6: city hot-sale list from its tile, with a pinned header for each category. */
    @Test
    public void hotSaleListShowsCategoryHeaders() throws Exception {
        tile("同城热销");
        HotSaleActivity hot = openNext(HotSaleActivity.class);
        ListView list = hot.findViewById(R.id.recyclerView);
        // Five adapter items in all, counting the category headers together with the goods rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        shown(list);
        StringBuilder shown = new StringBuilder();
        // Each visible child's text is flattened to one line and joined with '|', so the order of
        // headers and goods can be checked as a single string, for example "饮料|冰红茶 500ml|...".
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(texts(shown(list.getChildAt(i))).replace('\n', ' ').trim()).append('|');
        }
        String s = shown.toString();
        assertTrue(s, s.startsWith("饮料|冰红茶 500ml"));
        assertTrue(s, s.contains("|零食|牛肉干 100g"));
    }
}
