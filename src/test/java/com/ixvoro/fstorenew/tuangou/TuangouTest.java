/*
 * Drives the group-buying screens under Robolectric against the `AppTest` server, checking view
 * text and also the server's state tables (`tgOrders`, `tgManifests`, `tgSms`, `tgStores`,
 * `stores`) after each action. `shell()` logs in and builds `TGTwoTabMainActivity`, `shown` finds
 * its visible fragment, `tapTab` synthesises touches on the bottom bar, and `order`/`status` read
 * order rows back from the server. Loading is asynchronous, so every view check that follows an
 * action is wrapped in `await`. A 600 ms `Thread.sleep` separates each second click on the same
 * control from the first.
 */
package com.ixvoro.fstorenew.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eruntech.addresspicker.wheelview.WheelView;
import com.eruntech.addresspicker.widgets.ChineseAddressPicker;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.AddressImporter;
import com.ixvoro.fstorenew.util.upgrade.DownloadManager;
import com.ixvoro.fstorenew.widget.SearchTitleLayout;

import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.view.LoginActivity;
import com.ixvoro.fstorenew.widget.BottomBar;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Group buying: shell, workbench, settings, orders, search, detail, manifests, receiving, shop info. */
public class TuangouTest extends AppTest {

    /** Logs in as tuan01 and opens the two-tab shell the program routes a group-buying login to. */
    private TGTwoTabMainActivity shell() throws Exception {
        login("tuan01");
        return Robolectric.buildActivity(TGTwoTabMainActivity.class).setup().get();
    }

