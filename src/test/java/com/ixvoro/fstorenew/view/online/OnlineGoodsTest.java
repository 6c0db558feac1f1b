/*
 * Tests the online-goods screens reached from the online overview: the category and goods list,
 * keyword search, detail, single edit with gallery, camera or library pictures, and the batch
 * off-sale, on-sale, add and edit screens. Each test acts on the screens, then reads the server's
 * onlineSkus and onlineImages rows to prove what was saved. Shared helpers find a row by
 * saleSkuId, tap an option in a tagged choice dialog, press the toolbar's back arrow, feed the
 * gallery a generated PNG and tap a row of the expandable category list. goodsList() and
 * editFirstGood() open the screens most tests start from, and editFirstGood() keeps the detail
 * screen's controller in details for later lifecycle steps.
 */
package com.ixvoro.fstorenew.view.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.view.ShowBigPictureActivity;
import com.ixvoro.fstorenew.view.my.OnlineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import javax.imageio.ImageIO;

/** Online goods: browse, search, detail, edit with photos, picture library, batch jobs. */
public class OnlineGoodsTest extends AppTest {

    /**
     * Returns the onlineSkus row with this saleSkuId, or null while none exists, which the
     * batch-add test waits through for 300005.
     */
    static JsonObject sku(long saleSkuId) {
        return server.state().table("onlineSkus").find("saleSkuId", saleSkuId);
    }

