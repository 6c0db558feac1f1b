/*
 * Lists the suppliers fetched from the server so one can be chosen for a purchase order, then
 * returns to PurchaseAddActivity. handleExtras stores a name carried in from the caller and starts
 * loadSuppliers. That response marks the supplier with the same name as checked and records it in
 * selectedSupplier before handing the list to SupplierAdapter. Both back paths go through
 * returnToPurchaseAdd, which passes selectedSupplier on as JSON when one is set.
 */
package com.ixvoro.fstorenew.view.purchase

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.response.SupplierListResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.my.SupplierNewActivity
import com.ixvoro.fstorenew.view.purchase.adapter.SupplierAdapter
import com.ixvoro.fstorenew.widget.WaitingView
import kotlinx.android.synthetic.main.activity_supplier_select.*

class SupplierSelectActivity : BaseActivity() {
    // The name carried in from the caller; it is compared with each supplierName when the list
    // arrives.
    var selectedSupplierName: String? = null
    var adapter: SupplierAdapter? = null
    // Set when a loaded supplier's name matches selectedSupplierName; returnToPurchaseAdd sends it
    // back.
    var selectedSupplier: SupplierListResponse.Supplier? = null
    var waitingView: WaitingView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier_select)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackLoaded("选择供应商")
    }

    override fun handleExtras(bundle: Bundle?) {
        super.handleExtras(bundle)
        // Needs a non-null bundle. The name is stored before loadSuppliers runs, so the match in
        // onSuccess sees it.
        if (bundle!!.containsKey("SelectSupplierName")) {
            recyclerView.scrollToPosition(0)
            selectedSupplierName = bundle.getString("SelectSupplierName")
        }
        // Runs for every bundle that is handled, with or without a name, and reloads the whole
        // list.
        loadSuppliers()
    }

    override fun onBackPressed() {
        returnToPurchaseAdd()
    }

    fun returnToPurchaseAdd() {
        val bundle = Bundle()
        // With a selection, the bundle carries it as JSON under the adapter's key; without one, an
        // empty bundle is sent, so the add screen gets no supplier key.
        if (null != selectedSupplier) {
            bundle.putString(
                SupplierAdapter.getSupplierKey(),
                GsonHelper.getGson().toJson(selectedSupplier)
            )
            ActivityManager.getInstance().jumpToActivity(PurchaseAddActivity::class.java, true, bundle)
        } else {
            ActivityManager.getInstance().jumpToActivity(PurchaseAddActivity::class.java, true, bundle)
        }
    }

    fun initViews() {
        toolBar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                returnToPurchaseAdd()
            }
        })
        llAdd.setOnClickListener(AddSupplierClickListener)
        waitingView = WaitingView(this)
        adapter = SupplierAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    fun loadSuppliers() {
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(
            ApiUrls.supplierPageListUrl, null,
            SupplierListResponse::class.java, object : ResponseCallback<SupplierListResponse>() {
                override fun onSuccess(data: SupplierListResponse?, message: String?) {
                    if (isActive) {
                        waitingView!!.dismiss()
                        // A null or empty list leaves the views as they are, so the list is shown
                        // only when it has entries.
                        if (data != null && !CommonTools.isListEmpty(data.list)) {
                            showSupplierList()
                            for (model in data.list) {
                                // Every supplier with a matching name gets isCheck; if names
                                // repeat, selectedSupplier ends up as the last match.
                                if (model.supplierName.equals(selectedSupplierName)) {
                                    model.isCheck = true
                                    selectedSupplier = model
                                }
                            }
                            // The flags are set before setSuppliers, so the adapter receives a
                            // list that is already marked.
                            adapter!!.setSuppliers(data.list)
                        }
                    }
                }

                override fun onFailure(
                    data: SupplierListResponse?,
                    message: String?,
                    code: Int
                ) {
                    if (isActive) {
                        waitingView!!.dismiss()
                        CommonTools.showToast(message)
                    }
                }
            }, className
        )
    }

    fun showSupplierList() {
        recyclerView.visibility = View.VISIBLE
        llRootEmpty.visibility = View.GONE
    }

    // Opens SupplierNewActivity with a SelectSupplierActivity key in its bundle; this code sets
    // only that the key is present.
    object AddSupplierClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Bundle()
            intent.putString("SelectSupplierActivity","")
            ActivityManager.getInstance().jumpToActivity(SupplierNewActivity::class.java, false, intent)
        }
    }
}
