/*
 * Drives the app's start-up paths against the replacement server: process init and its log upload,
 * the splash and its address import, login with captcha and permissions, routing by store type,
 * the bottom bars, and logout on an expired token under both HTTP stacks. Each test logs in either
 * through AppTest's helpers or through the screen's own fields. It then idles or awaits the main
 * looper until the server's answers have run, and checks the screens started, the toasts, the
 * cache and the server's tables.
 */
package com.ixvoro.fstorenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.bean.response.CartSkuBean;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.db.AddressDBHelper;
import com.ixvoro.fstorenew.getui.DemoIntentService;
import com.ixvoro.fstorenew.tuangou.TGTwoTabMainActivity;
import com.ixvoro.fstorenew.tuangou.TuangouSettingsFragment;
import com.ixvoro.fstorenew.tuangou.TuangouWorkbenchFragment;
import com.ixvoro.fstorenew.view.LoginActivity;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.view.WelcomeActivity;
import com.ixvoro.fstorenew.view.cashier.CashierCart;
import com.ixvoro.fstorenew.view.cashier.CashierFragment2;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.my.SettingsFragment;
import com.ixvoro.fstorenew.view.my.WorkbenchFragment;
import com.ixvoro.fstorenew.view.order.OnlineOrderActivity;
import com.ixvoro.fstorenew.view.recommend.HotSaleActivity;
import com.ixvoro.fstorenew.widget.BottomBar;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

/** The program's start: process init, splash, login with captcha, routing, main screens, token expiry. */
public class StartTest extends AppTest {

    @Test
    public void processInitLogsTheForegroundEventAtTheLogService() throws Exception {
        // The later checks rely on the init of the application that Robolectric created from the
        // manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertEquals(1, new Mat(1, 1, CvType.CV_8UC1).rows()); // the scanner's init loaded OpenCV
        assertTrue(UMConfigure.getInitStatus()); // Umeng read its key from the manifest
        // Opening the splash logs the app-entry line. No one is logged in yet, so it goes up with
        // the user name "unknow".
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        JsonObject row = uploadedLog("进入闪店App");
        assertEquals("shandian", row.get("appName").getAsString());
        assertEquals("unknow", row.get("userName").getAsString());
    }

    @Test
    public void splashImportsAddressesOpensLoginAndBackTwiceExits() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The stored app version reaches 1 before the address database is read, and by then that
        // database holds the imported cities.
        await(() -> LocalCache.getInstance().getAppVersion() == 1);
        assertTrue(AddressDBHelper.getInstance().getCitiesByProvinceName("广东省").contains("深圳市"));
        // Nothing is started until the splash's delay has passed. 1500 ms of looper time lets it
        // open login.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        openNext(LoginActivity.class);

        // A fresh splash checks the back key: the first press only shows a toast, and the second
        // exits the process.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        again.onBackPressed();
        assertEquals("再点击一次退出应用", ShadowToast.getTextOfLatestToast());
        // A manager whose checkExit throws turns System.exit into a SecurityException, so the JVM
        // running the tests survives. The previous manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Every other check is allowed, so installing and later restoring the manager goes
            // through.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            again.onBackPressed();
            // This is reached only if the second press did not call System.exit.
            throw new AssertionError("the second back press did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Before exiting, the splash finished itself and emptied the activity stack.
        assertTrue(again.isFinishing());
        assertTrue(ActivityManager.getInstance().getActivities().isEmpty());
    }

