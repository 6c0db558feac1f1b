/*
 * Exercises the settings tab of the main screen and the screens it opens, checking results in the
 * server state, LocalCache, the push manager and the notification manager. settingsTab() is the
 * shared entry: it reuses WorkbenchTest.main(), switches the bottom bar to tab 2, and waits until
 * the store name is on screen. Several tests change server rows (stores, suppliers, settings)
 * before acting, so the screens' next request sees the new data. Clicks here go straight through
 * performClick, and saves that follow a recent click sleep a second first.
 */
package com.ixvoro.fstorenew.view.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.view.LoginActivity;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.widget.BottomBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Settings (tab 2): store info, update, logout, suppliers, voice. */
public class SettingsTest extends AppTest {

    /**
     * Tab index 2 is settings; waiting for the store name shows that the store info request has
     * returned.
     */
    static MainActivity settingsTab() throws Exception {
        MainActivity main = WorkbenchTest.main();
        tap(main.findViewById(R.id.activity_main_bottom_bar), 2);
        await(() -> texts(main.getWindow().getDecorView()).contains("示范便利店"));
        return main;
    }

    /** Job 5: account, store code, name, address and version; asked again on each tab click. */
    @Test
    public void storeAndAccountInfoOnEachTabClick() throws Exception {
        MainActivity main = settingsTab();
        String screen = texts(main.getWindow().getDecorView());
        assertTrue(screen, screen.contains("BS1001") && screen.contains("示范市中山路 18 号")
                && screen.contains("store01") && screen.contains("V1.0"));
        // Renames store 1001 on the server, then leaves and re-enters the tab; the new name
        // appearing shows the info is fetched again on each tab click.
        server.state().table("stores").get(1001).addProperty("shopName", "示范便利店二店");
        BottomBar bar = main.findViewById(R.id.activity_main_bottom_bar);
        tap(bar, 0);
        tap(bar, 2);
        await(() -> texts(main.getWindow().getDecorView()).contains("示范便利店二店"));
    }

