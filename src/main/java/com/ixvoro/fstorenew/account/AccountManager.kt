package com.ixvoro.fstorenew.account

import android.text.TextUtils
import com.ixvoro.fstorenew.cache.LocalCache

/**
 * What the cached login says about the account. A BEST_STORE account works in MainActivity; every
 * other store type works in the group-buying shell (TGTwoTabMainActivity), which a BEST_STORE
 * account can also open as a sub-page.
 */
object AccountManager {

    /**
     * The store type of the cached login (LoginInfoModel.lv1StoreType), null without one.
     */
    @JvmStatic
    fun getStoreType(): String? = LocalCache.getInstance().loginInfo?.lv1StoreType

    /**
     * True when the group-buying shell is the account's main page.
     */
    @JvmStatic
    fun isTuanGou(): Boolean {
        val storeType = getStoreType()
        return storeType != null && storeType != "BEST_STORE"
    }

    @JvmStatic
    val isStoreAccount: Boolean
        get() = isTuanGou()

    /**
     * Back on the group-buying shell goes to the home screen only where the shell is the main page.
     */
    @JvmStatic
    fun shouldReturnToMain(): Boolean = isTuanGou()

    /**
     * Logged in (a token is cached) with the group-buying shell as the main page.
     */
    @JvmStatic
    fun isLoggedIn(): Boolean {
        val loginInfo = LocalCache.getInstance().loginInfo
        return loginInfo != null && !TextUtils.isEmpty(loginInfo.token) && isTuanGou()
    }
}
