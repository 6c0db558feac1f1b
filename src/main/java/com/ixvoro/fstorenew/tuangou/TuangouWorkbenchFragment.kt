/*
 * Shows a group-purchase workbench whose list is filled by a TGMainAdapter from three signed
 * network requests, and whose visibility depends on a separate authority request. onViewCreated
 * builds the views, the adapter and the shared WaitingView, so they exist before onResume or
 * onHiddenChanged calls loadData. loadData issues all four requests at once without waiting on
 * each other. Each reply is applied only if isActivityAlive() is true: it dismisses the waiting
 * view and hands its data to the adapter, or switches between the no-authority panel and the list.
 * The hasAuthority flag set by the authority reply decides what the search box click does.
 */
package com.ixvoro.fstorenew.tuangou

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixvoro.fstorenew.NavigationHelper
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.account.AccountManager
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.CStoreIdRequest
import com.ixvoro.fstorenew.bean.request.TGManifestListRequest
import com.ixvoro.fstorenew.bean.response.OnlineShopAuthroityResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGMainInformationResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGManifestList
import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderNumberResponse
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.tuangou.adapter.TGMainAdapter
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.util.upgrade.ApkHelper
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.LoadingFragment
import com.ixvoro.fstorenew.widget.WaitingView

class TuangouWorkbenchFragment : LoadingFragment() {

