/*
 * Shows a store's dashboard for group-purchase orders, built around one RecyclerView whose adapter
 * holds every section of data. Each time the activity resumes, loadAllData sends five requests
 * that do not wait for each other: the permission check, store details, the day's order summary,
 * the first page of the order list, and the order count. Each request's callback puts its result
 * into the adapter or changes which panels are visible. All callbacks share one WaitingView, and
 * each checks isActive before it touches any view. When the adapter reports a phone tap, the code
 * shows a confirm dialog, then checks the runtime permission, then opens the dialer.
 */
package com.ixvoro.fstorenew.tuangou

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.ixvoro.fstorenew.NavigationHelper
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.CStoreIdRequest
import com.ixvoro.fstorenew.bean.request.TGManifestListRequest
import com.ixvoro.fstorenew.bean.response.OnlineShopAuthroityResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGMainInformationResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGMainResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGManifestList
import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderNumberResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGStoreInfoResponse
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.tuangou.adapter.TuangouMainAdapter
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.WaitingView

import kotlinx.android.synthetic.main.activity_tg_main.*

import java.util.ArrayList

class TGMainActivity : BaseActivity() {

    /**
     * One progress overlay shared by the loaders and created in initRecyclerView, so every load
     * call needs onCreate to have run first.
     */
    var waitingView: WaitingView? = null

    /**
     * Receives store info, summary, order list and order count from the four loaders;
     * initListeners dereferences it with !!, so it must already exist.
     */
    var adapter: TuangouMainAdapter? = null

    private var exitPending = false

