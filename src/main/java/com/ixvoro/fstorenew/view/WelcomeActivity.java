/*
 * Splash entry screen. It starts an analytics session and, when not at the root of its task, hands
 * off to ActivityManager.finishLast. Otherwise it shows its layout, starts importing address data,
 * and after 1.5 seconds opens either the post-login screen or the login screen, depending on the
 * stored token. Exiting takes two back presses within 2 seconds, and the analytics session ends in
 * onDestroy.
 */
package com.ixvoro.fstorenew.view;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.NavigationHelper;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.AddressImporter;
import com.ixvoro.fstorenew.util.LogUtils;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.util.upgrade.DownloadManager;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;

public class WelcomeActivity extends BaseActivity {
    private long lastBackPressTime = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the first layout
        // is already fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Analytics.startSession();
        super.onCreate(savedInstanceState);
        // Not being the task root means this activity was started on top of an existing task, so
        // no setup or routing runs.
        if (!isTaskRoot()) {
            ActivityManager.getInstance().finishLast();
        } else {
            setContentView(R.layout.activity_welcome);
            AddressImporter.copyDatabaseInBackground(this);
            // A stored version below 1 reloads addresses from assets on a separate thread so
            // onCreate is not blocked; any higher value only logs.
            if(LocalCache.getInstance().getAppVersion()<1){
                LogUtils.logWarn("WelcomeActivity", "地址版本正在更新");
                new Thread(new Runnable() {
                    @Override public void run() {
                        AddressImporter.loadAddressFromAssets(BaseApplication.getAppContext());
                    }
                }).start();
            }else{
                LogUtils.logWarn("WelcomeActivity", "地址版本是最新的");
            }
            // The handler is created on the main thread, so the routing below runs on the UI
            // thread after 1500 ms.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A user counts as logged in only if login info exists and its token is
                    // non-empty; otherwise the login screen opens with this activity's extras.
                    if (LocalCache.getInstance().getLoginInfo() != null
                        && !TextUtils.isEmpty(LocalCache.getInstance().getLoginInfo().token)) {
                        Analytics.updateUserProfile();
                        NavigationHelper.navigateAfterLogin(WelcomeActivity.this);
                    } else {
                        ActivityManager.getInstance()
                            .jumpToActivity(LoginActivity.class, true, getIntent().getExtras());
                    }
                    // Fade animations replace the default transition into the next screen.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 1500);
        }
    }

    @Override public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a press at t=0 shows the toast and stores 0. A press at t=1500 exits. A press
        // at t=2500 instead exceeds 2000, shows the toast again and resets the timer. Because the
        // field starts at 0, the first press always shows the toast.
        if ((currentTimeMillis - lastBackPressTime) > 2000) {
            Toast.makeText(this, "再点击一次退出应用", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTimeMillis;
        } else {
            // Downloads are cleared and activities finished before System.exit ends the process.
            DownloadManager.getInstance().clearAll();
            ActivityManager.getInstance().finishAll();
            System.exit(0);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs with Analytics.startSession in onCreate.
        Analytics.endSession();
    }
}
