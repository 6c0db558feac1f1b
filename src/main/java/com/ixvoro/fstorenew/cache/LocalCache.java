/*
 * Keeps the user's session and app settings in one private SharedPreferences file, and keeps login
 * info and the download map in memory once loaded. Login info is stored as AES-encrypted JSON and
 * loaded lazily by getLoginInfo, which the other login accessors call. Download records are one
 * JSON map keyed by task id. Settings are plain values read with fixed defaults. Writes use apply,
 * so they reach memory at once and disk in the background. The instance is created on the first
 * getInstance call and needs the application object to exist by then.
 */
package com.ixvoro.fstorenew.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.bean.DownloadModel;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户相关缓存管理类
 */
public class LocalCache {
	
	/**
	 * In-memory copy; null means not yet loaded or nothing stored, so getLoginInfo reads prefs
	 * again on each call while nothing is stored.
	 */
	private LoginInfoModel loginInfo;
	/**
	 * Loaded from prefs on first use by either download accessor, keyed by task id.
	 */
	private HashMap<String, DownloadModel> downloadInfoMap;
	
	private final String userInfoKey = "user_info";
	private final String downloadInfoKey = "download_info";
	private final String dayTimeKey="day_time";
	private final String appDownloadWarningKey="app_download_warning";//暂无地方用到
	private final String payPageTagKey="pay_page_tag";
	private final String cwangAddressUpdateKey="cwang_address_update";
	
	public static LocalCache getInstance() {
		return LocalCacheHolder.instance;
	}

	private SharedPreferences prefs;
	
