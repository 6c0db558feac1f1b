/*
 * Turns ResponseBean emissions into callbacks. Flag 200 parses responseData and calls onSuccess,
 * flag 208 logs the user out, and any other flag calls onResult with the flag and server message.
 * Parsing follows the class given to the constructor: a null or String class skips JSON, and any
 * other class makes Gson build a single bean or a list. Stream errors report code -102, and parse
 * failures on a 200 response report code -100, both through onResult.
 */
package com.ixvoro.fstorenew.network;

import android.text.TextUtils;

import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.analytics.AnalyticsLogger;
import com.ixvoro.fstorenew.bean.ResponseBean;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.util.upgrade.DownloadManager;
import com.ixvoro.fstorenew.view.LoginActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.igexin.sdk.PushManager;

import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the raw BaseSubscriber type, so onNext receives Object and casts it to ResponseBean.
 */
public abstract class ResponseSubscriber<T> extends BaseSubscriber {

    public abstract void onResult(T data, int code, String msg);

    public abstract void onSuccess(T data);

    private Class responseClass;
    private boolean parseAsList;

    public ResponseSubscriber(Class responseClass, boolean parseAsList) {
        this.responseClass = responseClass;
        this.parseAsList = parseAsList;
    }

    /**
     * Leaves parseAsList false, so each response is parsed as a single bean.
     */
    public ResponseSubscriber(Class responseClass) {
        this.responseClass = responseClass;
    }

    public void handleResponse(ResponseBean<T> responseBean) {
        switch (responseBean.serverFlag) {
            case 200:
                deliverString(responseBean.responseData);
                break;
            case 208: //凭证过期
                onTokenExpired();
                break;
            default:
                deliverBean(responseBean);
                break;
        }
    }

    /**
     * 处理非200状态码的响应，同时回传状态码和服务端消息
     */
    private void deliverBean(ResponseBean<T> responseBean) {
        try {
            // A null or String target class hands over the raw responseData unparsed, with a null
            // message replaced by an empty string.
            if (responseClass != null && responseClass != String.class) {
                if (parseAsList) {
                    //首先尝试用json对象解析，若解析不到list对象，再试着转换为json数组
                    onResult((T) parseList(responseBean.responseData), responseBean.serverFlag, responseBean.serverMessage);
                } else {
                    //需要解析为javabean的情况
                    onResult((T) GsonHelper.getGson().fromJson(responseBean.responseData, responseClass), responseBean.serverFlag, responseBean.serverMessage);
                }
            } else {
                onResult((T) responseBean.responseData, responseBean.serverFlag, responseBean.serverMessage == null ? "" : responseBean.serverMessage);
            }
        } catch (Exception e) {
            // On any parse failure the data is null, and the server message is kept when present;
            // otherwise a generic fallback message is used.
            if (!TextUtils.isEmpty(responseBean.serverMessage)) {
                onResult(null, responseBean.serverFlag, responseBean.serverMessage);
            } else {
                onResult(null, responseBean.serverFlag, "未知异常");
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Every stream error reports code -102; only TimeoutException gets a different message.
        if (e instanceof UnknownHostException) {
            onResult(null, -102, "请检查您的网络连接");
        } else if (e instanceof TimeoutException) {
            onResult(null, -102, "网络请求超时");
        } else {
            onResult(null, -102, "请检查您的网络连接");
        }
    }

    private T parseList(String resultString) throws JSONException {
        JSONArray jsonArray;
        // Accepts either an object holding a list field, e.g. {"list":[...]}, or a bare array
        // [...]. If both fail, the JSONException reaches the caller's catch.
        try {
            JSONObject resultJson = new JSONObject(resultString);
            jsonArray = resultJson.getJSONArray("list");
        } catch (JSONException e) {
            jsonArray = new JSONArray(resultString);
        }
        GsonHelper.ListParser<T> listParser = new GsonHelper.ListParser<>(responseClass);
        // Serializes the array back to text so Gson can parse each item as responseClass.
        return (T) listParser.parseList(jsonArray.toString(), responseClass);
    }

    private void onTokenExpired() {
        DownloadManager.getInstance().clearAll();
        CommonTools.showToast("TOKEN 失效，请重新登录");
        //解除别名和storeId的绑定
        LoginInfoModel loginInfo = LocalCache.getInstance().getLoginInfo();
        if (loginInfo != null) {
            PushManager.getInstance().unBindAlias(BaseApplication.getAppContext(), "getui_onlineOrder_storeId_" + String.valueOf(loginInfo.id), true);
        }
        AnalyticsLogger.logStoreEvent(2);
        LocalCache.getInstance().clearLoginInfo();
        ActivityManager.getInstance().backToActivity(LoginActivity.class);
    }

    private void deliverString(String responseString) {
        try {
            // For a null or String target class, onSuccess receives an empty string, not the
            // response text.
            if (responseClass == null || responseClass.equals(String.class)) {
                //不是json,不需要处理，直接返回
                onSuccess((T) "");
            } else {
                if (parseAsList) {
                    onSuccess(parseList(responseString));
                } else {
                    onSuccess((T) GsonHelper.getGson().fromJson(responseString, responseClass));
                }
            }
        } catch (Exception e) {
            onResult(null, -100, "解析失败");
        }
    }

    @Override
    public void onNext(Object o) {
        handleResponse((ResponseBean<T>) o);
    }
}
