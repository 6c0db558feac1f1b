/*
 * Drives the shelf screens under Robolectric against the test server. shelves opens the shelf list
 * from the workbench, shelf(index) goes on to one shelf's goods, and rack reads a shelf row
 * straight from the server state to confirm what the screens saved. The tests cover adding and
 * deleting shelves, binding goods by typed or scanned barcode, and creating new goods on the bind
 * screen. fill enters one fixed set of goods fields, and showBarcode shows a Code 128 code to the
 * camera preview.
 */
package com.ixvoro.fstorenew.view.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bscan.ScanActivity;
import com.ixvoro.fstorenew.bscan.ScanPreview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shelves: list / add / delete, goods on a shelf with barcode lookup, new goods bound to a shelf. */
public class ShelfTest extends AppTest {

    static ShelvesActivity shelves() throws Exception {
        // With settings.apk removed, the server answers the update check with its no-new-version
        // refusal instead of an APK.
        server.state().settings().remove("apk");
        tile("货架管理");
        return openNext(ShelvesActivity.class);
    }

    static ShelfManageActivity shelf(int index) throws Exception {
        ShelvesActivity list = shelves();
        // The click goes to the shelf layout of the row at this index.
        click(row(list.findViewById(R.id.shelf_fragment_rv_shelves), index).findViewById(R.id.view_shelf_item_ll_shelf));
        return openNext(ShelfManageActivity.class);
    }

    static JsonObject rack(long id) {
        // Returns null once the shelf with this id is gone from the server's table.
        return server.state().table("shelves").get(id);
    }

