package com.ixvoro.fstorenew.view.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bscan.ScanActivity;
import com.ixvoro.fstorenew.bscan.ScanPreview;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.view.my.StoreManagementFragment;
import com.ixvoro.fstorenew.view.my.WorkbenchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Shelves: list / add / delete, goods on a shelf with barcode lookup, new goods bound to a shelf. */
public class ShelfTest extends AppTest {

    static View row(RecyclerView rv, int i) throws Exception {
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, opens the main screen and taps the workbench tile at this index. */
    public static void tile(int index) throws Exception {
        server.state().settings().remove("apk");
        login("store01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StoreManagementFragment dashboard = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkbenchFragment) {
                for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof StoreManagementFragment) {
                        dashboard = (StoreManagementFragment) c;
                    }
                }
            }
        }
        RecyclerView rv = dashboard.getView().findViewById(R.id.store_management_fragment_recyclerview);
        tap(row(rv, index).findViewById(R.id.store_item_ll_parent));
    }

    static ShelvesActivity shelves() throws Exception {
        tile(2);
        return openNext(ShelvesActivity.class);
    }

    static ShelfManageActivity shelf(int index) throws Exception {
        ShelvesActivity list = shelves();
        tap(row(list.findViewById(R.id.shelf_fragment_rv_shelves), index).findViewById(R.id.view_shelf_item_ll_shelf));
        return openNext(ShelfManageActivity.class);
    }

    static View alertButton(Activity a, int id) throws Exception {
        await(() -> a.getWindow().getDecorView().findViewById(id) != null);
        return a.getWindow().getDecorView().findViewById(id);
    }

    static JsonObject rack(long id) {
        return server.state().table("shelves").get(id);
    }

    /** Jobs 1 and 2: the list, an empty name refused, a new shelf listed, a long press deletes one. */
    @Test
    public void listAddAndDeleteShelves() throws Exception {
        ShelvesActivity list = shelves();
        RecyclerView rv = list.findViewById(R.id.shelf_fragment_rv_shelves);
        await(() -> count(rv) == 2);
        assertTrue(texts(row(rv, 0)).contains("饮料货架"));

        tap(list.findViewById(R.id.shelf_fragment_ll_add));
        AddShelfActivity add = openNext(AddShelfActivity.class);
        ((EditText) add.findViewById(R.id.activity_add_shelf_et_name)).setText("  ");
        tap(add.findViewById(R.id.activity_add_shelf_tv_confirm));
        assertEquals("请输入货架名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.activity_add_shelf_et_name)).setText(" 日用货架 ");
        tap(add.findViewById(R.id.activity_add_shelf_tv_confirm));
        await(add::isFinishing);
        await(() -> count(rv) == 3);
        assertTrue(texts(row(rv, 2)).contains("日用货架"));
        assertEquals(3, server.state().table("shelves").findAll("storeId", 1001).size());

        row(rv, 0).findViewById(R.id.view_shelf_item_ll_shelf).performLongClick();
        tap(alertButton(list, R.id.view_alert_dialog_tv_sure));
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

        input.setText("6901234567915\n");
        tap(alertButton(manage, R.id.view_alert_dialog_tv_sure));
        await(() -> count(rv) == 3);
        assertTrue(texts(row(rv, 2)).contains("薯片"));
        assertTrue(rack(1174).getAsJsonArray("storeSkuIds").toString().contains("200003"));

        input.setText("6901234567892");
        tap(manage.findViewById(R.id.activity_shelf_manage_tv_search));
        View title = alertButton(manage, R.id.view_alert_dialog_tv_title);
        assertTrue(texts(title), texts(title).contains("已经绑定过当前货架"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        tap(manage.findViewById(R.id.activity_shelf_manage_ll_scan));
        ScanActivity scan = openNext(ScanActivity.class);
        showBarcode(scan, "6901234567991");
        await(scan::isFinishing);
        assertEquals(19, shadowOf(scan).getResultCode());
        shadowOf(manage).receiveResult(new Intent(manage, ScanActivity.class), 19, shadowOf(scan).getResultIntent());
        BindRackSkuActivity bind = openNext(BindRackSkuActivity.class);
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
        await(() -> count(rv) == 3);
        ((EditText) manage.findViewById(R.id.activity_shelf_manage_et_input)).setText("6900000000016\n");
        BindRackSkuActivity bind = fill(openNext(BindRackSkuActivity.class));
        tap(bind.findViewById(R.id.ivDaiXiao));
        tap(bind.findViewById(R.id.activity_bind_rack_sku_tv_bind));
        await(bind::isFinishing);
        await(() -> count(rv) == 4);
        JsonObject goods = server.state().table("goods").find("barCode", "6900000000016");
        assertEquals("1.20", new java.math.BigDecimal(goods.get("costPrice").getAsString()).setScale(2).toString());
        assertEquals(1, goods.get("saleType").getAsInt());
        assertTrue(rack(1175).getAsJsonArray("storeSkuIds").toString().contains(goods.get("storeSkuId").getAsString()));

        // the same code typed on the bind screen again: already added and bound
        BindRackSkuActivity again = fill(Robolectric.buildActivity(BindRackSkuActivity.class,
                new Intent().putExtra("barCode", "6900000000016").putExtra("rackId", 1175L)).setup().get());
        tap(again.findViewById(R.id.activity_bind_rack_sku_tv_bind));
        View title = alertButton(again, R.id.view_alert_dialog_tv_title);
        assertTrue(texts(title).contains("已经绑定过当前货架"));
    }

    static BindRackSkuActivity fill(BindRackSkuActivity bind) throws Exception {
        assertEquals("6900000000016", ((EditText) bind.findViewById(R.id.activity_bind_rack_sku_et_barcode)).getText().toString());
        ((EditText) bind.findViewById(R.id.activity_bind_rack_sku_et_name)).setText("测试饼");
        ((EditText) bind.findViewById(R.id.activity_bind_rack_sku_et_stand)).setText("100g");
        ((EditText) bind.findViewById(R.id.activity_bind_rack_sku_et_unit)).setText("袋");
        EditText cost = bind.findViewById(R.id.activity_bind_rack_sku_et_cost_price);
        cost.requestFocus();
        cost.setText("1.2.");
        ((EditText) bind.findViewById(R.id.activity_bind_rack_sku_et_sell_price)).setText("3.5");
        tap(bind.findViewById(R.id.activity_bind_rack_sku_tv_category));
        await(() -> bind.getFragmentManager().findFragmentByTag("listChooseDialog") != null);
        DialogFragment dialog = (DialogFragment) bind.getFragmentManager().findFragmentByTag("listChooseDialog");
        RecyclerView items = dialog.getDialog().findViewById(R.id.view_list_choose_rv_content);
        tap(row(items, 1).findViewById(R.id.view_choose_dialog_item_tv_name));
        assertTrue(texts(bind.findViewById(R.id.activity_bind_rack_sku_tv_category)).length() > 1);
        return bind;
    }

    /** The camera shows a Code 128 barcode inside the scan frame (as the goods scan test does). */
    static void showBarcode(ScanActivity scan, String code) throws Exception {
        ScanPreview preview = scan.findViewById(R.id.scan_preview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1080, 1920);
        }
        android.hardware.Camera.Size size = preview.getCamera().getParameters().getPreviewSize();
        int sceneW = size.height, sceneH = size.width;
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, sceneW * 3 / 5, sceneH / 8);
        int left = sceneW * 3 / 10, top = sceneH / 2;
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 0xF0);
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                if (bars.get(x, y)) {
                    nv21[top + y + (size.height - 1 - left - x) * size.width] = 0x10;
                }
            }
        }
        shadowOf(preview.getCamera()).invokePreviewCallback(nv21);
    }
}