    /**
     * Stays null until initViews runs; every load callback dereferences it with !!, so a load
     * started before onViewCreated would throw.
     */
    private var adapter: TGMainAdapter? = null
    private var loadingView: WaitingView? = null
    /**
     * Mirrors the last onHiddenChanged value so onResume skips reloading while this fragment is
     * hidden behind another in the same container.
     */
    private var hidden = false
    /**
     * Starts true, so the search box opens the search screen until a checkAuthority reply says
     * otherwise.
     */
    private var hasAuthority = true
    /**
     * Assigned only for store accounts in initApkHelper; reading it for any other account throws,
     * which is why each use checks isStoreAccount first.
     */
    lateinit var mApkHelper: ApkHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tg_workbench, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initViews must run first because it creates loadingView and adapter, which the data
        // loads triggered from onResume rely on.
        initViews()
        initClickListeners()
        initApkHelper()
    }

    private fun initApkHelper() {
        if (AccountManager.isStoreAccount) {
            mApkHelper = ApkHelper(this, true)
            mApkHelper.checkUpdate()
        }
    }

    fun getAdapter(): TGMainAdapter? {
        return adapter
    }

    /**
     * The requests run in parallel and share one WaitingView, so whichever reply arrives first
     * dismisses it. The data requests are sent whether or not authority is granted.
     */
    fun loadData() {
        checkAuthority()
        loadMainInformation()
        loadManifestList()
        loadOrderNumber()
    }

    fun initViews() {
        // Store accounts hide the back arrow, but its click handler below still keeps a
        // store-account branch.
        if (AccountManager.isStoreAccount) {
            requireView().findViewById<ImageView>(ViewIds.ivAddBack).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(ViewIds.ivAddBack).visibility = View.VISIBLE
        }
        loadingView = WaitingView(getHostContext())
        // Needs a non-null host context here; the fragment must be attached when this runs.
        adapter = TGMainAdapter(getHostContext()!!)
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(getHostContext())
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }

    fun initClickListeners() {
        requireView().findViewById<EditText>(ViewIds.edt_search).setOnClickAction {
            // Reads the flag at click time. Before the authority reply arrives it is still true,
            // so search is allowed.
            if (hasAuthority()) {
                ActivityManager.getInstance().jumpToActivity(TGOrderSearchActivity::class.java, false, null)
            } else {
                CommonTools.showToast("暂未开通团购业务")
            }
        }
        requireView().findViewById<ImageView>(ViewIds.ivAddBack).setOnClickAction {
            // Store accounts route back through NavigationHelper; other accounts close the top
            // activity tracked by ActivityManager.
            if (AccountManager.isStoreAccount) {
                NavigationHelper.handleBackPress(getHostContext())
            } else {
                ActivityManager.getInstance().finishLast()
            }
        }
    }

    fun loadMainInformation() {
        loadingView!!.show()
        val request = CStoreIdRequest()
        // The store id is read from SPConfig on every call, so a changed id is used by the next
        // load.
        request.storeId = SPConfig.getInstance().storeId
        HttpRequestManager.getInstance().postSignedRequest(
            ApiUrls.dayOrderDetailUrl,
            request,
            TGMainInformationResponse::class.java,
            object : ResponseCallback<TGMainInformationResponse>() {
                override fun onSuccess(response: TGMainInformationResponse?, msg: String?) {
                    if (isActivityAlive()) {
                        getLoadingView()!!.dismiss()
                        // A null response is passed to the adapter unchanged.
                        getAdapter()!!.setInformationResponse(response)
                    }
                }

                override fun onFailure(response: TGMainInformationResponse?, msg: String?, code: Int) {
                    if (isActivityAlive()) {
                        getLoadingView()!!.dismiss()
                        CommonTools.showToast(msg)
                    }
                }
            },
            networkTag
        )
    }

    fun loadManifestList() {
        val request = TGManifestListRequest()
        // Requests only the first page (start 0, 20 rows) with status 1; this fragment does no
        // further paging.
        request.length = 20
        request.start = 0
        request.storeId = SPConfig.getInstance().storeId
        request.status = 1
        loadingView!!.show()
        HttpRequestManager.getInstance().postSignedRequest(
            ApiUrls.storeOrderListUrl,
            request,
            TGManifestList::class.java,
            object : ResponseCallback<TGManifestList>() {
                override fun onSuccess(response: TGManifestList?, msg: String?) {
                    if (isActivityAlive()) {
                        getLoadingView()!!.dismiss()
                        // A null response is turned into an empty list, so the adapter always
                        // receives a list object from this branch.
                        if (response == null) {
                            getAdapter()!!.setManifestListResponse(ArrayList())
                        } else {
                            getAdapter()!!.setManifestListResponse(response.list)
                        }
                    }
                }

                override fun onFailure(response: TGManifestList?, msg: String?, code: Int) {
                    if (isActivityAlive()) {
                        getLoadingView()!!.dismiss()
                        CommonTools.showToast(msg)
                    }
                }
            },
            networkTag
        )
    }

    fun loadOrderNumber() {
        loadingView!!.show()
        val request = CStoreIdRequest()
        request.storeId = SPConfig.getInstance().storeId
        HttpRequestManager.getInstance().postSignedRequest(
            ApiUrls.purchaseOrderCountUrl,
            request,
            TGOrderNumberResponse::class.java,
            object : ResponseCallback<TGOrderNumberResponse>() {
                override fun onSuccess(response: TGOrderNumberResponse?, msg: String?) {
                    if (isActivityAlive()) {
                        getLoadingView()!!.dismiss()
                        getAdapter()!!.setOrderNumberResponse(response)
                    }
                }

                // Unlike the other loads, a failed count request only dismisses the waiting view
                // and shows no toast.
                override fun onFailure(response: TGOrderNumberResponse?, msg: String?, code: Int) {
                    if (isActivityAlive()) {
                        getLoadingView()!!.dismiss()
                    }
                }
            },
            networkTag
        )
    }

    /**
     * Does not dismiss the waiting view; the data replies do that.
     */
    fun showAuthorizedView() {
        hasAuthority = true
        requireView().findViewById<LinearLayout>(ViewIds.lLNoAuthority).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.searchLayout).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
    }

    /**
     * Leaves searchLayout visible, so the search box can still be tapped; the false flag makes
     * that tap show a toast instead of opening search.
     */
    fun showNoAuthorityView() {
        hasAuthority = false
        loadingView!!.dismiss()
        requireView().findViewById<LinearLayout>(ViewIds.lLNoAuthority).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
    }

    /**
     * Sends an unsigned request with a null body, unlike the other loads. A null response, an
     * openGroupPurchase of 0, or a failure all lead to the no-authority view. Any other value, for
     * example 1 (or even 2), leads to the authorized view because only 0 is tested.
     */
    fun checkAuthority() {
        loadingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(
            ApiUrls.openGroupPurchaseUrl,
            null,
            OnlineShopAuthroityResponse::class.java,
            object : ResponseCallback<OnlineShopAuthroityResponse>() {
                override fun onSuccess(response: OnlineShopAuthroityResponse?, msg: String?) {
                    if (isActivityAlive()) {
                        //1.有权限
                        //0.无权限
                        if (response == null || response.openGroupPurchase == 0) {
                            showNoAuthorityView()
                        } else {
                            showAuthorizedView()
                        }
                    }
                }

                override fun onFailure(response: OnlineShopAuthroityResponse?, msg: String?, code: Int) {
                    if (isActivityAlive()) {
                        showNoAuthorityView()
                    }
                }
            },
            networkTag
        )
    }

    /**
     * Also covers the first display after onViewCreated. Show/hide switches do not trigger
     * onResume, so onHiddenChanged handles those.
     */
    override fun onResume() {
        super.onResume()
        if (!hidden) {
            loadData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Stored before loading so a later onResume sees the current state.
        this.hidden = hidden
        if (!hidden) {
            loadData()
            if (AccountManager.isStoreAccount) {
                // Assumes isStoreAccount has not changed since initApkHelper; otherwise the
                // lateinit field would be read while unset.
                mApkHelper?.checkUpdate()
            }
        }
    }

    fun getLoadingView(): WaitingView? {
        return loadingView
    }

    fun hasAuthority(): Boolean {
        return hasAuthority
    }

    companion object
}