	private LocalCache() {
		prefs = BaseApplication.getInstance().getApplicationContext().getSharedPreferences("appSharedPreferenceConfig",
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Sets the memory copy first, then stores the encrypted JSON; a null info is serialized by
	 * Gson as the JSON literal null and stored as well.
	 */
	public void setLoginInfo(LoginInfoModel info) {
		this.loginInfo = info;
		String loginJsonStr = CommonTools
				.aesEncrypt(GsonHelper.getGson().toJson(loginInfo), "YOUR_AES_KEY");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(userInfoKey, loginJsonStr);
		editor.apply();
	}

	/**
	 * Returns the cached copy when present; otherwise decrypts and parses the stored text, caches
	 * the result, and returns null when nothing is stored.
	 */
	public LoginInfoModel getLoginInfo() {
		if (loginInfo != null) {
			return loginInfo;
		} else {
			String userInfoStr = prefs.getString(userInfoKey, null);
			if (userInfoStr != null) {
				String loginStrDecoder = CommonTools.aesDecrypt(userInfoStr, "YOUR_AES_KEY");
				loginInfo = GsonHelper.getGson().fromJson(loginStrDecoder, LoginInfoModel.class);
			}
			return loginInfo;
		}
	}
	
	public LoginInfoModel getUser() {
		return getLoginInfo();
	}

	/**
	 * Requires a stored login: with none, getLoginInfo returns null and reading cStoreId throws
	 * NullPointerException.
	 */
	public Long getStoreId() {
		LoginInfoModel loginInfo = getLoginInfo();
		return loginInfo.cStoreId;
	}

	/**
	 * Keeps the record but drops token and user name, so later requests send an empty xtoken while
	 * fields such as id remain; handleResponse relies on that id to unbind the push alias.
	 */
	public void clearLoginInfo() {
		if (getLoginInfo() != null) {
			loginInfo.token = null;
			loginInfo.userName = null;
		}
		setLoginInfo(loginInfo);
	}

	/**
	 * Loads the stored map first when it is not in memory, so saving keeps earlier records; a
	 * record with the same task id replaces the old one, and the whole map is rewritten on every
	 * add.
	 */
	public void addDownloadModel(DownloadModel info) {
		if (info != null) {
			if (downloadInfoMap == null) {
				String downloadStr = prefs.getString(downloadInfoKey, "");
				if (!TextUtils.isEmpty(downloadStr)) {
					downloadInfoMap = GsonHelper.getGson().fromJson(downloadStr,
							new TypeToken<HashMap<String, DownloadModel>>() {
							}.getType());
				}
			}
			if (downloadInfoMap == null) {
				downloadInfoMap = new HashMap<>();
			}
			if (downloadInfoMap.containsKey(info.taskId)) {
				downloadInfoMap.remove(info.taskId);
			}
			downloadInfoMap.put(info.taskId, info);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(downloadInfoKey, GsonHelper.getGson().toJson(downloadInfoMap));
			editor.apply();
		}
	}

	/**
	 * Returns a fresh list in no fixed order, or null rather than an empty list when nothing was
	 * ever stored or after clearDownloadModels.
	 */
	public List<DownloadModel> getDownloadModels() {
		if (downloadInfoMap != null) {
			return new ArrayList<>(downloadInfoMap.values());
		} else {
			String downloadStr = prefs.getString(downloadInfoKey, "");
			if (!TextUtils.isEmpty(downloadStr)) {
				downloadInfoMap = GsonHelper.getGson().fromJson(downloadStr,
						new TypeToken<HashMap<String, DownloadModel>>() {
						}.getType());
				return new ArrayList<>(downloadInfoMap.values());
			}
		}
		return null;
	}
	
	/**
	 * Stores an empty string rather than removing the key; both loaders treat empty text as no
	 * map.
	 */
	public void clearDownloadModels() {
		if (downloadInfoMap != null) {
			downloadInfoMap.clear();
			downloadInfoMap = null;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(downloadInfoKey, "");
		editor.apply();
	}

	/**
	 * 获取保存的日期时间
	 */
	public String getDayTime(){
		// Returns the empty string when never set.
		return prefs.getString(dayTimeKey,"");
	}

	/**
	 * 保存日期时间
	 * @param dayTime
	 */
	public void setDayTime(String dayTime) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(dayTimeKey, dayTime);
		editor.apply();
	}

	public void setPayPageTag(String payPageTag) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(payPageTagKey, payPageTag);
		editor.apply();
	}

	public String getPayPageTag(){
		return prefs.getString(payPageTagKey,"");
	}

	public void setPayType(String payType) {
		setPayPageTag(payType);
	}

	public String getPayType() {
		return getPayPageTag();
	}

	public void setAppVersion(int versionCode) {
		// Uses the literal key "version", separate from the named key fields above.
		prefs.edit().putInt("version", versionCode).apply();
	}

	public int getAppVersion() {
		return prefs.getInt("version", 0);
	}

	/**
	 * 保存地址更新时间
	 * @param time
	 */
	public void setCwangAddressUpdate(int time) {
		prefs.edit().putInt(cwangAddressUpdateKey, time).apply();
	}

	public int getCwangAddressUpdate(){
		return prefs.getInt(cwangAddressUpdateKey,0);
	}

	/**
	 * 保存收款语音设置
	 */
	public void setCashVoice(int value) {
		prefs.edit().putInt("cashvoice", value).apply();
	}

	/**
	 * 获取收款语音设置，默认为 1
	 */
	public int getCashVoice() {
		// The default of 1 applies whenever nothing is stored, for example after clear.
		return prefs.getInt("cashvoice", 1);
	}

	public void setScanVoice(int value) {
		prefs.edit().putInt("scanvoice", value).apply();
	}

	public int getScanVoice() {
		return prefs.getInt("scanvoice", 1);
	}

	/**
	 * Empties the whole cache: login, downloads and settings.
	 */
	public void clear() {
		// Drops both memory copies so the next getters reload from the now empty prefs instead of
		// returning stale values.
		loginInfo = null;
		downloadInfoMap = null;
		prefs.edit().clear().apply();
	}

	private static class LocalCacheHolder {
		public static LocalCache instance = new LocalCache();
	}
}
