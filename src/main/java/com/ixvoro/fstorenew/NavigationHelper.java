/*
 * Static navigation helpers shared by activities. navigateAfterLogin picks the home screen from
 * the account's store type and, for unknown types, clears the local cache and returns to login.
 * handleBackPress applies a press-twice-to-leave rule using a static timestamp shared by every
 * caller.
 */
package com.ixvoro.fstorenew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvoro.fstorenew.account.AccountManager;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.tuangou.TGTwoTabMainActivity;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.LoginActivity;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;

/**
 * 页面跳转辅助类，用于统一处理各种页面跳转逻辑
 */
public class NavigationHelper {
    /**
     * Time of the last back press that showed the hint; starting at 0 means the first press always
     * shows it.
     */
    private static long lastBackPressTime = 0L;
    /**
     * 根据门店类型导航到合适的主页面
     */
    public static void navigateAfterLogin(Activity fromActivity) {
        String storeType = AccountManager.getStoreType();
        
        // A null store type makes this String switch throw NullPointerException.
        switch (storeType) {
            case "BEST_STORE":
                // The launching activity's extras are passed along to the new main screen.
                ActivityManager.getInstance().open(MainActivity.class, true, fromActivity.getIntent().getExtras());
                break;
            case "CLOSE_FRANCHISEE_STORE":
            case "DIRECT_STORE":
            case "PHARMACY":
            case "STORE":
            case "STORE_OTHER":
            case "ST_WOWO":
            case "BEST":
            case "RESTAURANT":
            case "GROUP_BUYING":
                ActivityManager.getInstance().open(TGTwoTabMainActivity.class, true, fromActivity.getIntent().getExtras());
                break;
            // Any other type, including an empty string, is refused: a toast explains why, the
            // local cache is cleared, then the login screen is shown.
            default:
                CommonTools.showToast("该账号无登录闪店的权限，请联系销售人员");
                LocalCache.getInstance().clear();
                ActivityManager.getInstance().switchTo(LoginActivity.class);
                break;
        }
    }

    /**
     * 处理返回键按下事件
     * @param context 上下文
     * @return 是否已回到桌面
     */
    public static boolean handleBackPress(Context context) {
        long nowtime = System.currentTimeMillis();

        // Example: a press at 10000 ms shows the hint and records 10000; a press at 11500 ms (1500
        // ≤ 2000) opens the home screen, while one at 12500 ms shows the hint again.
        if (nowtime - lastBackPressTime > 2000) {
            CommonTools.showToast("再按一次返回键回到桌面");
            // Only hint presses update the timestamp, so further presses inside the same window
            // also go home.
            lastBackPressTime = nowtime;
            return false;
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Starts the launcher's home activity, which sends the app to the background rather
            // than finishing it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
            return true;
        }
    }
}
