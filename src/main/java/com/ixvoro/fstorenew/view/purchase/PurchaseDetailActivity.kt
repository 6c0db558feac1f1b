/*
 * Shows one purchase order fetched from the server and lets the user delete it or open it for
 * editing. handleExtras takes the order id from the bundle and requests the detail. A successful
 * response is kept in purchaseDetail and drawn by showDetail, and the edit button later hands that
 * same object to PurchaseAddActivity as JSON. Deletion posts the stored id and, on success, jumps
 * back to PurchaseListActivity. Each network callback changes views only while isActive is true,
 * and the shared waitingView is shown before each request and dismissed in both callbacks.
 */
package com.ixvoro.fstorenew.view.purchase

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.response.PurchaseDetailResp
import com.ixvoro.fstorenew.bean.response.PurchaseSkuResp
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.DateUtils
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.ThrottledClickListener
import com.ixvoro.fstorenew.widget.WaitingView
import kotlinx.android.synthetic.main.activity_purchase_detail.*
import java.util.Date

class PurchaseDetailActivity : BaseActivity() {
    /**
     * Stays null until handleExtras reads it from the bundle, which is why the delete button
     * checks it first.
     */
    var purchaseId: Long? = null
    /**
     * The last successful detail response; showDetail reads it and the edit button serializes it,
     * so both depend on the fetch having succeeded.
     */
    private var purchaseDetail: PurchaseDetailResp? = null
    private var context: Context? = null
    /**
     * Created in initViews; every double-bang use below needs initViews to have run first.
     */
    private var waitingView: WaitingView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_detail)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackLoaded("查看入库单")
    }

    fun initViews() {
        context = this
        waitingView = WaitingView(this)
        activity_purchase_detail_toolbar.setNavigationOnClickListener(BackClickListener)
        activity_purchase_detail_tv_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Guards clicks made before handleExtras stored an id; once a bundle was handled,
                // getLong returns 0 for a missing key, so the id is no longer null.
                if (purchaseId == null) {
                    return
                }
                Analytics.trackClick("删除入库单")
                AlertDialog(
                    this@PurchaseDetailActivity, "确定删除当前进货单？",
                    "取消", "删除", object : AlertDialog.ButtonListener {
                        override fun onSure() {
                            waitingView!!.show()
                            val params = HashMap<String, String>()
                            // The id is sent as its decimal string, so an id of 42 is posted as
                            // "42".
                            params["purchaseOrderId"] = purchaseId.toString()
                            HttpRequestManager.getInstance().postRequestWithTag(
                                ApiUrls.deletePurchaseOrderUrl,
                                params, String::class.java,
                                object : ResponseCallback<String>() {
                                    override fun onSuccess(data: String?, message: String?) {
                                        // The dismiss, toast and jump back all run only while
                                        // isActive is true.
                                        if (isActive) {
                                            waitingView!!.dismiss()
                                            CommonTools.showCustomToast("该进货单已删除", true)
                                            val bundle = Bundle()
                                            // Uses the purchaseDelete key, a different marker from
                                            // the needRefreshList key sent after code 901.
                                            bundle.putString("purchaseDelete", "refresh")
                                            ActivityManager.getInstance().jumpToActivity(
                                                PurchaseListActivity::class.java,
                                                true, bundle
                                            )
                                        }
                                    }

                                    override fun onFailure(data: String?, message: String?, code: Int) {
                                        if (isActive) {
                                            waitingView!!.dismiss()
                                            CommonTools.showToast(message)
                                        }
                                    }
                                }, className
                            )
                        }

                        override fun onCancel() {

                        }
                    }).show()
            }
        })
        activity_purchase_detail_tv_edit.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick() {
                Analytics.trackClick("编辑入库单")
                val bundle = Bundle()
                // Passes the whole current detail as JSON; if the detail never loaded,
                // purchaseDetail is null and Gson writes the literal null.
                bundle.putString("purchaseDetail", GsonHelper.getGson().toJson(purchaseDetail))
                ActivityManager.getInstance().jumpToActivity(
                    PurchaseAddActivity::class.java,
                    true, bundle
                )
            }
        })
    }

    /**
     * A stateless singleton that keeps no reference to this activity; it uses the same
     * ActivityManager.finishLast call as onBackPressed.
     */
    object BackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ActivityManager.getInstance().finishLast()
        }
    }

    /**
     * A null bundle does nothing, so no request is made and the views stay empty.
     */
    override fun handleExtras(bundle: Bundle?) {
        super.handleExtras(bundle)
        if (bundle != null) {
            // Relies on initViews having created waitingView before this runs.
            waitingView!!.show()
            val params = HashMap<String, String>()
            purchaseId = bundle.getLong("purchaseId")
            params.put("id", purchaseId.toString())
            HttpRequestManager.getInstance().postRequestWithTag(
                ApiUrls.purchaseOrderDetailItemUrl,
                params, PurchaseDetailResp::class.java, object :
                    ResponseCallback<PurchaseDetailResp>() {

                    override fun onSuccess(data: PurchaseDetailResp?, message: String?) {
                        if (isActive) {
                            waitingView!!.dismiss()
                            // A null body on success is ignored: the spinner is hidden but nothing
                            // is drawn.
                            if (data != null) {
                                purchaseDetail = data
                                showDetail()
                            }
                        }
                    }

                    override fun onFailure(data: PurchaseDetailResp?, message: String?, code: Int) {
                        if (isActive) {
                            waitingView!!.dismiss()
                            if (code != 901) {
                                CommonTools.showToast(message)
                            } else {
                                CommonTools.showToast(message)
                                // Code 901: go back to the refreshed list after a short delay
                                Handler().postDelayed(RefreshListRunnable, 2500)
                            }
                        }
                    }
                }, className
            )
        }
    }

    /**
     * Declared as an object so the delayed post keeps no reference to the activity; 2500 ms after
     * it is posted, it jumps to PurchaseListActivity with the needRefreshList marker.
     */
    private object RefreshListRunnable : Runnable {
        override fun run() {
            val bundle = Bundle()
            bundle.putString("needRefreshList", "needRefreshList")
            ActivityManager.getInstance().jumpToActivity(
                PurchaseListActivity::class.java, true, bundle
            )
        }
    }

    /**
     * Needs a loaded detail whose lastUpdateTime, list and totalAmount are not null, since each is
     * force-unwrapped and a null value throws.
     */
    fun showDetail() {
        activity_purchase_detail_tv_purchase_code.text = purchaseDetail?.orderCode
        activity_purchase_detail_tv_time.text =
            DateUtils.formatDate(
                Date(purchaseDetail?.lastUpdateTime!!),
                DateUtils.dateMinuteFormat
            )
        activity_purchase_detail_tv_supplier.text = purchaseDetail?.supplier
        // Clearing first stops rows from piling up if showDetail runs again.
        activity_purchase_detail_ll_skus.removeAllViews()
        for (model in purchaseDetail?.list!!) {
            val view = SkuItemView(context!!)
            view.bind(model)
            activity_purchase_detail_ll_skus.addView(view.itemView)
        }
        activity_purchase_detail_tv_count.text = "共 " + purchaseDetail?.totalNum + " 件商品"
        activity_purchase_detail_tv_amount.text =
            "¥" + CommonTools.formatDecimal(purchaseDetail?.totalAmount!!.toDouble(), 2)
        // Only the WAIT_CHECK status shows the operate bar and hides the done label; any other
        // status, including null, does the reverse.
        if (purchaseDetail!!.status.equals("WAIT_CHECK")) {
            activity_purchase_detail_ll_operate.visibility = View.VISIBLE
            activity_purchase_detail_tv_done.visibility = View.GONE
        } else {
            activity_purchase_detail_ll_operate.visibility = View.GONE
            activity_purchase_detail_tv_done.visibility = View.VISIBLE
        }
    }

    /**
     * Wraps one inflated row; showDetail builds one for each entry in the list and adds its
     * itemView to the container.
     */
    class SkuItemView(context: Context) {
        var itemView: View?
        init {
            // Inflated without a parent; showDetail attaches it with addView.
            itemView = View.inflate(context, R.layout.view_purchase_detail_sku_layout, null)
        }

        /**
         * Fills the four text views; a null field is joined into the text as the word null.
         */
        fun bind(model: PurchaseSkuResp) {
            itemView!!.findViewById<TextView>(R.id.purchase_detail_sku_tv_name).text = model.skuName
            itemView!!.findViewById<TextView>(R.id.purchase_detail_sku_tv_num).text =
                "数量：" + model.buynum
            itemView!!.findViewById<TextView>(R.id.purchase_detail_sku_tv_price).text =
                "单价：¥" + model.costprice
            itemView!!.findViewById<TextView>(R.id.purchase_detail_sku_tv_amount).text =
                "总价：¥" + model.amount
        }
    }

    /**
     * Skips the default back handling and uses the same ActivityManager path as the toolbar.
     */
    override fun onBackPressed() {
        ActivityManager.getInstance().finishLast()
    }
}
