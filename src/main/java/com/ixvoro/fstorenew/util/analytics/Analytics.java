/*
 * Thin static wrappers around the tracker returned by com.c.a.b.a_2.a(), each passing the
 * application instance from BaseApplication.getInstance(). Session start and end, plain events,
 * events with JSON properties, and a user profile built from the cached login info all go through
 * it. The other analytics classes in this package build their JSONObject payloads and call track.
 * Apart from the two session calls, each method wraps its work in try/catch so a reporting failure
 * does not reach the caller.
 */
package com.ixvoro.fstorenew.util.analytics;

import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    public static void endSession() {
        com.c.a.b.a_2.a().b(BaseApplication.getInstance());
    }

    public static void startSession() {
        com.c.a.b.a_2.a().a(BaseApplication.getInstance());
    }

    public static void track(String event, JSONObject params) {
        try {
            com.c.a.b.a_2.a().a(BaseApplication.getInstance(), event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateUserProfile(){
        try{
            LoginInfoModel loginModel = LocalCache.getInstance().getLoginInfo();
            // userName is read through a second getLoginInfo() call, and String.valueOf turns a
            // null userName into the text "null" instead of throwing; a null login model throws
            // NullPointerException, which the catch below absorbs.
            String userId = String.valueOf(LocalCache.getInstance().getLoginInfo().userName);
            JSONObject params = new JSONObject();
            params.put("账号", loginModel.userName);
            params.put("名称", loginModel.shopName);
            com.c.a.b.a_2.a().b(BaseApplication.getInstance(), userId, params);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(String event) {
        try {
            com.c.a.b.a_2.a().a(BaseApplication.getInstance(), event);
        } catch (Exception e) {

        }
    }

    public static void trackClick(String event) {
        // The event gets the prefix "点击", so trackClick("保存") reports "点击保存".
        String eventName = "点击" + event;
        try {
            com.c.a.b.a_2.a().a(BaseApplication.getInstance(), eventName);
        } catch (Exception ex) {

        }
    }

    public static void trackLoaded(String page) {
        // The event gets the suffix "加载完成", so trackLoaded("首页") reports "首页加载完成".
        String eventName = page + "加载完成";
        try {
            com.c.a.b.a_2.a().a(BaseApplication.getInstance(), eventName);
        } catch (Exception e) {

        }
    }

    /**
     * 上报带一个属性的事件
     *
     * @param eventName 事件名
     * @param key       属性
     * @param value     属性值
     */
    public static void trackKeyValue(String eventName, String key, String value) {
        try {
            JSONObject params = new JSONObject();
            params.put(key, value);
            Analytics.track(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通用的失败上报
     *
     * @param eventName 事件名
     * @param reason    原因
     * @param action    编号，拼在原因前面
     */
    public static void trackFailure(String eventName, String reason, int action) {
        try {
            JSONObject params = new JSONObject();
            // action goes before the reason, joined by ": ", so action 3 with reason "timeout"
            // gives "3: timeout".
            params.put("失败原因", action + ": " + reason);
            Analytics.track(eventName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
