/*
 * Application entry point that keeps a static reference to itself and, in onCreate, starts
 * app-wide services in a fixed order: debug tooling, scan config, analytics, UMConfigure, the log
 * facade, then the foreground monitor. MultiDex is installed in attachBaseContext so secondary dex
 * classes load before onCreate runs.
 */
package com.ixvoro.fstorenew;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.ixvoro.fstorenew.analytics.AnalyticsLogger;
import com.ixvoro.fstorenew.bscan.BScanConfig;
import com.ixvoro.fstorenew.util.AppForegroundMonitor;
import com.ixvoro.fstorenew.util.log.LogFacade;
import com.umeng.commonsdk.UMConfigure;

public class BaseApplication extends MultiDexApplication {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance and getAppContext work for the initializers that follow.
        instance = this;
        setupDebugTools();
        BScanConfig.init(getInstance());
        initConfig();

        // 初始化日志收集工具
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        LogFacade.init();

        registerForegroundMonitor();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /*
    * get application context
    * */
    public static Context getAppContext() {
        // Returns null if called before onCreate has stored the instance.
        return instance != null ? instance.getApplicationContext() : null;
    }


    private void initConfig() {
        AnalyticsLogger.init(this);
    }

    /**
     * 监听App是否前后台运行
     */
    private void registerForegroundMonitor() {
        // 监听App是否前后台运行
        new AppForegroundMonitor().register(this, new AppForegroundMonitor.ForegroundListener() {
            @Override
            public void onForeground() {
                // Each return to the foreground logs store event 3.
                AnalyticsLogger.logStoreEvent(3);
            }

            @Override
            public void onBackground() {
            }
        });
    }

    private void setupDebugTools() {
        String flavorName = "baidu";
        // LeakCanary is installed only for the uat, mtest, huidu or dev flavors and outside its
        // own analyzer process; with flavorName set to baidu none of them match, so nothing is
        // installed.
        Boolean isDebugableFlavor = "uat".equals(flavorName) || "mtest".equals(flavorName) || "huidu".equals(flavorName) || "dev".equals(flavorName);
        if (isDebugableFlavor && !com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
            com.squareup.leakcanary.LeakCanary.install(this);
        }
    }

}
