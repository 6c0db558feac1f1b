/*
 * Sends app log entries through the LogManager singleton, which init sets up with a collector
 * endpoint, a token service config, a flush interval and debug and logcat output turned off. Each
 * logging method starts from createLogEntry, which stamps the shared fields: user, time, device
 * and a fixed net config. The method then adds its own keys and hands the entry to LogManager.log.
 * init is what configures the manager that every one of these methods writes to.
 */
package com.ixvoro.fstorenew.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoro.android.bslog.core.LogEntry;
import com.ixvoro.android.bslog.core.LogManager;
import com.ixvoro.android.bslog.core.sts.StsTokenConfig;
import com.ixvoro.fstorenew.api.UrlBuilder;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.DateUtils;
import com.ixvoro.fstorenew.util.DeviceInfo;

import java.util.Date;
import java.util.Map;

/**
 * 日志类
 */
public class AnalyticsLogger {
    public static void init(Context context) {
        LogManager.getInstance().init(context);
        StsTokenConfig config = new StsTokenConfig(UrlBuilder.host("https://stslog.appcloud.example/sts/common/regist"), "YOUR_LOG_PROJECT", "YOUR_LOGSTORE", "customtokenjsondata");
        LogManager.getInstance().configure(UrlBuilder.host("https://cn-hangzhou.log.aliyuncs.com"), "YOUR_LOG_PROJECT", config);
        // 60 * 1000 milliseconds is one minute between flushes.
        LogManager.getInstance().setFlushInterval(60 * 1000);
        LogManager.getInstance().setDebugEnabled(false);
        LogManager.getInstance().setLogcatEnabled(false);
    }

    private static LogEntry createLogEntry() {
        long currentTime = System.currentTimeMillis();
        LogEntry logEntry = new LogEntry();
        logEntry.appName = "shandian";
        // When no login info is cached, both the user name and the owner field fall back to the
        // literal unknow.
        if (LocalCache.getInstance().getLoginInfo() != null) {
            logEntry.userName = LocalCache.getInstance().getLoginInfo().userName;
        } else {
            logEntry.userName = "unknow";
        }

        logEntry.time = new Date(currentTime);
        logEntry.put("ua", "Android");
        // logTime holds the same instant as epoch milliseconds that logDate holds as formatted
        // text, so the two fields always agree.
        logEntry.put("logTime", String.valueOf(currentTime));
        logEntry.put("logDate", DateUtils.formatDate(logEntry.time, DateUtils.fullDateTimeFormat));
        logEntry.put("device", DeviceInfo.getDeviceInfo());
        if (LocalCache.getInstance().getLoginInfo() != null) {
            logEntry.put("owner", LocalCache.getInstance().getLoginInfo().userName);
        } else {
            logEntry.put("owner", "unknow");
        }

        logEntry.put("netConfig", "release_baidu");
        return logEntry;
    }

    public static void logError(String url, int httpStatus, String errorMessage, Map<String, ?> data) {
        LogEntry logEntry = createLogEntry();
        logEntry.put("url", url);
        logEntry.put("code", String.valueOf(httpStatus));
        logEntry.put("errorMessage", errorMessage);
        // data must be non-null, since toString is called on it.
        logEntry.put("log", data.toString());
        LogManager.getInstance().log(logEntry);
    }

    /**
     * 上传日志给服务端，用来统计
     *
     * @param log            日志
     */
    public static void logProductEvent(String url, String log, boolean alwaysUploadIt) {
        LogEntry logEntry = createLogEntry();
        logEntry.put("log", log);
        logEntry.put("logType", "bestlogAnalysis");
        // productEvent is "1" when alwaysUploadIt is true and "2" otherwise.
        if (alwaysUploadIt) {
            logEntry.put("productEvent", "1");
        } else {
            logEntry.put("productEvent", "2");
        }
        logEntry.put("url", url);
        LogManager.getInstance().log(logEntry);
    }

    public static void logPageEvent(String activityName,String eventAction) {
        // Only activity names that getPageName maps are logged. HotSaleActivity with action X
        // yields pageEvent BestSellersX, with no separator. Any other name logs nothing.
        if (!TextUtils.isEmpty(getPageName(activityName))){
            LogEntry logEntry = createLogEntry();
            logEntry.put("pageEvent", getPageName(activityName)+eventAction);
            LogManager.getInstance().log(logEntry);
        }
    }

    /**
     * Maps an activity name to a page label; any name without a case gives the empty string.
     */
    private static String getPageName(String activityName){
        switch (activityName){
            case "HotSaleActivity":
                return "BestSellers";
            default:
                return "";
        }
    }

    /**
     * 登录闪店，退出闪店，进入闪店App
     */

    public static void logStoreEvent(int mType) {
        LogEntry logEntry = createLogEntry();
        // 1 logs a store login, 2 a logout and 3 entering the app. Any other value still logs an
        // entry, carrying only the shared fields.
        if (mType == 1)
            logEntry.put("log", "登录闪店");
        else if (mType == 2)
            logEntry.put("log", "登出闪店");
        else if (mType == 3)
            logEntry.put("log", "进入闪店App");

        LogManager.getInstance().log(logEntry);
    }

}
