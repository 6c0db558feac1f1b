/*
 * Wraps one shared OkHttp client, registered with OkHttpUtils, behind a lazily created singleton
 * and sends API calls through it. The JSON post methods all end in doPostRequest. It wraps the
 * caller's payload in a RequestBean with a sign, an optional app key and a timestamp. It then adds
 * device and login headers and hands the given ResponseCallback to OkHttpUtils. Uploads send the
 * same headers but post a multipart form instead of that envelope. The post and upload methods set
 * the callback's response class, and the post methods also set its signed flag, before the request
 * starts, because the callback reads both when the reply arrives.
 */
package com.ixvoro.fstorenew.api;

import android.os.Build;
import android.text.TextUtils;

import com.ixvoro.fstorenew.network.http.HttpClientFactory;
import com.ixvoro.fstorenew.bean.RequestBean;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class HttpRequestManager {

	/**
	 * Built once in the constructor and registered with OkHttpUtils, so the OkHttpUtils builders
	 * used below run on this client.
	 */
	private OkHttpClient okHttpClient;

	private HttpRequestManager() {
		okHttpClient = HttpClientFactory.createBuilder().build();
		OkHttpUtils.initClient(okHttpClient);
	}

	public static HttpRequestManager getInstance() {
		return HttpManagerHolder.instance;
	}
	
	/**
	 * Holder idiom: the JVM initializes this class, and so builds the manager and its client, only
	 * on the first getInstance call, and class initialization guarantees that happens once even
	 * with concurrent callers.
	 */
	private static class HttpManagerHolder {
		public static HttpRequestManager instance = new HttpRequestManager();
	}
	
	public void postRequest(String url, Object requestData, Class responseClass, 
			ResponseCallback responseCallback) {
		// Marks the callback unsigned, so when the reply comes it treats server flag 208 rather
		// than 210 as an expired login.
		responseCallback.setSignedRequest(false);
		doPostRequest(url, requestData, responseClass, responseCallback, null, false);
	}

	// The tagged form callers also use under this name.
	public void postRequest(String url, Object requestData, Class responseClass,
			ResponseCallback responseCallback, String tag) {
		postRequestWithTag(url, requestData, responseClass, responseCallback, tag);
	}
	
	public void postRequestWithTag(String url, Object requestData, Class responseClass,
			ResponseCallback responseCallback, String tag) {
		responseCallback.setSignedRequest(false);
		doPostRequest(url, requestData, responseClass, responseCallback, tag, false);
	}
	
	public void postSignedRequest(String url, Object requestData, Class responseClass, 
			ResponseCallback responseCallback, String tag) {
		// Signed mode changes both the envelope built below and the flag the callback reads as an
		// expired login, 210 here.
		responseCallback.setSignedRequest(true);
		doPostRequest(url, requestData, responseClass, responseCallback, tag, true);
	}
	
	public void doPostRequest(String url, Object requestData, Class responseClass, 
			ResponseCallback responseCallback, String tag, boolean signed) {
		// A null class falls back to String, which lets the callback succeed with an empty string
		// when a 200 reply has no decodable body.
		responseCallback.setResponseClass(responseClass == null ? String.class : responseClass);
		RequestBean requestBean = new RequestBean();
		// Gson turns the empty string into the JSON literal "" (two quote characters), so
		// requestData always holds JSON text; the bean is serialized around it again at the end,
		// so the payload travels as a JSON string inside the envelope.
		if (requestData == null) {
			requestBean.requestData = GsonHelper.getGson().toJson("");
		} else {
			requestBean.requestData = GsonHelper.getGson().toJson(requestData);
		}
		// The sign is computed over the exact requestData text that is sent, with a different key
		// per mode; only signed requests carry the app key.
		if (signed) {
			requestBean.sign = CommonTools.md5Base64(requestBean.requestData, "YOUR_APP_SIGN_KEY");
			requestBean.app_key = ApiUrls.appKey;
		} else {
			requestBean.sign = CommonTools.md5Base64(requestBean.requestData, "YOUR_SIGN_KEY");
			requestBean.app_key = null;
		}
		requestBean.timestamp = System.currentTimeMillis();
		// Model and OS release go into a header; a value with non-printable or non-ASCII
		// characters is replaced by a fixed placeholder, since OkHttp rejects such header values.
		String systemVersion = Build.MODEL+" "+Build.VERSION.RELEASE;
		if (!CommonTools.isPrintableAscii(systemVersion)){
			systemVersion = "unKnow";
		}

		// The xtoken header is always sent, with an empty value when no login is cached or its
		// token is empty; the first call may load the login from storage.
		String token = (LocalCache.getInstance().getLoginInfo() != null
				&& !TextUtils.isEmpty(LocalCache.getInstance().getLoginInfo().token))
				? LocalCache.getInstance().getLoginInfo().token : "";
		PostStringBuilder postStringBuilder = OkHttpUtils.postString();
		// Requests without a tag cannot be cancelled through cancelRequest.
		if (!TextUtils.isEmpty(tag)) {
			postStringBuilder.tag(tag);
		}
		postStringBuilder.url(url)
				.addHeader("CUSTOMER", "android")
				.addHeader("version", String.valueOf(CommonTools.getInstance().getVersionCode()))
				.addHeader("SYSTEMVERSION", systemVersion)
				.addHeader("xtoken", token)
				.mediaType(MediaType.parse("application/json; charset=utf-8"))
				.content(GsonHelper.getGson().toJson(requestBean))
				.build()
				.execute(responseCallback);
	}
	
	/**
	 * Wraps the single path in a one-element list so both upload forms share one code path.
	 */
	public void uploadFile(String url, String fileType, String path, 
						   Class responseClass, ResponseCallback responseCallback, String tag) {
		ArrayList<String> paths = new ArrayList<>();
		paths.add(path);
		uploadFiles(url, fileType, paths, responseClass, responseCallback, tag);
	}
	
	public void uploadFiles(String url, String fileType, List<String> paths, 
						   Class responseClass, ResponseCallback responseCallback, String tag) {
		// The signed flag is not set here, so a new callback keeps its default of false and treats
		// flag 208 as an expired login.
		responseCallback.setResponseClass(responseClass == null ? String.class : responseClass);
		RequestBean requestBean = new RequestBean();
		requestBean.timestamp = System.currentTimeMillis();
		String systemVersion = Build.MODEL+" "+Build.VERSION.RELEASE;
		if (!CommonTools.isPrintableAscii(systemVersion)){
			systemVersion = "unKnow";
		}
		String token = (LocalCache.getInstance().getLoginInfo() != null
				&& !TextUtils.isEmpty(LocalCache.getInstance().getLoginInfo().token))
				? LocalCache.getInstance().getLoginInfo().token : "";

		PostFormBuilder postFormBuilder = OkHttpUtils.post();
		if (!TextUtils.isEmpty(tag)) {
			postFormBuilder.tag(tag);
		}
		postFormBuilder.url(url)
				.addHeader("CUSTOMER", "android")
				.addHeader("version", String.valueOf(CommonTools.getInstance().getVersionCode()))
				.addHeader("SYSTEMVERSION", systemVersion)
				.addHeader("xtoken", token);
		// Every file goes under the same form field name fileType with its own file name; an empty
		// list sends a form with headers only.
		for (String path : paths) {
			File file = new File(path);
			postFormBuilder.addFile(fileType, file.getName(), file);
		}
		postFormBuilder.build().execute(responseCallback);
	}
	
	/**
	 * Sends no login or device headers; the FileCallBack decides where the bytes are written.
	 */
	public void downloadFile(String url, Object tag, FileCallBack fileCallBack) {
		OkHttpUtils.get().url(url).tag(tag).build().execute(fileCallBack);
	}

	/**
	 * Matches the tag given to the tagged post methods, the uploads or downloadFile.
	 */
	public void cancelRequest(String tag) {
		OkHttpUtils.getInstance().cancelTag(tag);
	}

}
