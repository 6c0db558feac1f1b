/*
 * Runs the group-buying store settings screen: it shows store details fetched from the server and
 * offers shop editing, a customer-service call, logout and, when logged in, an app update check.
 * Login state at view creation decides which toolbar and rows appear and whether an ApkHelper
 * update checker is built with a listener that writes progress into tvProgress. Store details
 * reload on every resume and every time the fragment is unhidden, with onResume gated by the
 * hidden flag that onHiddenChanged keeps. Every network callback checks isActivityAlive before
 * touching views and dismisses the shared loadingView that was shown before the request. Calling
 * goes from a confirm dialog to a CALL_PHONE check with request code 1 and then a dial intent.
 */
package com.ixvoro.fstorenew.tuangou

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvoro.fstorenew.NavigationHelper
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.account.AccountManager
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.DownloadModel
import com.ixvoro.fstorenew.bean.request.CStoreIdRequest
import com.ixvoro.fstorenew.bean.response.tuangou.TGStoreInfoResponse
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.image.ImageLoader
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.util.upgrade.ApkHelper
import com.ixvoro.fstorenew.util.upgrade.DownloadManager
import com.ixvoro.fstorenew.view.LoginActivity
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.LoadingFragment
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.WaitingView
import kotlinx.android.synthetic.main.fragment_tg_setting.*

class TuangouSettingsFragment : LoadingFragment() {