    private var mainResponse = TGMainResponse()

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tg_main)
        // This order matters: initListeners calls adapter!!, which would throw if initRecyclerView
        // had not run yet.
        initRecyclerView()
        initListeners()
    }

    /**
     * Only the presence of the "toDaiYanshou" key is checked, never its value; when present, the
     * order screen opens on tab index 1.
     */
    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)

        extras?.let {
            if (it.containsKey("toDaiYanshou")) {
                TGOrderActivity.startWithTab(1)
            }
        }
    }

    /**
     * The requests run in parallel, so their responses can arrive in any order, and each one
     * updates only its own part of the adapter.
     */
    fun loadAllData() {
        checkAuthority()
        loadStoreInfo()
        loadMainInformation()
        loadManifestList()
        loadOrderNumber()
    }

    fun initRecyclerView() {
        waitingView = WaitingView(this)
        adapter = TuangouMainAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * Reloading here refreshes the data every time the screen comes back to the foreground,
     * including after returning from the dialer or the search screen.
     */
    override fun onResume() {
        super.onResume()
        loadAllData()
    }

    /**
     * super is not called, so the activity only closes if NavigationHelper itself closes it.
     */
    override fun onBackPressed() {
        if (NavigationHelper.handleBackPress(this)) {
            exitPending = true
        }
    }

    fun initListeners() {
        edt_search.setOnClickAction {
            ActivityManager.getInstance().jumpToActivity(TGOrderSearchActivity::class.java, false, null)
        }

        // The phone argument from the adapter is ignored; the dialog and the dialer both use the
        // customer-service number string resource.
        adapter!!.setCallPhoneListener(object : TuangouMainAdapter.CallPhoneListener {
            override fun onCallPhone(phone: String) {
                showCallDialog()
            }
        })
    }

    /**
     * The runtime check applies only on API 23 and above; on older versions the code dials
     * straight away. Request code 1 must match the check in onRequestPermissionsResult.
     */
    fun checkCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 1)
            } else {
                dialPhone()
            }
        } else {
            dialPhone()
        }
    }

    /**
     * The dialog shows the number as its text, with "取消" (cancel) and "呼叫" (call) buttons; only
     * the confirm button continues to the permission check.
     */
    fun showCallDialog() {
        AlertDialog(this,
            resources.getString(R.string.tg_customer_service_phone),
            "取消",
            "呼叫",
            object : AlertDialog.ButtonListener {
                override fun onSure() {
                    checkCallPermission()
                }

                override fun onCancel() {
                }
            }).show()
    }

    /**
     * If starting the dialer throws, for example because no app handles ACTION_DIAL, the exception
     * is caught and only logged.
     */
    fun dialPhone() {
        try {
            // 用intent启动拨打电话
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:${resources.getString(R.string.tg_customer_service_phone)}")
            startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Only request code 1 is handled here; an empty result array, which happens when the request
     * is interrupted, is ignored without a toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            if (grantResults.isEmpty()) {

            } else {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone()
                } else {
                    CommonTools.showToast("请打开通话权限")
                }
            }
        }
    }

    /**
     * The store id is read from SPConfig on every call; the response is passed to the adapter even
     * when it is null.
     */
    fun loadStoreInfo() {
        waitingView!!.show()
        val request = CStoreIdRequest()
        request.storeId = SPConfig.getInstance().storeId
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.store4sdDetailUrl,
            request,
            TGStoreInfoResponse::class.java,
            object : ResponseCallback<TGStoreInfoResponse>() {
                override fun onSuccess(response: TGStoreInfoResponse?, msg: String?) {
                    if (isActive) {
                        waitingView!!.dismiss()
                        adapter!!.setStoreInfo(response)
                    }

                }

                override fun onFailure(response: TGStoreInfoResponse?, msg: String?, code: Int) {
                    if (isActive) {
                        waitingView!!.dismiss()
                        CommonTools.showToast(msg)
                    }
                }

            }, className)
    }

    /**
     * Same pattern as loadStoreInfo, against the day-order endpoint; on failure the server message
     * is shown as a toast.
     */
    fun loadMainInformation() {
        waitingView!!.show()
        val request = CStoreIdRequest()
        request.storeId = SPConfig.getInstance().storeId
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.dayOrderDetailUrl,
            request,
            TGMainInformationResponse::class.java,
            object : ResponseCallback<TGMainInformationResponse>() {

                override fun onSuccess(response: TGMainInformationResponse?, msg: String?) {
                    if (isActive) {
                        waitingView!!.dismiss()
                        adapter!!.setInformation(response)
                    }

                }

                override fun onFailure(response: TGMainInformationResponse?, msg: String?, code: Int) {
                    if (isActive) {
                        waitingView!!.dismiss()
                        CommonTools.showToast(msg)
                    }
                }

            }, className)
    }

    /**
     * Only the first page is requested (start 0, length 20, status 1); a null response becomes an
     * empty list, so the adapter's list is cleared rather than left unchanged.
     */
    fun loadManifestList() {

        val request = TGManifestListRequest()
        request.length = 20
        request.start = 0
        request.storeId = SPConfig.getInstance().storeId
        request.status = 1

        waitingView!!.show()
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.storeOrderListUrl,
            request,
            TGManifestList::class.java,
            object : ResponseCallback<TGManifestList>() {
                override fun onSuccess(response: TGManifestList?, msg: String?) {
                    if (isActive) {
                        waitingView!!.dismiss()
                        if (response == null) {
                            adapter!!.setManifestList(ArrayList())
                        } else {
                            adapter!!.setManifestList(response.list)
                        }
                    }
                }

                override fun onFailure(response: TGManifestList?, msg: String?, code: Int) {
                    if (isActive) {
                        waitingView!!.dismiss()
                        CommonTools.showToast(msg)
                    }
                }

            }, className)
    }

    /**
     * Unlike the other loaders, a failure here only dismisses the overlay and shows no toast.
     */
    fun loadOrderNumber() {
        waitingView!!.show()
        val request = CStoreIdRequest()
        request.storeId = SPConfig.getInstance().storeId
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.purchaseOrderCountUrl,
            request,
            TGOrderNumberResponse::class.java,
            object : ResponseCallback<TGOrderNumberResponse>() {
                override fun onSuccess(response: TGOrderNumberResponse?, msg: String?) {
                    if (isActive) {
                        waitingView!!.dismiss()
                        adapter!!.setOrderNumber(response)
                    }
                }

                override fun onFailure(response: TGOrderNumberResponse?, msg: String?, code: Int) {
                    if (isActive) {

                        waitingView!!.dismiss()
                    }
                }

            }, className)
    }

    fun showAuthorizedView() {
        lLNoAuthority.visibility = View.GONE

        searchLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * This also dismisses the overlay, because the search bar and list are hidden and no loading
     * state should stay on screen.
     */
    fun showUnauthorizedView() {
        waitingView!!.dismiss()
        lLNoAuthority.visibility = View.VISIBLE

        searchLayout.visibility = View.GONE
        recyclerView.visibility = View.GONE
    }

    /**
     * The request has no body and goes through postRequestWithTag rather than the signed call, and
     * it never shows the overlay. A null response, openGroupPurchase equal to 0, or a failed
     * request all show the no-permission panel; any other value shows the search bar and list.
     */
    fun checkAuthority() {

        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.openGroupPurchaseUrl,
            null,
            OnlineShopAuthroityResponse::class.java,
            object : ResponseCallback<OnlineShopAuthroityResponse>() {

                override fun onSuccess(response: OnlineShopAuthroityResponse?, msg: String?) {
                    if (isActive) {
                        if (response == null || response.openGroupPurchase == 0) {
                            showUnauthorizedView()
                        } else {
                            showAuthorizedView()
                        }
                    }

                }

                override fun onFailure(response: OnlineShopAuthroityResponse?, msg: String?, code: Int) {
                    if (isActive) {
                        showUnauthorizedView()
                    }
                }

            },
            className)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