    /** Job 6: a new version downloads with progress, the install dialog installs it; forced update; already newest. */
    @Test
    public void updateDownloadsInstallsForcesAndSaysNewest() throws Exception {
        MainActivity main = settingsTab();
        JsonObject apk = WorkbenchTest.apk;
        // Adds the apk record from WorkbenchTest to the server settings, so the update check finds
        // a version to offer.
        server.state().settings().add("apk", apk);
        TextView progress = main.findViewById(R.id.settings_fragment_tv_progress);
        List<String> shown = new ArrayList<>();
        // Records every value the progress text takes, because the text is cleared once the
        // download ends; reading only the final text would miss the "100%".
        progress.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        main.findViewById(R.id.settings_fragment_ll_update_parent).performClick();
        // The non-WiFi prompt appears first, and answering yes starts the download.
        await(() -> texts(main.getWindow().getDecorView()).contains("当前为非WiFi环境，是否用流量下载"));
        answer(main, true);
        await(() -> main.getFragmentManager().findFragmentByTag("updateDialog") != null);
        assertTrue(shown.toString(), shown.contains("100%"));
        // After the download the progress text is empty, and the update dialog shows the new
        // version and a visible close control.
        assertEquals("", progress.getText().toString());
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("updateDialog");
        assertTrue(texts(dialog.getView()).contains("1.1.0"));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.view_update_close_layout).getVisibility());
        dialog.getView().findViewById(R.id.view_update_tv_update).performClick();
        // The install request is an ACTION_VIEW intent with the APK MIME type and a content URI
        // under the app's FileProvider authority.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.ixvoro.fstorenew.fileprovider/"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.view_update_close_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // forced: the downloaded package is offered at once, and the dialog cannot be closed
        apk.addProperty("isForce", 1);
        main.findViewById(R.id.settings_fragment_ll_update_parent).performClick();
        await(() -> main.getFragmentManager().findFragmentByTag("updateDialog") != null);
        DialogFragment forced = (DialogFragment) main.getFragmentManager().findFragmentByTag("updateDialog");
        assertEquals(View.GONE, forced.getView().findViewById(R.id.view_update_close_layout).getVisibility());
        assertFalse(forced.isCancelable());
        // The path is saved before the next check, because that check deletes both the package and
        // its download record.
        String path = LocalCache.getInstance().getDownloadModels().get(0).filePath;

        // the server's version is not newer: already newest, and the downloaded package is cleared
        apk.addProperty("verNum", 1);
        // The forced dialog cannot be cancelled by the user, so the test dismisses it directly
        // before checking again.
        forced.dismissAllowingStateLoss();
        main.findViewById(R.id.settings_fragment_ll_update_parent).performClick();
        await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Both the download record list and the file on disk have to be gone.
        assertTrue(com.ixvoro.fstorenew.util.CommonTools.isListEmpty(LocalCache.getInstance().getDownloadModels()));
        assertFalse(new File(path).exists());
    }

    /** Job 7: logout ends the server session, unbinds the push alias, clears notifications, goes to the login. */
    @Test
    public void logoutEndsSessionAndReturnsToLogin() throws Exception {
        MainActivity main = settingsTab();
        LoginInfoModel info = LocalCache.getInstance().getLoginInfo();
        // The alias that logout is expected to unbind is built from the logged-in store's id.
        String alias = "getui_onlineOrder_storeId_" + info.id;
        PushManager.getInstance().bindAlias(main, alias);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification so the test can check that logout leaves none behind.
        nm.notify(7, new Notification());
        main.findViewById(R.id.settings_fragment_tv_logout).performClick();
        assertTrue(texts(main.getWindow().getDecorView()).contains("是否确认退出登录？"));
        answer(main, true);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("clear", next.getStringExtra("clear"));
        // The server must no longer hold a session for this token, the alias must be unbound, and
        // no notification may remain.
        assertNull(server.state().session(info.token));
        assertFalse(PushManager.getInstance().getBoundAliases(main).contains(alias));
        assertEquals(0, shadowOf(nm).size());
        assertTrue(main.isFinishing());
    }

    /** Job 8: suppliers list, delete by long press, create (an empty name refused), view and edit. */
    @Test
    public void suppliersListDeleteCreateEdit() throws Exception {
        MainActivity main = settingsTab();
        main.findViewById(R.id.settings_fragment_ll_supplier_management).performClick();
        SupplierManagementActivity list = openNext(SupplierManagementActivity.class);
        RecyclerView rv = list.findViewById(R.id.activity_supplier_management_rv_shelves);
        // Two suppliers are seeded; row 0 is the one with id 9001, removed by a long press and
        // confirmation.
        await(() -> rv.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(rv, 0)).contains("示范饮品批发"));
        row(rv, 0).findViewById(R.id.ll_base).performLongClick();
        assertTrue(texts(list.getWindow().getDecorView()).contains("删除该供应商？"));
        answer(list, true);
        await(() -> rv.getAdapter().getItemCount() == 1);
        assertNull(server.state().table("suppliers").get(9001));

        list.findViewById(R.id.activity_supplier_management_ll_add).performClick();
        SupplierNewActivity create = openNext(SupplierNewActivity.class);
        ((EditText) create.findViewById(R.id.activity_supplier_new_edt_link_name)).setText("孙经理");
        create.findViewById(R.id.activity_supplier_new_tv_right).performClick();
        // An empty supplier name is refused, and the table still holds only the one remaining
        // supplier.
        assertEquals("供应商名称为必填项", toast());
        assertEquals(1, server.state().table("suppliers").size());
        ((EditText) create.findViewById(R.id.activity_supplier_new_edt_supplier_name)).setText("示范冷链");
        ((EditText) create.findViewById(R.id.activity_supplier_new_edt_mobile)).setText("13900000003");
        Thread.sleep(1000); // the save button takes one tap a second
        create.findViewById(R.id.activity_supplier_new_tv_right).performClick();
        await(() -> rv.getAdapter().getItemCount() == 2);
        assertTrue(create.isFinishing());
        // The contact name typed into the form is stored in the contactor field.
        JsonObject added = server.state().table("suppliers").find("supplierName", "示范冷链");
        assertEquals("孙经理", added.get("contactor").getAsString());

        row(rv, 1).findViewById(R.id.ll_base).performClick();
        SupplierNewActivity detail = openNext(SupplierNewActivity.class);
        EditText mobile = detail.findViewById(R.id.activity_supplier_new_edt_mobile);
        await(() -> "13900000003".equals(mobile.getText().toString()));
        // The detail opens read-only; the first click on the right button switches to edit mode
        // with the save label, and a second click saves.
        assertFalse(mobile.isEnabled());
        TextView right = detail.findViewById(R.id.activity_supplier_new_tv_right);
        right.performClick();
        assertEquals("保存", right.getText().toString());
        mobile.setText("13900000009");
        Thread.sleep(1000);
        right.performClick();
        await(() -> "13900000009".equals(added.get("contactPhone").getAsString()));
        // The version is 2 after the save, so the update raised it; the form then returns to
        // read-only with the edit label.
        assertEquals(2, added.get("version").getAsInt());
        await(() -> "编辑".equals(right.getText().toString()) && !mobile.isEnabled());
    }

    /** Supplier edit rules: a supplier with attribute 0 keeps its name; a stale version is refused with the server's word. */
    @Test
    public void supplierEditKeepsLockedNameAndRefusesStaleVersion() throws Exception {
        JsonObject supplier = server.state().table("suppliers").get(9002);
        // Set before the list opens, so the detail loads this supplier with attribute 0.
        supplier.addProperty("attribute", 0);
        MainActivity main = settingsTab();
        main.findViewById(R.id.settings_fragment_ll_supplier_management).performClick();
        SupplierManagementActivity list = openNext(SupplierManagementActivity.class);
        RecyclerView rv = list.findViewById(R.id.activity_supplier_management_rv_shelves);
        row(rv, 1).findViewById(R.id.ll_base).performClick();
        SupplierNewActivity detail = openNext(SupplierNewActivity.class);
        EditText name = detail.findViewById(R.id.activity_supplier_new_edt_supplier_name);
        await(() -> "示范粮油商行".equals(name.getText().toString()));
        detail.findViewById(R.id.activity_supplier_new_tv_right).performClick();
        // In edit mode the name field stays disabled while the mobile field becomes editable.
        assertFalse(name.isEnabled());
        assertTrue(detail.findViewById(R.id.activity_supplier_new_edt_mobile).isEnabled());

        // Setting the server version to 5 makes the loaded version stale; the toast carries the
        // server's message, the phone keeps its seeded value, and the form stays in edit mode.
        supplier.addProperty("version", 5);
        ((EditText) detail.findViewById(R.id.activity_supplier_new_edt_mobile)).setText("13900000008");
        Thread.sleep(1000);
        detail.findViewById(R.id.activity_supplier_new_tv_right).performClick();
        await(() -> "供应商信息已被修改，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13900000002", supplier.get("contactPhone").getAsString());
        assertEquals("保存", ((TextView) detail.findViewById(R.id.activity_supplier_new_tv_right)).getText().toString());
    }

    /** Job 9: the two voice switches persist in LocalCache, where the till's sound player reads them. */
    @Test
    public void voiceSwitchesPersistAndSoundsFollow() throws Exception {
        MainActivity main = settingsTab();
        main.findViewById(R.id.llVoice).performClick();
        VoiceManagementActivity voice = openNext(VoiceManagementActivity.class);
        Switch scan = voice.findViewById(R.id.switchScan);
        assertTrue(scan.isChecked() && ((Switch) voice.findViewById(R.id.switchCash)).isChecked());
        scan.setChecked(false);
        // Unchecking writes 0 to LocalCache at once, with no save step; a freshly built screen
        // then reads the switch state back from the cache.
        assertEquals(0, LocalCache.getInstance().getScanVoice());
        VoiceManagementActivity again = Robolectric.buildActivity(VoiceManagementActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switchScan)).isChecked());

        // what the till's ScanSoundPlayer reads before it plays the scan / cash sounds
        assertEquals(0, LocalCache.getInstance().getScanVoice());
        // The cash switch is separate from the scan switch: it stays at 1 until it is turned off
        // itself.
        assertEquals(1, LocalCache.getInstance().getCashVoice());
        ((Switch) again.findViewById(R.id.switchCash)).setChecked(false);
        assertEquals(0, LocalCache.getInstance().getCashVoice());
    }
}