    // Created in initViews, which must run before loadStoreInfo or logout because both dereference
    // it with !!.
    var loadingView: WaitingView? = null
        private set
    // Stays null unless the user was logged in when initViews ran, so every use goes through a
    // null-safe call or a prior null check.
    var downloader: ApkHelper? = null
        private set
    // Assigned only in initDownloadListener, so reading it before that throws; onHiddenChanged
    // reads it only after seeing a non-null downloader, which implies it was set.
    lateinit var mDownloadListener: DownloadManager.UpdateListener
    // Mirrors the last onHiddenChanged value, starting false, so onResume skips the store request
    // while another fragment is showing.
    private var hidden: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tg_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        bindClickListeners()
    }

    // The logged-in branch shows logout, the group toolbar and the update row; the logged-out
    // branch shows the plain toolbar with a back button instead.
    fun initViews() {
        loadingView = WaitingView(context)

        if (AccountManager.isLoggedIn()) {
            settings_fragment_tv_logout.visibility = View.VISIBLE
            toolbarNormal.visibility = View.GONE
            toolbarGroup.visibility = View.VISIBLE
            rlUpdate.visibility = View.VISIBLE

            initDownloadListener()
            tvVersionCode.text = "V" + CommonTools.getInstance().versionName

            // Does nothing while downloader is null.
            rlUpdate.setOnClickAction {
                downloader?.checkUpdate()
            }
        } else {
            rlUpdate.visibility = View.GONE
            settings_fragment_tv_logout.visibility = View.GONE
            toolbarNormal.visibility = View.VISIBLE
            toolbarGroup.visibility = View.GONE

            ivAddBack.setOnClickAction {
                // Login state is read again at click time, because it may have changed since
                // initViews chose this branch.
                if (AccountManager.isLoggedIn()) {
                    NavigationHelper.handleBackPress(context)
                } else {
                    ActivityManager.getInstance().finishLast()
                }
            }
        }
    }

    private fun initDownloadListener() {
        // Progress is shown as a percent string, e.g. 42 becomes "42%"; install, finish and error
        // all blank the text again.
        mDownloadListener = object : DownloadManager.UpdateListener {
            override fun onInstall() {
                tvProgress.text = null
            }

            override fun onProgress(progress: Int) {
                tvProgress.text = progress.toString() + "%"
            }

            override fun onFinish(latestModel: DownloadModel?) {
                tvProgress.text = null
                // The downloaded model is passed on to the shared update dialog, which needs the
                // current activity.
                DownloadManager.getInstance().showUpdateDialog(activity, latestModel, false)
            }

            override fun onError(e: Exception?) {
                tvProgress.text = null
                CommonTools.showToast("下载异常，请稍后重试")
            }
        }
        // The listener must exist before this line because it is handed to the ApkHelper
        // constructor.
        downloader = ApkHelper(this, false, mDownloadListener)
    }

    fun bindClickListeners() {
        ivEdit.setOnClickAction {
            ActivityManager.getInstance().jumpToActivity(TGEditShopInfoActivity::class.java, false, null)
        }
        llCustomerService.setOnClickAction {
            showCustomerServiceDialog()
        }
        settings_fragment_tv_logout.setOnClickAction {
            showLogoutDialog()
        }
    }


    fun showLogoutDialog() {
        val dialog = AlertDialog(context!!, "是否确认退出登录？", "取消", "确认", object : AlertDialog.ButtonListener {
            override fun onSure() {
                // Shown before the request and dismissed in both callbacks once the activity check
                // passes.
                loadingView!!.show()
                HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.logoutUrl,
                    null, null,
                    object : ResponseCallback<String>() {
                        override fun onSuccess(model: String?, serverMsg: String?) {
                            if (!isActivityAlive()) {
                                return
                            }

                            loadingView!!.dismiss()
                            // Saved login data is cleared first, then the top activity is
                            // finished, then LoginActivity is started with a "clear" extra.
                            SPConfig.getInstance().clearLoginInfo()
                            val extras = Bundle()
                            extras.putString("clear", "clear")
                            ActivityManager.getInstance().finishLast()
                            ActivityManager.getInstance().jumpToActivity(LoginActivity::class.java,
                                true, extras)
                        }

                        override fun onFailure(t: String?, serverMsg: String?, code: Int) {
                            if (!isActivityAlive()) {
                                return
                            }

                            loadingView!!.dismiss()
                            CommonTools.showToast(serverMsg)
                        }
                    }, networkTag
                )
            }

            override fun onCancel() {}
        })
        dialog.setCancel(true)
        dialog.show()
    }

    fun showCustomerServiceDialog() {
        // The same string resource is used as the dial number in dialPhone, so the shown number
        // and the dialed number match.
        val phone = resources.getString(R.string.tg_customer_service_phone)
        AlertDialog(context!!, phone, "取消", "呼叫", object : AlertDialog.ButtonListener {
            override fun onSure() {
                checkCallPhonePermission()
            }

            override fun onCancel() {}
        }).show()
    }

    fun dialPhone() {
        try {
            val intent = Intent(Intent.ACTION_DIAL)
            // A tel: URI makes ACTION_DIAL open the dialer with the number filled in.
            intent.data = Uri.parse("tel:"
              + resources.getString(R.string.tg_customer_service_phone))
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkCallPhonePermission() {
        // Below API 23 permissions are granted at install time, so the dialer opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context!!,
                            Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
                // The answer comes back through onRequestPermissionsResult with the same request
                // code 1.
                requestPermissions(
                    arrayOf(Manifest.permission.CALL_PHONE), 1
                )
            } else {
                dialPhone()
            }
        } else {
            dialPhone()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, which Android delivers when the request is interrupted, is
        // ignored without a toast.
        if (requestCode == 1 && !grantResults.isEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialPhone()
            } else {
                CommonTools.showToast("请打开通话权限")
            }
        }
    }

    fun loadStoreInfo() {
        loadingView!!.show()

        val request = CStoreIdRequest()
        // The store id comes from saved preferences, so the request depends on it having been
        // stored at login.
        request.storeId = SPConfig.getInstance().storeId

        HttpRequestManager.getInstance().postSignedRequest(
            ApiUrls.store4sdDetailUrl, request, TGStoreInfoResponse::class.java,
            object : ResponseCallback<TGStoreInfoResponse>() {
            override fun onSuccess(response: TGStoreInfoResponse?, serverMsg: String?) {
                if (!isActivityAlive()) {
                    return
                }

                loadingView!!.dismiss()

                // A null response leaves the views with their previous values.
                response?.let {
                    ImageLoader.loadImage(it.imageUrl, context, ivShop)
                    tvShopName.text = it.storeName
                    tvPhoneNumber.text = it.phone
                    // The five address parts are joined in this order with no separators between
                    // them.
                    tvAddress.text = CommonTools.nullToEmpty(it.province) +
                      CommonTools.nullToEmpty(it.city) + CommonTools.nullToEmpty(it.district) +
                      CommonTools.nullToEmpty(it.street) + CommonTools.nullToEmpty(it.detailAddress)
                }
            }

            override fun onFailure(response: TGStoreInfoResponse?, serverMsg: String?,
                                   code: Int) {
                if (!isActivityAlive()) {
                    return
                }

                loadingView!!.dismiss()
                CommonTools.showToast(serverMsg)
            }
        }, networkTag)
    }

    // Becoming visible reattaches progress reporting and reloads the store; becoming hidden clears
    // any download task.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden

        if (!hidden) {
            if (AccountManager.isLoggedIn()) {
                // initViews creates downloader and mDownloadListener only when logged in at that
                // time, so downloader is still null after a later login.
                if (downloader?.isDownloading == true) {
                    // Puts the listener back on a download still in progress so tvProgress keeps
                    // updating.
                    downloader!!.setListener(mDownloadListener)
                } else {
                    // With no active download any leftover percentage is cleared.
                    tvProgress.text = null
                }
            }
            // Runs whether or not the user is logged in.
            loadStoreInfo()
        } else {
            if (AccountManager.isLoggedIn()) {
                // Only the logged-in case needs this, since only then can a downloader exist.
                downloader?.clearTask()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Along with the reload in onHiddenChanged, each return to this screen fetches the store
        // again.
        if (!hidden) {
            loadStoreInfo()
        }
    }
}