    /** Taps the row of the open choice dialog (tag) that shows this text. */
    static void choose(Activity activity, String tag, String text) throws Exception {
        // The dialog is shown by an earlier click, so its tag is awaited first, then pending
        // transactions run so its dialog views can be searched.
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        RecyclerView rv = dialog.getDialog().findViewById(R.id.view_list_choose_rv_content);
        // Rows are compared by their name text and the name view itself takes the click; the first
        // exact match wins.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView name = row(rv, i).findViewById(R.id.view_choose_dialog_item_tv_name);
            if (text.equals(name.getText().toString())) {
                name.performClick();
                return;
            }
        }
        // An option missing from the dialog fails the test, naming its text.
        throw new AssertionError("no choice " + text);
    }

    /** Taps the toolbar's back arrow. */
    static void toolbarBack(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The support Toolbar adds its navigation button as an ImageButton child; the first one
        // found is taken as the back arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no back arrow");
    }

    /** Add-image tile, 从本地相册选择, and the gallery answers with a real picture file. */
    static void pickFromGallery(OnlineGoodEditActivity edit) throws Exception {
        ViewGroup pictures = edit.findViewById(R.id.onlineIvLayout);
        // The last child of the picture row is the add-image tile, so this works however many
        // pictures are already shown.
        pictures.getChildAt(pictures.getChildCount() - 1).performClick();
        choose(edit, "selectPhoto", "从本地相册选择");
        // The gallery is asked for with startActivityForResult, so the intent comes from the
        // for-result queue and must be ACTION_PICK.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("gallery", ".png");
        // A 64 × 48 RGB image with one red pixel at (10, 10) is written as a real PNG; the edit
        // test later checks that the served upload is 48 pixels high.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFF0000);
        ImageIO.write(image, "png", photo);
        // The same intent is answered with RESULT_OK and a file Uri as its data.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Taps the category row (group, or child when child >= 0) of the left list. */
    static void tapCategory(Activity list, int group, int child) {
        ExpandableListView lv = list.findViewById(R.id.lvLeft);
        // Group and child indexes are packed into one long, then turned into a flat position that
        // counts every visible group and child row; a child of a collapsed group has no flat
        // position.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        int flat = lv.getFlatListPosition(packed);
        // getChildAt takes an index among the views on screen, hence the flat position minus the
        // first visible one: flat 5 with first visible 2 uses child 3.
        shown(lv).performItemClick(lv.getChildAt(flat - lv.getFirstVisiblePosition()), flat, lv.getItemIdAtPosition(flat));
    }

    OnlineGoodListActivity goodsList() throws Exception {
        OnlineFragment online = overview();
        // Row 0 of the overview grid is the goods entry.
        row(online.getView().findViewById(R.id.rvOnlineGood), 0).performClick();
        OnlineGoodListActivity list = openNext(OnlineGoodListActivity.class);
        // Row 0 of the goods list is fetched and dropped, so callers start with the first goods
        // row present.
        row(list.findViewById(R.id.rvRight), 0);
        return list;
    }

    /** Job 9: the overview grid shows the three entries and the pending-order badge. */
    @Test
    public void overviewGridShowsPendingOrderBadge() throws Exception {
        OnlineFragment online = overview();
        RecyclerView grid = online.getView().findViewById(R.id.rvOnlineGood);
        // The badge number on tab 1 is 2 only after the order count arrives, so the texts are read
        // after that.
        await(() -> online.getAdapter().tabs.get(1).number == 2);
        String shown = texts(row(grid, 0)) + texts(row(grid, 1)) + texts(row(grid, 2));
        // The three rows' texts are joined, each ending in a newline; only the orders entry
        // carries the 2 badge.
        assertEquals("线上商品\n线上订单\n2\n商城信息\n", shown);
    }

    /** Job 1: categories, first child's goods, status tags; one item taken off sale. */
    @Test
    public void browseAndTakeOneOffSale() throws Exception {
        OnlineGoodListActivity list = goodsList();
        String screen = texts(list.findViewById(android.R.id.content));
        // The first category, its child 饮用水 and the 全部 entry must all be listed.
        assertTrue(screen, screen.contains("酒水饮料") && screen.contains("饮用水") && screen.contains("全部"));
        View first = row(list.findViewById(R.id.rvRight), 0);
        assertTrue(texts(first), texts(first).contains("矿泉水 550ml"));
        first.findViewById(R.id.tvOffline).performClick();
        await(() -> "下架成功".equals(toast()));
        // In these tests putawayStatus 2 follows taking off sale, 1 follows putting on sale, and a
        // newly added good has 0.
        assertEquals(2, sku(300001).get("putawayStatus").getAsInt());
    }

    /** Job 2: search by keyword, take the hit off sale from the results. */
    @Test
    public void searchAndTakeOffSaleFromResults() throws Exception {
        OnlineGoodListActivity list = goodsList();
        list.findViewById(R.id.searchLayout).performClick();
        OnlineGoodSearchActivity search = openNext(OnlineGoodSearchActivity.class);
        // The keyword matches a single good, and that good has zero stock.
        enter(search.findViewById(R.id.edt_search), "冰红茶");
        RecyclerView results = search.findViewById(R.id.rvResult);
        View hit = row(results, 0);
        assertEquals(1, results.getAdapter().getItemCount());
        assertTrue(texts(hit), texts(hit).contains("冰红茶 500ml") && texts(hit).contains("库存：0"));
        hit.findViewById(R.id.tvOffline).performClick();
        await(() -> "下架成功".equals(toast()));
        assertEquals(2, sku(300002).get("putawayStatus").getAsInt());
        // After the change, the hit's row offers putting on sale again, with tvOnline visible.
        await(() -> row(results, 0).findViewById(R.id.tvOnline).getVisibility() == View.VISIBLE);
    }

    /** Job 3: detail of a row (only the first three pictures), tap a picture for the big one. */
    @Test
    public void detailShowsInfoAndFirstThreePictures() throws Exception {
        JsonArray four = new JsonArray();
        // Four picture ids are put on 300001 before the list opens, so the detail must cut them
        // down to three.
        for (long id : new long[]{3000011, 3000021, 3000031, 3000041}) {
            four.add(id);
        }
        sku(300001).add("imageIds", four);
        OnlineGoodListActivity list = goodsList();
        row(list.findViewById(R.id.rvRight), 0).performClick();
        OnlineGoodDetailActivity detail = openNext(OnlineGoodDetailActivity.class);
        await(() -> detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        String shown = texts(detail.findViewById(R.id.scrollView));
        for (String s : new String[]{"矿泉水 550ml", "已上架", "50", "¥2.50", "¥3.00"}) {
            assertTrue(shown, shown.contains(s));
        }
        ViewGroup pictures = detail.findViewById(R.id.onlineIvLayout);
        // 3 + 1: three picture tiles and one more child of the row; the fourth id gets no tile.
        assertEquals(3 + 1, pictures.getChildCount());
        ((ViewGroup) pictures.getChildAt(0)).getChildAt(0).performClick();
        Intent big = nextStarted();
        assertEquals(ShowBigPictureActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(server.url() + "/files/images/200001.png", big.getStringExtra("imagePath"));
    }

    /** Opens the edit screen from the detail's 编辑 and waits for the loaded price. */
    ActivityController<OnlineGoodDetailActivity> details;

    ActivityController<OnlineGoodEditActivity> editFirstGood() throws Exception {
        OnlineGoodListActivity list = goodsList();
        row(list.findViewById(R.id.rvRight), 0).performClick();
        // The detail is built from the started intent by hand instead of through openNext, so its
        // controller can be kept.
        details = Robolectric.buildActivity(OnlineGoodDetailActivity.class, nextStarted()).setup();
        OnlineGoodDetailActivity detail = details.get();
        await(() -> detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tvEdit).performClick();
        // Built by hand as well and returned as a controller, so a later newIntent can reach this
        // very instance.
        ActivityController<OnlineGoodEditActivity> edit =
                Robolectric.buildActivity(OnlineGoodEditActivity.class, nextStarted()).setup();
        EditText price = edit.get().findViewById(R.id.etOnlineSalePrice);
        // The price 2.50 in the field marks the good's data as loaded into the form.
        await(() -> "2.50".equals(price.getText().toString()));
        return edit;
    }

    /** Job 4: delete the picture, add one from the gallery, change price and stock, save. */
    @Test
    public void editWithGalleryPhotoUploadsAndSaves() throws Exception {
        // Both permissions are granted up front, so no permission prompt comes between the picture
        // steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        OnlineGoodEditActivity edit = editFirstGood().get();
        ViewGroup pictures = edit.findViewById(R.id.onlineIvLayout);
        ViewGroup first = (ViewGroup) pictures.getChildAt(0);
        // The second child of the first picture tile is its delete control; the good starts with
        // one picture, so this leaves none.
        first.getChildAt(1).performClick();
        pickFromGallery(edit);
        // 1 + 1: the gallery picture and the add tile.
        assertEquals(1 + 1, pictures.getChildCount());
        ((EditText) edit.findViewById(R.id.etOnlineSalePrice)).setText("2.80");
        ((EditText) edit.findViewById(R.id.etInventory)).setText("40");
        ((EditText) edit.findViewById(R.id.etOriginPrice)).setText("");
        edit.findViewById(R.id.tvSave).performClick();
        await(() -> "保存成功".equals(toast()));
        JsonObject saved = sku(300001);
        assertEquals("2.80", saved.get("salesOnlinePrice").getAsString());
        assertEquals(40, saved.get("onlineStockNum").getAsInt());
        assertEquals(1, saved.getAsJsonArray("imageIds").size());
        // The image row is found by the id now on the good, and its url is fetched over the
        // network and decoded.
        JsonObject stored = server.state().table("onlineImages").find("imageId", saved.getAsJsonArray("imageIds").get(0));
        BufferedImage served = ImageIO.read(new URL(stored.get("url").getAsString()));
        // 48 matches the 64 × 48 image the gallery gave, so the stored file is that picture.
        assertEquals(48, served.getHeight());
        // Pausing and resuming the kept detail screen is what makes it show the new price ¥2.80.
        details.pause().resume();
        TextView shownPrice = details.get().findViewById(R.id.tvPriceOnline);
        await(() -> "¥2.80".equals(shownPrice.getText().toString()));
        assertEquals("--", ((TextView) details.get().findViewById(R.id.tvOriginPrice)).getText().toString());
    }

    /** Job 4, camera: the permission prompt is allowed, the camera writes its picture, saving uploads it. */
    @Test
    public void cameraPhotoAfterPermissionPrompt() throws Exception {
        OnlineGoodEditActivity edit = editFirstGood().get();
        ViewGroup pictures = edit.findViewById(R.id.onlineIvLayout);
        pictures.getChildAt(pictures.getChildCount() - 1).performClick();
        // Without an earlier grant, choosing the camera asks for two permissions first.
        choose(edit, "selectPhoto", "打开相机拍摄");
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The grant is made and the result callback is called by hand with both permissions
        // granted, after which the camera intent follows.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(edit.getCacheDir(), output.getLastPathSegment()); // the file behind the provider's uri
        // A 40 × 30 JPEG is written where the camera was told to put its output.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // The result data is null, because the picture is in the output file, not in the result.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // 2 + 1: the original picture, the camera shot and the add tile.
        assertEquals(2 + 1, pictures.getChildCount());
        edit.findViewById(R.id.tvSave).performClick();
        await(() -> "保存成功".equals(toast()));
        assertEquals(2, sku(300001).getAsJsonArray("imageIds").size());
    }

    /** Job 5: add a picture of the standard's library; it comes back to the open edit screen. */
    @Test
    public void pictureFromLibraryReturnsToOpenEditScreen() throws Exception {
        ActivityController<OnlineGoodEditActivity> editing = editFirstGood();
        OnlineGoodEditActivity edit = editing.get();
        // The library option is awaited until the edit screen reports that a picture library
        // exists.
        await(() -> edit.getHasPicLib());
        ViewGroup pictures = edit.findViewById(R.id.onlineIvLayout);
        pictures.getChildAt(pictures.getChildCount() - 1).performClick();
        choose(edit, "selectPhoto", "从线上商品图库选择");
        Intent toLibrary = nextStarted();
        ActivityController<OnlinePictureLibraryActivity> library =
                Robolectric.buildActivity(OnlinePictureLibraryActivity.class, toLibrary).setup();
        TextView most = library.get().findViewById(R.id.tvMostSelect);
        assertEquals("商品图片（最多2张）", most.getText().toString());
        RecyclerView grid = library.get().findViewById(R.id.rvPicture);
        row(grid, 2);
        // The library holds three pictures; picking all three exceeds the limit of two, and the
        // third pick is refused with a toast.
        assertEquals(3, grid.getAdapter().getItemCount());
        row(grid, 0).performClick();
        row(grid, 1).performClick();
        row(grid, 2).performClick();
        assertEquals("最多选择2张图片", toast());
        // Saving starts the edit screen again, and the launch mode check confirms it is
        // singleTask.
        library.get().findViewById(R.id.tvSave).performClick();
        Intent back = nextStarted();
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // The library is torn down and the intent is delivered by newIntent to the edit screen
        // still held by editing, the way singleTask reuses an open instance.
        library.pause().stop().destroy();
        editing.newIntent(back);
        // 3 + 1: the original picture, the two library picks and the add tile.
        assertEquals(3 + 1, pictures.getChildCount());
        edit.findViewById(R.id.tvSave).performClick();
        await(() -> "保存成功".equals(toast()));
        assertEquals("[3000011,3000012]", sku(300001).get("imageIds").toString());
    }

    /** Job 6: batch off sale (select all, confirmed on back), then batch on sale of a checked row. */
    @Test
    public void batchOffSaleConfirmedOnBackThenOnSale() throws Exception {
        OnlineGoodListActivity list = goodsList();
        list.findViewById(R.id.tvBatchOffline).performClick();
        BatchOperationActivity off = openNext(BatchOperationActivity.class);
        RecyclerView rows = off.findViewById(R.id.rvBatch);
        row(rows, 0);
        // Only one good is on sale in the listed category, so the off-sale list has a single row.
        assertEquals(1, rows.getAdapter().getItemCount());
        off.findViewById(R.id.llSelectAll).performClick();
        assertEquals("已选中1件商品", ((TextView) shown(off.findViewById(R.id.tvGoodNumber))).getText().toString());
        assertEquals("确定下架", ((TextView) shown(off.findViewById(R.id.tvConfirm))).getText().toString());
        // Going back with a selection asks for confirmation, and the latest dialog's tvSave
        // confirms the batch off sale.
        toolbarBack(off);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        await(() -> "批量下架成功".equals(toast()));
        assertEquals(2, sku(300001).get("putawayStatus").getAsInt());

        list.findViewById(R.id.tvBatchOnline).performClick();
        BatchOperationActivity on = openNext(BatchOperationActivity.class);
        RecyclerView offRows = on.findViewById(R.id.rvBatch);
        // The good just taken off sale is listed here now; tapping its row checks it.
        row(offRows, 0).performClick();
        row(offRows, 0);
        assertEquals("已选中1件商品", ((TextView) on.findViewById(R.id.tvGoodNumber)).getText().toString());
        TextView confirm = shown(on.findViewById(R.id.tvConfirm));
        assertEquals("确定上架", confirm.getText().toString());
        confirm.performClick();
        await(() -> "批量上架成功".equals(toast()));
        assertEquals(1, sku(300001).get("putawayStatus").getAsInt());
    }

    /** Job 7: uncategorised goods join the category, one from the keyword search, one from the batch list. */
    @Test
    public void addUncategorisedBySearchAndBatch() throws Exception {
        OnlineGoodListActivity list = goodsList();
        list.findViewById(R.id.llAddNoCategory).performClick();
        ActivityController<BatchOperationActivity> batch =
                Robolectric.buildActivity(BatchOperationActivity.class, nextStarted()).setup();
        RecyclerView rows = batch.get().findViewById(R.id.rvBatch);
        row(rows, 0);
        // Four goods have no category at the start.
        assertEquals(4, rows.getAdapter().getItemCount());

        batch.get().findViewById(R.id.searchLayout).performClick();
        // The batch screen is paused while search is open and resumed afterwards, at which point
        // it must list one row fewer.
        batch.pause();
        OnlineNoCategorySearchActivity search = openNext(OnlineNoCategorySearchActivity.class);
        enter(search.findViewById(R.id.edt_search), "花生油");
        RecyclerView hits = search.findViewById(R.id.rvSearch);
        row(hits, 0).findViewById(R.id.tvAdd).performClick();
        await(() -> "添加成功".equals(toast()));
        // Adding from the search puts 300006 in category 5101.
        assertEquals(5101, sku(300006).get("categoryId").getAsInt());
        // Either an empty adapter or the empty-search view counts as the hit having left the
        // results.
        await(() -> hits.getAdapter().getItemCount() == 0 || search.findViewById(R.id.llSearchEmpty).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.ivBack).performClick();

        batch.resume();
        // Back on the batch screen, one of the four is gone, leaving 3.
        await(() -> rows.getAdapter().getItemCount() == 3);
        row(rows, 0).performClick();
        row(rows, 0);
        TextView confirm = shown(batch.get().findViewById(R.id.tvConfirm));
        assertEquals("确定添加", confirm.getText().toString());
        confirm.performClick();
        // The wait allows for 300005 not yet being in onlineSkus; once added, it is in 5101 but
        // not on sale (status 0).
        await(() -> sku(300005) != null);
        assertEquals(5101, sku(300005).get("categoryId").getAsInt());
        assertEquals(0, sku(300005).get("putawayStatus").getAsInt());
    }

    /** Job 8: batch price and stock edit; a row another device changed comes back (1702) and is finished. */
    @Test
    public void batchEditFinishesRejectedRows() throws Exception {
        OnlineGoodListActivity list = goodsList();
        list.findViewById(R.id.tvBatchEdit).performClick();
        BatchOnlineEditActivity edit = openNext(BatchOnlineEditActivity.class);
        View line = row(edit.findViewById(R.id.rvBatchEdit), 0);
        ((EditText) line.findViewById(R.id.etPrice)).setText("2.20");
        ((EditText) line.findViewById(R.id.etInventory)).setText("45");
        synchronized (server) {
            // Raising the row's o2oSkuVersion to 5 under the server object's lock, before the
            // confirm, is the other device's change that makes this row come back rejected.
            sku(300001).addProperty("o2oSkuVersion", 5);
        }
        edit.findViewById(R.id.tvConfirm).performClick();
        // The rejected row reopens in the supplement screen, and the server still has the old
        // price 2.50.
        BatchOnlineSupplementActivity rest = openNext(BatchOnlineSupplementActivity.class);
        assertEquals("2.50", sku(300001).get("salesOnlinePrice").getAsString());
        View again = row(rest.findViewById(R.id.rvBatchEdit), 0);
        assertTrue(texts(again), texts(again).contains("矿泉水 550ml"));
        ((EditText) again.findViewById(R.id.etPrice)).setText("2.20");
        ((EditText) again.findViewById(R.id.etInventory)).setText("45");
        // Submitted again from there, the same price and stock are saved.
        rest.findViewById(R.id.tvConfirm).performClick();
        await(() -> "保存成功".equals(toast()));
        assertEquals("2.20", sku(300001).get("salesOnlinePrice").getAsString());
        assertEquals(45, sku(300001).get("onlineStockNum").getAsInt());
    }

    /** Second-level category: goods without an online picture offer no put-on and cannot be batch-selected. */
    @Test
    public void goodsWithoutPictureCannotBePutOnSale() throws Exception {
        OnlineGoodListActivity list = goodsList();
        RecyclerView goods = list.findViewById(R.id.rvRight);
        // Group 1 is tapped first, then its child 1, going from the whole category to one
        // second-level category.
        tapCategory(list, 1, -1);
        await(() -> texts(row(goods, 0)).contains("薯片 原味 70g"));
        assertEquals(View.VISIBLE, row(goods, 0).findViewById(R.id.tvOnline).getVisibility());
        tapCategory(list, 1, 1);
        await(() -> texts(row(goods, 0)).contains("巧克力饼干 200g"));
        // The pictureless good shows the no-image tip and has no put-on button.
        assertEquals(View.VISIBLE, row(goods, 0).findViewById(R.id.tvNoImgTip).getVisibility());
        assertEquals(View.GONE, row(goods, 0).findViewById(R.id.tvOnline).getVisibility());

        list.findViewById(R.id.tvBatchOnline).performClick();
        BatchOperationActivity on = openNext(BatchOperationActivity.class);
        RecyclerView rows = on.findViewById(R.id.rvBatch);
        row(rows, 0).performClick();
        row(rows, 0);
        on.findViewById(R.id.llSelectAll).performClick();
        // Neither tapping row 0 nor select-all leaves any good selected.
        assertEquals("已选中0件商品", ((TextView) on.findViewById(R.id.tvGoodNumber)).getText().toString());
    }

    /** Uncategorised goods (未分类) can be edited before they join a category: no status row, saved with a picture. */
    @Test
    public void uncategorisedGoodsCanBeEdited() throws Exception {
        // Only storage is granted, which is enough for the gallery path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OnlineGoodListActivity list = goodsList();
        RecyclerView goods = list.findViewById(R.id.rvRight);
        // Group 3 is the uncategorised group, holding four goods.
        tapCategory(list, 3, -1);
        await(() -> texts(row(goods, 0)).contains("东北大米 5kg"));
        assertEquals(4, goods.getAdapter().getItemCount());
        row(goods, 0).findViewById(R.id.tvEdit).performClick();
        OnlineGoodEditActivity edit = openNext(OnlineGoodEditActivity.class);
        // The status row being GONE marks the edit form of an uncategorised good.
        await(() -> edit.findViewById(R.id.lLGoodState).getVisibility() == View.GONE);
        pickFromGallery(edit);
        edit.findViewById(R.id.tvSave).performClick();
        await(() -> "保存成功".equals(toast()));
        JsonObject saved = sku(300005);
        // Saving keeps categoryId at -1 and stores the one picture.
        assertEquals(-1, saved.get("categoryId").getAsInt());
        assertEquals(1, saved.getAsJsonArray("imageIds").size());
        // Tapping another group and then coming back reloads group 3, which still lists four goods
        // because the save left 300005 uncategorised.
        tapCategory(list, 0, -1);
        tapCategory(list, 3, -1);
        await(() -> texts(row(goods, 0)).contains("东北大米 5kg"));
        assertEquals(4, goods.getAdapter().getItemCount());
    }
}
