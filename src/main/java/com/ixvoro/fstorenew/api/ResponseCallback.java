/*
 * Turns each server reply into a typed result for the subclass's onSuccess or onFailure.
 * OkHttpUtils first calls parseNetworkResponse, which reads the ResponseBean envelope and decodes
 * its responseData into data, as one object or, in list mode, a list. It then passes the envelope
 * to onResponse, where handleResponse picks the outcome from serverFlag. The response class and
 * signed flag must be set before the request runs, and list mode must be chosen beforehand. An
 * expired-login flag (210 when signed, 208 otherwise) clears the login and returns to the login
 * screen without calling either hook, and transport errors reach onFailure with flag -1.
 */
package com.ixvoro.fstorenew.api;

import android.text.TextUtils;

import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.analytics.AnalyticsLogger;
import com.ixvoro.fstorenew.bean.ResponseBean;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.util.LogUtils;
import com.ixvoro.fstorenew.util.upgrade.DownloadManager;
import com.ixvoro.fstorenew.view.LoginActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.igexin.sdk.PushManager;
import com.zhy.http.okhttp.callback.Callback;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseCallback<P> extends Callback {

	/**
	 * Set in parseResponse and read in handleResponse for the same reply; null until a decode
	 * succeeds.
	 */
	private P data;
	private Class<P> responseClass;
	private boolean listMode;
	
	/**
	 * Chooses which server flag counts as an expired login: 210 when true, 208 when false.
	 */
	private boolean signedRequest = false;
	
	@Override
	public void onResponse(Object response, int id) {
		handleResponse((ResponseBean<P>) response, id);
	}
	
	@Override
	public Object parseNetworkResponse(Response response, int id) throws Exception {
		return parseResponse(response, id);
	}
	
	public void setSignedRequest(boolean signedRequest) {
		this.signedRequest = signedRequest;
	}
	
	public void setResponseClass(Class<P> responseClass) {
		this.responseClass = responseClass;
	}
	
	/**
	 * Returns this for chaining; in list mode responseClass names the element type and data holds
	 * the list the parser returns, cast to P.
	 */
	public ResponseCallback<P> setListMode(boolean isList) {
		listMode = isList;
		return this;
	}
	
	/**
	 * Reads the whole body as text, which can be done only once per response, and logs it before
	 * any flag check.
	 */
	public ResponseBean<P> parseResponse(Response response, int id) throws Exception {
		String result = response.body().string();

		// Parsed with the raw class, so responseData stays text that is decoded again below with
		// the concrete class; a non-JSON body makes Gson throw out of this method.
		ResponseBean<P> res = GsonHelper.getGson().fromJson(result, ResponseBean.class);
		LogUtils.logError(null, result);
		// The expired-login flag already clears the stored token here, before handleResponse runs.
		if ((signedRequest ? 210 : 208 ) == res.serverFlag) {
			LocalCache.getInstance().clearLoginInfo();
		} else if (200 == res.serverFlag) {
			if (responseClass != null) {
				try {
					// Lists come in two shapes: an object such as {"list":[...]} or a bare array;
					// the object form is tried first and a JSONException falls back to the array
					// form.
					if (listMode) {
						JSONArray listArr = null;
							try{
								listArr = new JSONObject(res.responseData).getJSONArray("list");
							}catch (JSONException e){
								listArr = new JSONArray(res.responseData);
							}
						data = (P) new GsonHelper.ListParser<P>(responseClass).parseList(listArr.toString(), responseClass);
					} else {
						data = GsonHelper.getGson().fromJson(res.responseData, responseClass);
					}
				} catch (Exception e) {
					// A decode failure is only printed and leaves data null, so handleResponse
					// then reports a parse error unless the class is String.
					e.printStackTrace();
				}
			}
		} else {
			try{
				// On other flags the body is still decoded so onFailure can receive error details;
				// String, empty text and the literal "" are skipped.
				if (responseClass != null && responseClass != String.class && !"\"\"".equals(res.responseData)
						&& !TextUtils.isEmpty(res.responseData)) {
					if (listMode) {
						JSONArray listArr = null;
							try{
								listArr = new JSONObject(res.responseData).getJSONArray("list");
							}catch (JSONException e){
								listArr = new JSONArray(res.responseData);
							}
						data = (P) new GsonHelper.ListParser<P>(responseClass).parseList(listArr.toString(), responseClass);
					} else {
						data = GsonHelper.getGson().fromJson(res.responseData, responseClass);
					}
				}else{
					// Otherwise the raw body is checked for an error object; only title "Not
					// Found" with status 404 replaces the envelope with a new one carrying flag
					// 404 and a fixed message.
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("title")&&jsonObject.has("status")){
						if ("Not Found".equals(jsonObject.getString("title"))&&404 == jsonObject.getInt("status")){
							res=new ResponseBean<>();
							res.serverMessage="请求地址未知";
							res.serverFlag=404;
						}
					}
				}
			}catch (Exception e){
				// Any JSON error here keeps the envelope as first parsed.
				e.printStackTrace();
			}
		}
		return res;
	}
	
	public void handleResponse(ResponseBean<P> response, int id) {
		// A null envelope calls neither hook.
		if (response != null) {
			if ((signedRequest ? 210 : 208) == response.serverFlag) {
				// parseResponse cleared only token and user name, so the login id is still
				// readable and the push alias can be unbound before the login is cleared again and
				// the app returns to the login screen.
				DownloadManager.getInstance().clearAll();
				CommonTools.showToast("TOKEN 失效，请重新登录");
				LoginInfoModel loginInfo = LocalCache.getInstance().getLoginInfo();
				if (loginInfo != null) {
					PushManager.getInstance().unBindAlias(BaseApplication.getAppContext(),
							"getui_onlineOrder_storeId_" + loginInfo.id, true);
				}
				AnalyticsLogger.logStoreEvent(2);
				LocalCache.getInstance().clearLoginInfo();
				ActivityManager.getInstance().backToActivity(LoginActivity.class);
			} else if (200 == response.serverFlag) {
				if (data != null) {
					onSuccess(data, response.serverMessage);
				} else {
					// With no decoded data, a String class still succeeds with an empty string;
					// any other class fails with the server message or a parse-error default.
					if (responseClass == String.class) {
						data = (P) "";
						onSuccess(data, response.serverMessage);
					} else {
						if (TextUtils.isEmpty(response.serverMessage)) {
							response.serverMessage = "解析数据异常";
						}
						onFailure(data, response.serverMessage, response.serverFlag);
					}
				}
			} else {
				if (TextUtils.isEmpty(response.serverMessage)) {
					response.serverMessage = "返回信息异常";
				}
				// Failure may still carry data decoded from the error body in parseResponse.
				onFailure(data, response.serverMessage, response.serverFlag);
			}
		}
	}

	public abstract void onSuccess(P data, String msg);

	public abstract void onFailure(P data, String errorMsg, int serverFlag);

	@Override
	public boolean validateReponse(Response response, int id) {
		// Returning true for every status sends error bodies through parseNetworkResponse as well,
		// which is how the 404 check there sees them.
		return true;
	}

	@Override
	public void onError(Call call, Exception e, int id) {
		// Only timeouts get their own message; host lookup failures and all other errors share the
		// network-connection message.
		if (e instanceof UnknownHostException){
			onFailure(null, "请检查您的网络连接", -1);
		} else if (e instanceof TimeoutException || e instanceof SocketTimeoutException){
			onFailure(null, "网络请求超时", -1);
		} else {
			onFailure(null, "请检查您的网络连接", -1);
		}
	}
}