    /**
     * Taps tab `index` of the two-tab bar once the bar has a width. The bar is first drawn into a
     * bitmap of its own size, and then a DOWN and an UP with the same time and point are
     * dispatched.
     */
    private static void tapTab(BottomBar bar, int index) throws Exception {
        await(() -> bar.getWidth() > 0);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // With two equal tabs, this x is the centre of tab `index`: for a width of 1000, index 0
        // gives 250 and index 1 gives 500 + 250 = 750. The y of 10 is just inside the top edge.
        float x = bar.getWidth() / 2f * index + bar.getWidth() / 4f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * Returns the first visible fragment in the manager's order, or null when none is visible yet.
     * Callers test it with `instanceof`, which is false for null, so their `await` keeps polling.
     */
    private static Fragment shown(TGTwoTabMainActivity shell) {
        for (Fragment f : shell.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** Text of the latest custom (icon) toast. */
    static String customToast() {
        // Plain text toasts have no custom view, so this returns null for them as well as when no
        // toast exists. The `texts` output is trimmed of its surrounding newlines.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null : texts(toast.getView()).trim();
    }

    /**
     * Reads an order row straight from the server table by id. `status` returns its `orderStatus`,
     * which the tests compare with 13, 17, 19 and 20.
     */
    static JsonObject order(long id) {
        return server.state().table("tgOrders").get(id);
    }

    static long status(long orderId) {
        return order(orderId).get("orderStatus").getAsLong();
    }

    /**
     * Waits until the workbench fragment is the one shown before reading its list, which may still
     * be empty when returned.
     */
    private static RecyclerView workbenchList(TGTwoTabMainActivity shell) throws Exception {
        await(() -> shown(shell) instanceof TuangouWorkbenchFragment);
        return shown(shell).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void workbenchShowsFiguresManifestsAndCountsAndOpensTheOrderTabs() throws Exception {
        TGTwoTabMainActivity shell = shell();
        RecyclerView list = workbenchList(shell);
        // The workbench list has three rows: the figures title, the counts block and a manifest
        // row (row 2 opens `ManifestDetailActivity` below).
        await(() -> list.getAdapter().getItemCount() == 3);
        View title = row(list, 0);
        // Waiting for the order total ensures the figures have loaded before the title text is
        // checked.
        await(() -> !((TextView) title.findViewById(R.id.tvOrderTotal)).getText().toString().isEmpty());
        assertTrue(texts(title), texts(title).contains("提成按销售额的10%计算"));
        View counts = row(list, 1);
        await(() -> "2".equals(((TextView) counts.findViewById(R.id.tvNumberLeft)).getText().toString()));
        // `texts` joins a view's texts, each followed by a newline, so a counter block reads
        // "label\ncount\n".
        assertEquals("待分拣\n2\n", texts(counts.findViewById(R.id.rlDaiFenjian)));
        assertEquals("待提货\n1\n", texts(counts.findViewById(R.id.rlDaiTiHuo)));
        // The no-manifest hint is gone because a manifest exists, namely the one behind row 2.
        assertEquals(View.GONE, counts.findViewById(R.id.tvNoManifest).getVisibility());
        // the update check of a store account: on mobile data it asks first, then fetches the package
        await(() -> texts(shell.getWindow().getDecorView()).contains("当前为非WiFi环境，是否用流量下载"));
        // Confirming the dialog lets the update check download version 1.1.0, which
        // `DownloadManager` then reports as downloaded.
        answer(shell, true);
        await(() -> DownloadManager.getInstance().queryState("1.1.0") == DownloadManager.STATE_DOWNLOADED);

        counts.findViewById(R.id.rlDaiFenjian).performClick();
        TGOrderActivity orders = openNext(TGOrderActivity.class);
        // Tapping the to-pick counter opens the order screen with tab 1 selected.
        assertEquals(1, ((TabLayout) orders.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        row(list, 2).performClick();
        openNext(ManifestDetailActivity.class);

        // a store that has not opened group buying: the no-authority view, and search refused
        server.state().table("stores").get(1002).addProperty("openGroupPurchase", 0);
        // `onResume` is called directly on the workbench fragment so it reloads the store with
        // `openGroupPurchase` now 0, without rebuilding the shell.
        shell.getSupportFragmentManager().getFragments().get(0).onResume();
        View page = shown(shell).getView();
        await(() -> page.findViewById(R.id.lLNoAuthority).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.edt_search).performClick();
        assertEquals("暂未开通团购业务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowShopDialCustomerServiceUpdateAndLogout() throws Exception {
        // An active WiFi connection is set before the shell starts, so the non-WiFi download
        // question from the workbench test is not among the dialogs answered here.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TGTwoTabMainActivity shell = shell();
        BottomBar bar = shell.findViewById(R.id.activity_tg_main_bottom_bar);
        tapTab(bar, 1);
        await(() -> shown(shell) instanceof TuangouSettingsFragment);
        View page = shown(shell).getView();
        await(() -> "邻里团购站".equals(((TextView) page.findViewById(R.id.tvShopName)).getText().toString()));
        assertEquals("示范省示范市解放区解放街道解放路 66 号", ((TextView) page.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals("13600000002", ((TextView) page.findViewById(R.id.tvPhoneNumber)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tvVersionCode)).getText().toString().startsWith("V"));

        // The call permission is granted before the customer-service tap. After confirmation the
        // next started intent is `ACTION_DIAL` on the phone string resource.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.llCustomerService).performClick();
        answer(shell, true);
        Intent dial = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + shell.getString(R.string.tg_customer_service_phone), dial.getDataString());

        page.findViewById(R.id.rlUpdate).performClick();
        // The update dialog lives in the framework `FragmentManager` (`getFragmentManager`), not
        // the support one, under the tag "updateDialog".
        await(() -> shell.getFragmentManager().findFragmentByTag("updateDialog") != null);

        page.findViewById(R.id.ivEdit).performClick();
        openNext(TGEditShopInfoActivity.class);

        page.findViewById(R.id.settings_fragment_tv_logout).performClick();
        answer(shell, true);
        // Confirming logout starts `LoginActivity` with the extra "clear" set to "clear", and the
        // stored token is null afterwards.
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("clear", login.getStringExtra("clear"));
        assertEquals(null, LocalCache.getInstance().getLoginInfo().token);
    }

    @Test
    public void ordersInTabsArePickedClosedRemindedAndTakenAtTheServer() throws Exception {
        login("tuan01");
        TGOrderActivity screen = Robolectric.buildActivity(TGOrderActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // The tab label includes a badge once counts load: "待分拣\n2" means two orders wait for
        // picking.
        await(() -> texts(tabs).contains("待分拣\n2"));
        tabs.getTabAt(1).select();
        // Fragments are read by index in the manager's order, and index 1 is the to-pick tab.
        RecyclerView toPick = ((TgOrderFragment) screen.getSupportFragmentManager().getFragments().get(1)).getView().findViewById(R.id.recyclerView);
        // 待分拣: 91002 (milk x3) rows 0-2, 91001 (grapes x2, eggs x1) rows 3-6
        await(() -> toPick.getAdapter().getItemCount() == 7);
        // Row 3 is the header of order 91001, carrying its pickup code.
        assertTrue(texts(row(toPick, 3)).contains("提货码：880011"));
        ((EditText) row(toPick, 4).findViewById(R.id.etCount)).setText("3");
        // Grapes were ordered twice, so entering 3 shows the limit message at once, before any
        // submit.
        assertEquals("数量最大为2", ((TextView) row(toPick, 4).findViewById(R.id.tvTgOrderListOverNum)).getText().toString());
        // Row 6 is 91001's footer. Submitting and confirming with the over-count still present
        // raises the error dialog, which `answer` dismisses.
        row(toPick, 6).findViewById(R.id.btnSubmit).performClick();
        alertButton(screen, R.id.view_alert_dialog_tv_sure);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("订单中有商品的拣货数量超过了订单数量"));
        answer(screen, true);
        ((EditText) row(toPick, 4).findViewById(R.id.etCount)).setText("1");
        Thread.sleep(600);
        row(toPick, 6).findViewById(R.id.btnSubmit).performClick();
        await(() -> "分拣成功".equals(customToast()));
        // After the grapes are corrected to 1 the pick succeeds. The order moves to 13 and both
        // items store `pickNum` 1 (grapes 1, eggs 1).
        assertEquals(13, status(91001));
        JsonArray items = order(91001).getAsJsonArray("items");
        assertEquals(1, items.get(0).getAsJsonObject().get("pickNum").getAsInt());
        assertEquals(1, items.get(1).getAsJsonObject().get("pickNum").getAsInt());

        // With 91001 gone from the list only 91002's three rows remain, and row 2 is its footer.
        // Its shortage button closes the whole order, which moves to 17.
        await(() -> toPick.getAdapter().getItemCount() == 3);
        row(toPick, 2).findViewById(R.id.btnLack).performClick();
        answer(screen, true);
        await(() -> "订单已关闭".equals(customToast()));
        assertEquals(17, status(91002));
        View pickPage = screen.getSupportFragmentManager().getFragments().get(1).getView();
        // Nothing is left to pick, so the page shows its empty view.
        await(() -> pickPage.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        tabs.getTabAt(2).select();
        RecyclerView toTake = ((TgOrderFragment) screen.getSupportFragmentManager().getFragments().get(2)).getView().findViewById(R.id.recyclerView);
        // 待提货: 91001 rows 0-3, 91003 rows 4-7
        await(() -> toTake.getAdapter().getItemCount() == 8);
        // Row 7 is 91003's footer. In this tab its shortage button reads as the reminder, and
        // tapping it adds one row to `tgSms`.
        View footer = row(toTake, 7);
        assertEquals("提醒取货", ((TextView) footer.findViewById(R.id.btnLack)).getText().toString());
        footer.findViewById(R.id.btnLack).performClick();
        await(() -> "提醒成功".equals(customToast()));
        assertEquals(1, server.state().table("tgSms").all().size());
        // Submitting from the footer takes the order up, which the server records as status 20.
        footer.findViewById(R.id.btnSubmit).performClick();
        await(() -> status(91003) == 20);
        // badges: nothing left to pick, one order (91001) waiting for pick-up
        await(() -> texts(tabs).equals("全部\n待分拣\n待提货\n1\n"));
    }

    @Test
    public void searchByPickupCodeFindsTheOrderAndTakesItUp() throws Exception {
        TGTwoTabMainActivity shell = shell();
        workbenchList(shell);
        // The search box is tapped only after authority has loaded, since without it the workbench
        // refuses search with a toast.
        await(() -> ((TuangouWorkbenchFragment) shown(shell)).hasAuthority());
        shown(shell).getView().findViewById(R.id.edt_search).performClick();
        TGOrderSearchActivity search = openNext(TGOrderSearchActivity.class);
        SearchTitleLayout box = search.findViewById(R.id.searchTitleLayout);
        box.getEditText().setText("999999");
        box.getTvSearch().performClick();
        // An unknown pickup code yields the empty view.
        await(() -> search.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        box.getEditText().setText("880013");
        Thread.sleep(600);
        box.getTvSearch().performClick();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // Code 880013 finds order 91003 as four rows: the header at row 0 and the footer with the
        // take-up button at row 3.
        await(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(texts(row(list, 0)).contains("待提货"));
        row(list, 3).findViewById(R.id.btnSubmit).performClick();
        await(() -> status(91003) == 20);
        // After take-up the header row's status text changes from waiting to completed.
        await(() -> texts(row(list, 0)).contains("已完成"));
    }

    @Test
    public void orderDetailEditsPickCountsThenRemindsAndTakesUp() throws Exception {
        login("tuan01");
        TGOrderActivity orders = Robolectric.buildActivity(TGOrderActivity.class).setup().get();
        // Fragment 0 is the all-orders tab.
        RecyclerView all = orders.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        // 全部: 91002 rows 0-2, 91001 rows 3-6 (grapes x2 at 4), ...
        await(() -> all.getAdapter().getItemCount() > 6);
        // Tapping row 4, the grapes line of 91001, opens that order's detail.
        row(all, 4).performClick();
        TGOrderDetailActivity detail = openNext(TGOrderDetailActivity.class);
        TextView right = detail.findViewById(R.id.tv_bottom_right);
        // The right button reads "完成分拣" while the order still waits for picking. In the detail
        // list, row 1 is the grapes.
        await(() -> "完成分拣".equals(right.getText().toString()));
        RecyclerView items = detail.findViewById(R.id.recyclerView);
        View grapes = row(items, 1);
        ((EditText) grapes.findViewById(R.id.etCount)).setText("5");
        // The detail screen shows its own limit text ("实提数量最大为2") when 5 exceeds the 2 ordered.
        assertEquals("实提数量最大为2", ((TextView) grapes.findViewById(R.id.tvOverNum)).getText().toString());
        right.performClick();
        await(() -> texts(detail.getWindow().getDecorView()).contains("商品拣货数量不能大于预定数量"));
        answer(detail, true);
        ((EditText) row(items, 1).findViewById(R.id.etCount)).setText("1");
        Thread.sleep(600);
        right.performClick();
        // With grapes at 1 the order reaches 13, and both items store `pickNum` 1.
        await(() -> status(91001) == 13);
        JsonArray picked = order(91001).getAsJsonArray("items");
        assertEquals(1, picked.get(0).getAsJsonObject().get("pickNum").getAsInt());
        assertEquals(1, picked.get(1).getAsJsonObject().get("pickNum").getAsInt());

        TextView left = detail.findViewById(R.id.tv_bottom_left);
        // Once picked, the bottom buttons switch to remind (left) and take-up (right).
        await(() -> "提醒取货".equals(left.getText().toString()) && "完成提货".equals(right.getText().toString()));
        left.performClick();
        // The reminder writes one SMS row carrying the order member's name.
        await(() -> server.state().table("tgSms").all().size() == 1);
        assertEquals("周女士", server.state().table("tgSms").all().get(0).get("memberName").getAsString());
        Thread.sleep(600);
        right.performClick();
        await(() -> status(91001) == 20);
        // After take-up (status 20) the right container is no longer visible and the left button
        // is not shown.
        await(() -> detail.findViewById(R.id.ll_bottom_right).getVisibility() != View.VISIBLE);
        assertFalse(left.isShown());
    }

    @Test
    public void manifestsListAllAndPendingInPages() throws Exception {
        // 21 more received manifests: 全部 holds 23, in pages of 20
        for (int i = 0; i < 21; i++) {
            // Each inserted manifest has one egg SKU and status 3 for store 1002, with ids running
            // from 96000 to 96020.
            JsonObject sku = new JsonObject();
            sku.addProperty("skuActivityId", 4002);
            sku.addProperty("skuName", "土鸡蛋 10枚");
            sku.addProperty("skuNum", 1);
            sku.addProperty("skuNumStore", 1);
            JsonArray skus = new JsonArray();
            skus.add(sku);
            JsonObject m = new JsonObject();
            m.addProperty("storeOrderId", 96000 + i);
            m.addProperty("storeId", 1002);
            m.addProperty("minutesAgo", 3000 + i);
            m.addProperty("status", 3);
            m.add("skus", skus);
            server.state().table("tgManifests").insert(m);
        }
        TGTwoTabMainActivity shell = shell();
        RecyclerView list = workbenchList(shell);
        row(list, 1).findViewById(R.id.lLAllManifest).performClick();
        TGMenifestActivity manifests = openNext(TGMenifestActivity.class);
        TgManifestFragment all = (TgManifestFragment) manifests.getSupportFragmentManager().getFragments().get(0);
        // The first page holds 20 rows. Pulling up loads the rest: 2 existing plus 21 inserted
        // makes 23, that is 20 + 3.
        await(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 20);
        pull(all.getView().findViewById(R.id.tgMenifetRv), false);
        await(() -> all.getAdapter().getItemCount() == 23);

        ((TabLayout) manifests.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TgManifestFragment pending = (TgManifestFragment) manifests.getSupportFragmentManager().getFragments().get(1);
        // The pending tab lists a single manifest, and its detail receives id 95001 under the key
        // from `ManifestDetailActivity.Companion`.
        await(() -> pending.getAdapter() != null && pending.getAdapter().getItemCount() == 1);
        RecyclerView pendingList = pending.getView().findViewById(R.id.tgMenifetRv);
        row(pendingList, 0).performClick();
        assertEquals(95001, openNext(ManifestDetailActivity.class).getIntent().getExtras().getLong(ManifestDetailActivity.Companion.getKey()));
    }

    @Test
    public void receivingAManifestStoresTheCountsAndEndsOnTheCompletionPage() throws Exception {
        login("tuan01");
        // The controller is kept so that the shell can be handed a new intent later with
        // `newIntent`.
        ActivityController<TGTwoTabMainActivity> shellScreen = Robolectric.buildActivity(TGTwoTabMainActivity.class).setup();
        TGTwoTabMainActivity shell = shellScreen.get();
        RecyclerView list = workbenchList(shell);
        await(() -> list.getAdapter().getItemCount() == 3);
        row(list, 2).performClick();
        ManifestDetailActivity detail = openNext(ManifestDetailActivity.class);
        TextView summary = detail.findViewById(R.id.tvShiShou);
        // The received summary counts 3 kinds and 7 items: grapes 3, eggs 1 and milk 3.
        await(() -> "实收：合计3种商品，共7件".equals(summary.getText().toString()));
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        // header, grapes 3, eggs 1, milk 3, footer
        assertTrue(texts(row(rows, 4)).contains("预定：合计3种商品，共7件"));
        row(rows, 1).findViewById(R.id.edit).performClick();
        android.app.Fragment[] dialog = new android.app.Fragment[1];
        await(() -> (dialog[0] = detail.getFragmentManager().findFragmentByTag("TGOrderEditDialog")) != null && dialog[0].getView() != null);
        View editor = dialog[0].getView();
        // One tap on minus takes the grapes from 3 to 2, and OK writes 2 back into row 1.
        click(editor.findViewById(R.id.view_cart_edit_dlg_tv_sub));
        click(editor.findViewById(R.id.view_cart_edit_dlg_tv_ok));
        assertEquals("2", ((TextView) row(rows, 1).findViewById(R.id.edit_number)).getText().toString());

        // Committing opens the completion page. The server manifest keeps status 3 and stores
        // `skuNumStore` as 2, 1 and 3 in row order.
        detail.findViewById(R.id.btnCommit).performClick();
        TGMenifestCompleteActivity done = openNext(TGMenifestCompleteActivity.class);
        JsonObject manifest = server.state().table("tgManifests").get(95001);
        assertEquals(3, manifest.get("status").getAsInt());
        JsonArray skus = manifest.getAsJsonArray("skus");
        assertEquals(2, skus.get(0).getAsJsonObject().get("skuNumStore").getAsInt());
        assertEquals(1, skus.get(1).getAsJsonObject().get("skuNumStore").getAsInt());
        assertEquals(3, skus.get(2).getAsJsonObject().get("skuNumStore").getAsInt());

        // Back on the completion page does not finish it. Leaving goes through the "查看订单" button
        // instead.
        done.onBackPressed();
        assertFalse(done.isFinishing());
        assertEquals("查看订单", ((TextView) done.findViewById(R.id.tvLeft)).getText().toString());
        done.findViewById(R.id.tvLeft).performClick();
        // the open shell (single task) comes forward with the extras, which open the order list
        Intent back = nextStarted();
        // The target's `singleTask` launch mode is read from the package manager. Delivering the
        // intent to the existing shell through `newIntent` then opens the order list.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, shell.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        shellScreen.newIntent(back);
        openNext(TGOrderActivity.class);
    }

    @Test
    public void editShopInfoPicksAddressStreetAndPhotoAndSaves() throws Exception {
        // Storage permission is granted before the photo step below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TGTwoTabMainActivity shell = shell();
        tapTab(shell.findViewById(R.id.activity_tg_main_bottom_bar), 1);
        await(() -> shown(shell) instanceof TuangouSettingsFragment);
        shown(shell).getView().findViewById(R.id.ivEdit).performClick();
        TGEditShopInfoActivity edit = openNext(TGEditShopInfoActivity.class);
        EditText name = edit.findViewById(R.id.tv_shop_info);
        await(() -> "邻里团购站".equals(name.getText().toString()));
        // The area is shown as province, city and district separated by spaces.
        assertEquals("示范省 示范市 解放区", ((TextView) edit.findViewById(R.id.tv_area)).getText().toString());

        edit.findViewById(R.id.ll_address).performClick();
        // The address database may still be importing. In that case the first tap only toasts, so
        // the test waits for readiness and taps again.
        if (!AddressImporter.isDatabaseReady()) {
            assertEquals("数据正在加载，请稍候", ShadowToast.getTextOfLatestToast());
            await(AddressImporter::isDatabaseReady);
            Thread.sleep(600);
            edit.findViewById(R.id.ll_address).performClick();
        }
        Fragment[] picker = new Fragment[1];
        // The address picker sits in the support `FragmentManager` under "dialog", while the
        // street and photo dialogs below use the framework one.
        await(() -> (picker[0] = edit.getSupportFragmentManager().findFragmentByTag("dialog")) != null && picker[0].getView() != null);
        ChineseAddressPicker wheels = picker[0].getView().findViewById(R.id.main_picker);
        await(() -> wheels.getProviceName() != null);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(2); // 上海市 北京市 [广东省] ...
        ((WheelView) wheels.getChildAt(2)).setCurrentItem(1); // 南山区 [福田区]
        picker[0].getView().findViewById(R.id.btnConfirm).performClick();
        // Confirming fills the area and a default street for the chosen district.
        assertEquals("广东省 深圳市 福田区", ((TextView) edit.findViewById(R.id.tv_area)).getText().toString());
        TextView street = edit.findViewById(R.id.tv_street);
        assertEquals("华富街道", street.getText().toString());

        edit.findViewById(R.id.ll_street).performClick();
        android.app.Fragment[] streets = new android.app.Fragment[1];
        await(() -> (streets[0] = edit.getFragmentManager().findFragmentByTag("street")) != null && streets[0].getView() != null);
        // Moving the street wheel up one entry and confirming selects "莲花街道".
        click(streets[0].getView().findViewById(R.id.btnStreetUp));
        click(streets[0].getView().findViewById(R.id.btnConfirm));
        assertEquals("莲花街道", street.getText().toString());
        name.setText("邻里团购站福田店");

        edit.findViewById(R.id.tv_upload_photo).performClick();
        android.app.Fragment[] choose = new android.app.Fragment[1];
        await(() -> (choose[0] = edit.getFragmentManager().findFragmentByTag("selectPhoto")) != null && choose[0].getView() != null);
        // The second option in the chooser starts an `ACTION_PICK` for a result.
        click(row(choose[0].getView().findViewById(R.id.view_list_choose_rv_content), 1)
                .findViewById(R.id.view_choose_dialog_item_tv_name));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 60×40 PNG is written to the cache directory, so the returned file URI points to a
        // readable image.
        File photo = new File(edit.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        edit.findViewById(R.id.tv_save).performClick();
        await(() -> "保存成功".equals(customToast()));
        // Saving bumps the store's version to "2" and stores the new name, address parts and an
        // uploaded image path.
        JsonObject store = server.state().table("tgStores").find("storeId", 5002);
        assertEquals("2", store.get("version").getAsString());
        assertEquals("邻里团购站福田店", store.get("storeName").getAsString());
        assertEquals("广东省深圳市福田区莲花街道", store.get("province").getAsString() + store.get("city").getAsString()
                + store.get("district").getAsString() + store.get("street").getAsString());
        assertTrue(store.get("imageUrl").getAsString().contains("/files/upload/tg_"));
    }

    @Test
    public void pickCountsMustBeFilledAndNotAllZeroAndAStaleShopVersionIsRefused() throws Exception {
        login("tuan01");
        TGOrderActivity orders = Robolectric.buildActivity(TGOrderActivity.class).setup().get();
        RecyclerView all = orders.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        await(() -> all.getAdapter().getItemCount() > 2);
        row(all, 1).performClick(); // 91002, milk x3
        TGOrderDetailActivity detail = openNext(TGOrderDetailActivity.class);
        TextView right = detail.findViewById(R.id.tv_bottom_right);
        await(() -> "完成分拣".equals(right.getText().toString()));
        RecyclerView items = detail.findViewById(R.id.recyclerView);
        ((EditText) row(items, 1).findViewById(R.id.etCount)).setText("");
        right.performClick();
        await(() -> texts(detail.getWindow().getDecorView()).contains("订单中有商品的拣货数量未填写"));
        answer(detail, true);
        ((EditText) row(items, 1).findViewById(R.id.etCount)).setText("0");
        Thread.sleep(600);
        right.performClick();
        await(() -> texts(detail.getWindow().getDecorView()).contains("所有商品的拣货数量为0，不能完成拣货。请点击整单缺货"));
        assertEquals(19, status(91002));

        TGEditShopInfoActivity edit = Robolectric.buildActivity(TGEditShopInfoActivity.class).setup().get();
        EditText phone = edit.findViewById(R.id.tv_phone);
        await(() -> "13600000002".equals(phone.getText().toString()));
        // A seven-digit phone number is refused on the screen with a toast.
        phone.setText("1360000");
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals("联系电话输入不合法", ShadowToast.getTextOfLatestToast());
        // meanwhile the shop was saved elsewhere: this screen's version is stale
        JsonObject store = server.state().table("tgStores").find("storeId", 5002);
        // The server's version no longer matches the one the screen loaded, so the save is refused
        // and the phone number stays unchanged.
        store.addProperty("version", "7");
        phone.setText("13600000009");
        Thread.sleep(600);
        edit.findViewById(R.id.tv_save).performClick();
        await(() -> "门店信息已被修改，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13600000002", store.get("phone").getAsString());
    }

    /** A 411 dp phone (1233 px, two tabs of 616): a tap at the bar's right edge opens the second tab. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void tapAtTheRightEdgeOfTheBarOpensTheLastTab() throws Exception {
        TGTwoTabMainActivity shell = shell();
        BottomBar bar = shell.findViewById(R.id.activity_tg_main_bottom_bar);
        await(() -> bar.getWidth() > 0);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // x is the last pixel column inside the bar.
        float x = bar.getWidth() - 1;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        await(() -> shown(shell) instanceof TuangouSettingsFragment);
    }

    @Test
    public void shellAfterGroupBuyingLoginSwitchesTabsAndGoesHomeOnDoubleBack() throws Exception {
        // A real login through `LoginActivity` with the group-buying account leads straight to the
        // two-tab shell.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) loginScreen.findViewById(R.id.activity_login_phone_edit)).setText("tuan01");
        ((EditText) loginScreen.findViewById(R.id.activity_login_password_edit)).setText("123456");
        click(loginScreen.findViewById(R.id.activity_login_btnLogin));
        TGTwoTabMainActivity shell = openNext(TGTwoTabMainActivity.class);
        await(() -> shown(shell) instanceof TuangouWorkbenchFragment);

        BottomBar bar = shell.findViewById(R.id.activity_tg_main_bottom_bar);
        tapTab(bar, 1);
        await(() -> shown(shell) instanceof TuangouSettingsFragment);
        tapTab(bar, 0);
        await(() -> shown(shell) instanceof TuangouWorkbenchFragment);

        shell.onBackPressed();
        // The first back press only shows the reminder toast, and the second starts a
        // `CATEGORY_HOME` intent.
        assertEquals("再按一次返回键回到桌面", ShadowToast.getTextOfLatestToast());
        shell.onBackPressed();
        Intent home = nextStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
