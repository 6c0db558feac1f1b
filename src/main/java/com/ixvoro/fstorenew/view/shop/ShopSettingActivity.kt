/*
 * Edits the online shop's settings with one load and one save. onCreate wires the clicks and calls
 * loadStoreInfo, whose reply is kept in storeInfo and copied into the views. saveStoreInfo builds
 * the update from that kept reply plus the edited views, so it needs a loaded reply first and
 * reloads otherwise. Both requests are tagged with className, so BaseActivity cancels them when
 * the screen is destroyed, and every callback does nothing once isActive is false.
 * backOnlineMarket is set in handleExtras, which BaseActivity calls from onStart after this
 * onCreate, and it is read only after a successful save.
 */
package com.ixvoro.fstorenew.view.shop

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.OnlineUpdateStoreInfoRequest
import com.ixvoro.fstorenew.bean.response.OnlineStoreInfoResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.MainActivity
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.CommonActivity
import com.ixvoro.fstorenew.widget.WaitingView

/**
 * Online-shop settings: loads the shop info, lets the business hours (BusinessTimerDialog),
 * starting price, delivery area, phone, address and online-stock switch be edited, and saves them
 * with the version that was loaded. Opened from the online overview; with
 * EXTRA_BACK_ONLINE_MARKET true a save returns to the overview's screen.
 */
class ShopSettingActivity : CommonActivity() {
    companion object {
        const val EXTRA_BACK_ONLINE_MARKET = "backOnlineMarket"
    }