    /** Jobs 1 and 2: the list, an empty name refused, a new shelf listed, a long press deletes one. */
    @Test
    public void listAddAndDeleteShelves() throws Exception {
        ShelvesActivity list = shelves();
        RecyclerView rv = list.findViewById(R.id.shelf_fragment_rv_shelves);
        // The store starts with two shelves, 饮料货架 first.
        await(() -> count(rv) == 2);
        assertTrue(texts(row(rv, 0)).contains("饮料货架"));

        click(list.findViewById(R.id.shelf_fragment_ll_add));
        AddShelfActivity add = openNext(AddShelfActivity.class);
        ((EditText) add.findViewById(R.id.activity_add_shelf_et_name)).setText("  ");
        // A name of only spaces is refused with a toast, so nothing is saved.
        click(add.findViewById(R.id.activity_add_shelf_tv_confirm));
        assertEquals("请输入货架名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.activity_add_shelf_et_name)).setText(" 日用货架 ");
        // The padded name is accepted: the new shelf is the third row, and the server holds three
        // shelves for store 1001.
        click(add.findViewById(R.id.activity_add_shelf_tv_confirm));
        await(add::isFinishing);
        await(() -> count(rv) == 3);
        assertTrue(texts(row(rv, 2)).contains("日用货架"));
        assertEquals(3, server.state().table("shelves").findAll("storeId", 1001).size());

        // A long press on the first shelf asks for confirmation. Afterwards the row for shelf 1174
        // is gone and 零食货架 moves up.
        row(rv, 0).findViewById(R.id.view_shelf_item_ll_shelf).performLongClick();
        click(alertButton(list, R.id.view_alert_dialog_tv_sure));
        await(() -> count(rv) == 2);
        assertEquals(null, rack(1174));
        assertTrue(texts(row(rv, 0)).contains("零食货架"));
    }

    /**
     * Job 3: the shelf's goods; a typed + Enter code of store goods not on the shelf asks (502) and
     * binds; a code already on it (button) says so; a camera scan of a library-only code opens the
     * bind screen with its details.
     */
    @Test
    public void lookUpBarcodesTypedAndScanned() throws Exception {
        ShelfManageActivity manage = shelf(0);
        RecyclerView rv = manage.findViewById(R.id.activity_shelf_manage_rv);
        await(() -> count(rv) == 2);
        assertTrue(texts(manage.findViewById(R.id.activity_shelf_manage_tv_name)).contains("饮料货架"));
        EditText input = manage.findViewById(R.id.activity_shelf_manage_et_input);

        // The trailing newline starts the lookup as Enter would. The chips code belongs to store
        // goods not yet on this shelf, so a dialog asks before binding.
        input.setText("6901234567915\n");
        click(alertButton(manage, R.id.view_alert_dialog_tv_sure));
        await(() -> count(rv) == 3);
        assertTrue(texts(row(rv, 2)).contains("薯片"));
        // The server's shelf row now lists the chips' store goods id.
        assertTrue(rack(1174).getAsJsonArray("storeSkuIds").toString().contains("200003"));

        // Without a newline, the search button starts the lookup. This code is already on the
        // shelf, so the dialog title says so.
        input.setText("6901234567892");
        click(manage.findViewById(R.id.activity_shelf_manage_tv_search));
        View title = alertButton(manage, R.id.view_alert_dialog_tv_title);
        assertTrue(texts(title), texts(title).contains("已经绑定过当前货架"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Gives any media source a description with a 200 ms duration, so media the scan screen
        // plays can be prepared in Robolectric.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        click(manage.findViewById(R.id.activity_shelf_manage_ll_scan));
        ScanActivity scan = openNext(ScanActivity.class);
        showBarcode(scan, "6901234567991");
        await(scan::isFinishing);
        // The scan screen finishes with result code 19 and the code in its result intent.
        assertEquals(19, shadowOf(scan).getResultCode());
        // The result is handed to the manage screen through its shadow, which runs its result
        // handling as a real return would.
        shadowOf(manage).receiveResult(new Intent(manage, ScanActivity.class), 19, shadowOf(scan).getResultIntent());
        BindRackSkuActivity bind = openNext(BindRackSkuActivity.class);
        // A library-only code opens the bind screen prefilled with the library's name, and its
        // button reads 上架.
        assertEquals("牛肉干 100g", ((EditText) bind.findViewById(R.id.activity_bind_rack_sku_et_name)).getText().toString());
        assertEquals("上架", texts(bind.findViewById(R.id.activity_bind_rack_sku_tv_bind)).trim());
    }

    /**
     * Job 4: an unknown code opens the new-goods screen; the fields, the category and 代销 are
     * saved, "1.2." is kept as 1.2, and the goods is bound; the same code again answers 503.
     */
    @Test
    public void newGoodsSavedAndBound() throws Exception {
        ShelfManageActivity manage = shelf(1);
        RecyclerView rv = manage.findViewById(R.id.activity_shelf_manage_rv);
        // The second shelf, id 1175, starts with three goods.
        await(() -> count(rv) == 3);
        ((EditText) manage.findViewById(R.id.activity_shelf_manage_et_input)).setText("6900000000016\n");
        // An unknown code opens the bind screen for new goods; fill checks the prefilled barcode
        // and enters the fields.
        BindRackSkuActivity bind = fill(openNext(BindRackSkuActivity.class));
        // The 代销 toggle is saved as saleType 1.
        click(bind.findViewById(R.id.ivDaiXiao));
        click(bind.findViewById(R.id.activity_bind_rack_sku_tv_bind));
        await(bind::isFinishing);
        await(() -> count(rv) == 4);
        JsonObject goods = goods("6900000000016");
        // The cost typed as 1.2. is saved as 1.2, and scaling to two places gives 1.20 whatever
        // scale the server stored.
        assertEquals("1.20", new java.math.BigDecimal(goods.get("costPrice").getAsString()).setScale(2).toString());
        assertEquals(1, goods.get("saleType").getAsInt());
        assertTrue(rack(1175).getAsJsonArray("storeSkuIds").toString().contains(goods.get("storeSkuId").getAsString()));

        // the same code typed on the bind screen again: already added and bound
        BindRackSkuActivity again = fill(Robolectric.buildActivity(BindRackSkuActivity.class,
                new Intent().putExtra("barCode", "6900000000016").putExtra("rackId", 1175L)).setup().get());
        // Built directly with the barCode and rackId 1175 extras, the bind screen for the same
        // code answers that the goods is already bound.
        click(again.findViewById(R.id.activity_bind_rack_sku_tv_bind));
        View title = alertButton(again, R.id.view_alert_dialog_tv_title);
        assertTrue(texts(title).contains("已经绑定过当前货架"));
    }

    static BindRackSkuActivity fill(BindRackSkuActivity bind) throws Exception {
        // The barcode field must already hold the code that opened the screen, so fill fits only
        // 6900000000016.
        assertEquals("6900000000016", ((EditText) bind.findViewById(R.id.activity_bind_rack_sku_et_barcode)).getText().toString());
        ((EditText) bind.findViewById(R.id.activity_bind_rack_sku_et_name)).setText("测试饼");
        ((EditText) bind.findViewById(R.id.activity_bind_rack_sku_et_stand)).setText("100g");
        ((EditText) bind.findViewById(R.id.activity_bind_rack_sku_et_unit)).setText("袋");
        EditText cost = bind.findViewById(R.id.activity_bind_rack_sku_et_cost_price);
        // The cost field gets focus before its text is set, as when typing into it; the saved
        // value is checked later as 1.20.
        cost.requestFocus();
        cost.setText("1.2.");
        ((EditText) bind.findViewById(R.id.activity_bind_rack_sku_et_sell_price)).setText("3.5");
        click(bind.findViewById(R.id.activity_bind_rack_sku_tv_category));
        // The category picker is a DialogFragment under tag listChooseDialog; the wait covers its
        // being added after the click.
        await(() -> bind.getFragmentManager().findFragmentByTag("listChooseDialog") != null);
        DialogFragment dialog = (DialogFragment) bind.getFragmentManager().findFragmentByTag("listChooseDialog");
        RecyclerView items = dialog.getDialog().findViewById(R.id.view_list_choose_rv_content);
        // Chooses the second category entry; the category label must then show more than one
        // character.
        click(row(items, 1).findViewById(R.id.view_choose_dialog_item_tv_name));
        assertTrue(texts(bind.findViewById(R.id.activity_bind_rack_sku_tv_category)).length() > 1);
        return bind;
    }

    /** The camera shows a Code 128 barcode inside the scan frame (as the goods scan test does). */
    static void showBarcode(ScanActivity scan, String code) throws Exception {
        ScanPreview preview = scan.findViewById(R.id.scan_preview);
        // Brings the preview's camera up before a frame with the code is shown; both steps are
        // shared AppTest helpers.
        cameraUp(preview);
        showCode(preview, BarcodeFormat.CODE_128, code, 3, 4, 6, 1, 10, 8);
    }
}