    @Test
    public void loginRefusesEmptyFieldsThenNeedsTheCaptchaAfterAWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.activity_login_phone_edit);
        EditText password = login.findViewById(R.id.activity_login_password_edit);
        View button = login.findViewById(R.id.activity_login_btnLogin);
        name.setText("store01");
        // With the password empty, the click sends nothing: after a second of looper time the
        // server has recorded no login attempt.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.state().table("loginAttempts").all().isEmpty());

        // The server refuses the wrong password, and the screen shows the captcha row and the
        // error toast.
        password.setText("654321");
        button.performClick();
        View captchaRow = login.findViewById(R.id.activity_login_ll_captcha_parent);
        await(() -> captchaRow.getVisibility() == View.VISIBLE);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // With the right password and the captcha answer the server last issued, the login goes
        // through to MainActivity and caches the user.
        password.setText("123456");
        ((EditText) login.findViewById(R.id.activity_login_et_captcha)).setText(server.state().lastCaptchaAnswer());
        button.performClick();
        openNext(MainActivity.class);
        assertEquals("store01", LocalCache.getInstance().getLoginInfo().userName);
    }

    @Test
    public void storeTypeRoutesToItsMainScreenOrBackToLogin() throws Exception {
        // With a login cached, the splash routes by store type once its 1500 ms delay has run:
        // store01 goes to MainActivity and tuan01 to TGTwoTabMainActivity.
        login("store01");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        login("tuan01");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(TGTwoTabMainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The store's type is changed on the server to WHOLESALE and store01 logs in again. The
        // splash then shows the no-permission toast, drops the cached login and starts
        // LoginActivity.
        JsonObject store = server.state().storeOf(server.state().table("accounts").find("userName", "store01"));
        store.addProperty("storeType", "WHOLESALE");
        login("store01");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("该账号无登录闪店的权限，请联系销售人员", ShadowToast.getTextOfLatestToast());
        assertNull(LocalCache.getInstance().getLoginInfo());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mainScreensOpenWithTheirTabsAndTheCheckoutButtonFollowsTheCart() throws Exception {
        login("store01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomBar bar = main.findViewById(R.id.activity_main_bottom_bar);
        // The main bar opens on the workbench. Index 1 is the till and index 2 is settings,
        // because tap splits MainActivity's bar into three tabs.
        assertTrue(bar.getCurrentFragment() instanceof WorkbenchFragment);
        tap(bar, 1);
        assertTrue(bar.getCurrentFragment() instanceof CashierFragment2);
        View checkout = main.findViewById(R.id.imCash);
        // The checkout button follows the shared CashierCart: it is hidden while the cart is
        // empty, shown once a SKU is added, and hidden again after clearCart.
        assertEquals(View.GONE, checkout.getVisibility());
        CartSkuBean sku = new CartSkuBean();
        sku.saleSkuId = 1;
        sku.count = 1;
        sku.salesPrice = "3.50";
        sku.originalPrice = "3.50";
        CashierCart.getInstance().addSku(sku);
        assertEquals(View.VISIBLE, checkout.getVisibility());
        CashierCart.getInstance().clearCart();
        assertEquals(View.GONE, checkout.getVisibility());
        tap(bar, 2);
        assertTrue(bar.getCurrentFragment() instanceof SettingsFragment);
        // The settings tab loads the store's name from the server, so the test waits for the name
        // to appear on screen.
        await(() -> texts(main.getWindow().getDecorView()).contains("示范便利店"));
        main.recreate(); // the till, destroyed with it, clears the cart: its broadcast must not reach the screen going away

        // tuan01's screen has a two-tab bar, with the workbench first and settings second.
        login("tuan01");
        TGTwoTabMainActivity tuangou = Robolectric.buildActivity(TGTwoTabMainActivity.class).setup().get();
        BottomBar tgBar = tuangou.findViewById(R.id.activity_tg_main_bottom_bar);
        assertTrue(tgBar.getCurrentFragment() instanceof TuangouWorkbenchFragment);
        tap(tgBar, 1);
        assertTrue(tgBar.getCurrentFragment() instanceof TuangouSettingsFragment);
    }

    @Test
    public void expiredTokenOnTheSettingsTabLogsOutAndUnbindsThePushAlias() throws Exception {
        login("store01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every service the main screen started is taken from the queue. The push intent service
        // is run by hand so that it binds the store's alias.
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (DemoIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(DemoIntentService.class, started).create().startCommand(0, 1);
            }
        }
        // The alias is a fixed prefix followed by the logged-in store's id.
        String alias = "getui_onlineOrder_storeId_" + LocalCache.getInstance().getLoginInfo().id;
        assertTrue(PushManager.getInstance().getBoundAliases(main).contains(alias));

        // Once the server refuses every token, the settings tab's call comes back expired. The app
        // then starts login, drops the cached token, unbinds the alias and shows the toast.
        server.expireAllTokens();
        tap(main.findViewById(R.id.activity_main_bottom_bar), 2);
        Fragment settings = ((BottomBar) main.findViewById(R.id.activity_main_bottom_bar)).getCurrentFragment();
        assertTrue(settings instanceof SettingsFragment);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // single task: a second start (another call's expiry) reaches the open login screen
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(login.getComponent(), 0).launchMode);
        // The login info stays cached but has no token.
        assertNull(LocalCache.getInstance().getLoginInfo().token);
        assertFalse(PushManager.getInstance().getBoundAliases(main).contains(alias));
        assertEquals("TOKEN 失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenOnARetrofitScreenLogsOutAndTheLogoutReachesTheLogService() throws Exception {
        login("store01");
        server.expireAllTokens();
        // The screen's first call goes out through Retrofit with the expired token, which sends
        // the app back to login.
        Robolectric.buildActivity(HotSaleActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(LocalCache.getInstance().getLoginInfo().token);
        // The logout entry reaches the log service under the account that was logged in.
        assertEquals("store01", uploadedLog("登出闪店").get("userName").getAsString());
    }

    @Test
    public void loginAsksForMissingPermissionsAndPointsToTheSettingsWhenOneIsDenied() throws Exception {
        // The code asks the package manager, which (in Robolectric) grants this package whatever it requests:
        // this install lacks the phone-state permission.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.requestedPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        installed.requestedPermissionsFlags = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_phone_edit)).setText("store01");
        ((EditText) login.findViewById(R.id.activity_login_password_edit)).setText("123456");
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        // Instead of logging in, the click asks for three permissions under request code 0.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(3, asked.requestedPermissions.length);
        int granted = PackageManager.PERMISSION_GRANTED;
        // Denying the second permission shows an alert with the request-permission message.
        login.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{granted, PackageManager.PERMISSION_DENIED, granted});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.res_request_permission), shadowOf(dialog).getMessage().toString());
        // Earlier starts are cleared, so nextStarted sees only the intent of the positive button,
        // which opens the app's details page in the system settings.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Once all three permissions are granted, the login goes on and opens the main screen.
        login.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{granted, granted, granted});
        openNext(MainActivity.class);
    }

    @Test
    public void leavingTheNameFieldShowsTheCaptchaOnlyWhenTheServerAsksForOne() throws Exception {
        // A wrong password for store01 beforehand makes the server want a captcha for that
        // account, but not for tuan01.
        Answer<Object> wrong = new Answer<>();
        HttpRequestManager.getInstance().postRequest(ApiUrls.loginUrl, loginRequest("store01", "000000"), Object.class, wrong);
        await(() -> wrong.done);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.activity_login_phone_edit);
        View captchaRow = login.findViewById(R.id.activity_login_ll_captcha_parent);
        name.setText("tuan01");
        // Moving focus from the name field to the password field is what sends the captcha check
        // for the typed name.
        name.requestFocus();
        login.findViewById(R.id.activity_login_password_edit).requestFocus();
        settle();
        // For tuan01 the row stays hidden and no toast is shown.
        assertEquals(View.GONE, captchaRow.getVisibility());
        assertNull(toast());
        name.setText("store01");
        name.requestFocus();
        login.findViewById(R.id.activity_login_password_edit).requestFocus();
        await(() -> captchaRow.getVisibility() == View.VISIBLE);
        // For store01 the row shows and holds the captcha as a bitmap.
        ImageView image = login.findViewById(R.id.activity_login_iv_check_captcha);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void mainScreenOpensTheOnlineOrdersOnRequestAndBackTwiceGoesHome() throws Exception {
        login("store01");
        // The is_switch_tab extra makes the main screen start OnlineOrderActivity at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("is_switch_tab", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(OnlineOrderActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The first back press only shows a toast. The second starts the home screen and leaves
        // the main screen unfinished, so the app only moves to the background.
        main.onBackPressed();
        assertEquals("再按一次返回键回到桌面", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    /**
     * The entry that reached the server, once the log manager's timer uploaded its buffer (a minute at a time:
     * the server of an earlier test refuses the credentials it holds, which drops them for the next upload).
     */
    private static JsonObject uploadedLog(String log) throws Exception {
        // Each round moves the main looper on by 20 s so the minute timer can fire and upload.
        // await keeps going until the row arrives or its 45 s of real time run out.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            return server.state().table("logs").find("log", log) != null;
        });
        // The row is looked up again because the condition can only return a boolean.
        return server.state().table("logs").find("log", log);
    }

}