    /**
     * Stays false unless the start extra sets it; it decides where a successful save leads.
     */
    private var backOnlineMarket = false
    /**
     * The last reply that came with a body; its ids, region, image and status are sent back
     * unchanged on save. Null until such a load succeeds.
     */
    private var storeInfo: OnlineStoreInfoResponse? = null
    private var waitingView: WaitingView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_setting)
        // Created before any request or click can reach the callbacks, so the !! on waitingView
        // holds in them.
        waitingView = WaitingView(this)
        // Back goes through ActivityManager, which removes the newest screen from its stack and
        // finishes it.
        findViewById<Toolbar>(ViewIds.toolBar).setNavigationOnClickListener { ActivityManager.getInstance().finishLast() }
        findViewById<TextView>(ViewIds.tvStartTime).setOnClickAction { pickTime(0) }
        findViewById<TextView>(ViewIds.tvEndTime).setOnClickAction { pickTime(1) }
        findViewById<TextView>(ViewIds.tvSave).setOnClickAction { saveStoreInfo() }
        loadStoreInfo()
    }

    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        backOnlineMarket = extras?.getBoolean(EXTRA_BACK_ONLINE_MARKET, false) ?: false
    }

    fun loadStoreInfo() {
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.onlineStoreDetailUrl, null,
                OnlineStoreInfoResponse::class.java, object : ResponseCallback<OnlineStoreInfoResponse>() {
            override fun onSuccess(response: OnlineStoreInfoResponse?, message: String?) {
                if (isActive) {
                    waitingView!!.dismiss()
                    // A success without a body hides the loading view but leaves storeInfo as it
                    // was, so with no earlier load a later save reloads instead.
                    if (response != null) {
                        storeInfo = response
                        showStoreInfo(response)
                    }
                }
            }

            override fun onFailure(response: OnlineStoreInfoResponse?, message: String?, code: Int) {
                if (isActive) {
                    waitingView!!.dismiss()
                    CommonTools.showToast(message)
                }
            }
        }, className)
    }

    private fun showStoreInfo(info: OnlineStoreInfoResponse) {
        findViewById<TextView>(ViewIds.tvShopName).text = info.shopName ?: ""
        findViewById<TextView>(ViewIds.tvStartTime).text = info.businessStartTime ?: ""
        findViewById<TextView>(ViewIds.tvEndTime).text = info.businessEndTime ?: ""
        findViewById<EditText>(ViewIds.etStartingPrice).setText(info.startingPrice ?: "")
        findViewById<EditText>(ViewIds.etServiceArea).setText(info.serviceArea ?: "")
        findViewById<EditText>(ViewIds.etTelephone).setText(info.telephoneNumber ?: "")
        findViewById<EditText>(ViewIds.etDetailAddress).setText(info.detailAddress ?: "")
        // Only 1 turns the switch on; 0, null or any other value leaves it off.
        findViewById<Switch>(ViewIds.switchOnlineStock).isChecked = info.onlineStockAvailable == 1
    }

    /**
     * 0 picks the opening time, 1 the closing time; the end picker starts from the chosen start.
     */
    private fun pickTime(type: Int) {
        val view = findViewById<TextView>(if (type == 0) ViewIds.tvStartTime else ViewIds.tvEndTime)
        // The start and current times are both parsed from the shown text. For example, "09:30"
        // gives [9, 30], and an empty field gives [0, 0].
        val start = parseTime(findViewById<TextView>(ViewIds.tvStartTime).text.toString())
        val current = parseTime(view.text.toString())
        val dialog = BusinessTimerDialog.newInstance(type, current[0], current[1], start[0], start[1])
        dialog.setTimerListener(object : BusinessTimerDialog.TimerListener {
            // The chosen text is shown as is; it is checked only for being empty when saving.
            override fun onTimeSelected(time: String) {
                view.text = time
            }
        })
        dialog.show(supportFragmentManager, "BusinessTimerDialog")
    }

    /** "HH:mm" to [hour, minute]; anything else gives 0:00. */
    private fun parseTime(time: String): IntArray {
        val parts = time.split(":")
        if (parts.size == 2) {
            val hour = parts[0].trim().toIntOrNull()
            val minute = parts[1].trim().toIntOrNull()
            if (hour != null && minute != null) {
                return intArrayOf(hour, minute)
            }
        }
        return intArrayOf(0, 0)
    }

    fun saveStoreInfo() {
        val info = storeInfo
        // Without a loaded reply there are no ids or version to send, so the tap only reloads and
        // nothing is saved.
        if (info == null) {
            loadStoreInfo()
            return
        }
        val startTime = findViewById<TextView>(ViewIds.tvStartTime).text.toString()
        val endTime = findViewById<TextView>(ViewIds.tvEndTime).text.toString()
        // Either time still empty, because it was never loaded or picked, stops the save with a
        // toast asking for business hours.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            CommonTools.showToast("请选择营业时间")
            return
        }
        val request = OnlineUpdateStoreInfoRequest()
        request.businessStartTime = startTime
        request.businessEndTime = endTime
        request.city = info.city
        request.county = info.county
        request.province = info.province
        request.detailAddress = findViewById<EditText>(ViewIds.etDetailAddress).text.toString().trim()
        request.o2oUserId = info.o2oUserId
        request.onlineStockAvailable = if (findViewById<Switch>(ViewIds.switchOnlineStock).isChecked) 1 else 0
        request.serviceArea = findViewById<EditText>(ViewIds.etServiceArea).text.toString().trim()
        // Unparsable text gives null, e.g. "" or "abc", while "12.50" gives 12.5.
        request.startingPrice = findViewById<EditText>(ViewIds.etStartingPrice).text.toString().trim().toDoubleOrNull()
        request.storeId = info.storeId
        request.storeImageUrl = info.storeImageUrl
        // A missing status is sent as 0.
        request.storeStatus = info.storeStatus ?: 0
        request.telephoneNumber = findViewById<EditText>(ViewIds.etTelephone).text.toString().trim()
        request.version = info.version
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.updateOnlineStoreInfoUrl, request,
                String::class.java, object : ResponseCallback<String>() {
            override fun onSuccess(response: String?, message: String?) {
                if (isActive) {
                    waitingView!!.dismiss()
                    CommonTools.showToast("保存成功")
                    // backToActivity finishes every screen above the newest MainActivity, or
                    // starts MainActivity when none is open. Otherwise only the newest screen on
                    // the stack is finished.
                    if (backOnlineMarket) {
                        ActivityManager.getInstance().backToActivity(MainActivity::class.java)
                    } else {
                        ActivityManager.getInstance().finishLast()
                    }
                }
            }

            override fun onFailure(response: String?, message: String?, code: Int) {
                if (isActive) {
                    waitingView!!.dismiss()
                    // The reply's message is shown as is, and storeInfo and the edited fields are
                    // kept, so the user can tap save again.
                    CommonTools.showToast(message)
                }
            }
        }, className)
    }
}
