/*
 * Drives a screen with a three-row list (goods, orders, store info) and header panels whose
 * visibility follows a statistics request. requestOrderCount runs from onResume, from
 * setUserVisibleHint and on OnlineOrderEvent. On success it passes the pending count to the
 * adapter and picks the show*State methods from the response's status flags; on failure it swaps
 * the content for the search-empty panel. storeInfoStatus, kept from the last success, decides
 * whether tapping the store-info row opens a prompt or goes straight to ShopSettingActivity.
 */
package com.ixvoro.fstorenew.view.my

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.response.OnlineMainTabResponse
import com.ixvoro.fstorenew.bean.response.OnlineOrderCountResponse
import com.ixvoro.fstorenew.event.OnlineOrderEvent
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.DateUtils
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import com.ixvoro.fstorenew.view.online.OnlineGoodListActivity
import com.ixvoro.fstorenew.view.online.adapter.OnlineMainAdapter
import com.ixvoro.fstorenew.view.order.OnlineOrderActivity
import com.ixvoro.fstorenew.view.shop.ShopSettingActivity
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.WaitingView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date

class OnlineFragment : NetworkFragment() {

    private var adapter: OnlineMainAdapter? = null
    private val tag = "OnlineFragment"
    private var waitingView: WaitingView? = null

    /**
     * Starts at 0 and is overwritten by each successful response's onlineStoreInfoStatus. While it
     * is 0, for example before any response arrives, tapping the store-info row shows the fill-in
     * prompt instead of navigating.
     */
    var storeInfoStatus = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        waitingView = WaitingView(context)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.online_fragment, container, false)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: setAdapterListener dereferences adapter with !!, and initRecyclerView is
        // what assigns it.
        initRecyclerView()
        setAdapterListener()
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        // onActivityCreated runs after onCreateView, so view is non-null here.
        view!!.findViewById<RecyclerView>(ViewIds.rvOnlineGood)
            .setLayoutManager(layoutManager)
        // The row order in getMainTabs gives the positions tested in setAdapterListener.
        adapter = OnlineMainAdapter(R.layout.online_store_item_new, getMainTabs())
        view!!.findViewById<RecyclerView>(ViewIds.rvOnlineGood).setAdapter(adapter)
    }

    private fun setAdapterListener() {
        // Dispatch is by position only; Id is not read. Position 0 opens the goods list, 1 the
        // order list, and 2 goes through the store-info check below.
        adapter!!.setItemClickListener(object : OnlineMainAdapter.ItemClickListener {
            override fun onItemClick(Id: String, position: Int) {
                //线上订单
                if (position == 1) {
                    ActivityManager.getInstance().jumpToActivity(
                        OnlineOrderActivity::class.java, false, null
                    )

                    //商城信息
                } else if (position == 2) {
                    // Uses the status cached by the last response, not a fresh request. Example:
                    // with 0, confirming the dialog calls navigateToShopSetting(true) and
                    // cancelling does nothing; with 1, the row opens the settings screen directly
                    // with false.
                    if (storeInfoStatus == 0) {

                        AlertDialog(
                            context!!,
                            "请先填写商城基本信息",
                            "取消",
                            "去填写",
                            object : AlertDialog.ButtonListener {
                                override fun onSure() {
                                    navigateToShopSetting(true)
                                }

                                override fun onCancel() {}
                            }
                        ).show()
                    } else {
                        navigateToShopSetting(false)
                    }
                }
                //线上商品
                if (position == 0) {
                    ActivityManager.getInstance().jumpToActivity(
                        OnlineGoodListActivity::class.java, false, null
                    )
                }
            }
        })
    }

    /**
     * Goods step not done (onlineGoodsStatus 0): shows the add-goods link with the closed icon. It
     * also makes tvGoShopInfo visible, but in the success callback the store-info method runs
     * afterwards and sets that view's final visibility.
     */
    fun showGoodAddState() {
        view!!.findViewById<View>(ViewIds.lLtitleInformation).visibility = View.VISIBLE
        view!!.findViewById<View>(ViewIds.lLtitleData).visibility = View.GONE
        view!!.findViewById<TextView>(ViewIds.tvGoodAdd).visibility = View.VISIBLE
        view!!.findViewById<TextView>(ViewIds.tvComplete).visibility = View.GONE
        view!!.findViewById<RecyclerView>(ViewIds.rvOnlineGood).visibility = View.VISIBLE
        view!!.findViewById<TextView>(ViewIds.tvGoShopInfo).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(ViewIds.ivGood)
            .setImageDrawable(resources.getDrawable(R.mipmap.online_good_close))
        view!!.findViewById<TextView>(ViewIds.tvGoodAdd)
            .setOnClickListener(GoodAddClickListener)
    }

    /**
     * Goods step done: swaps the add-goods link for the completed text and the checked icon. It
     * leaves tvGoShopInfo and llRightEmpty untouched.
     */
    private fun applyCompleteLayout() {
        view!!.findViewById<View>(ViewIds.lLtitleInformation).visibility = View.VISIBLE
        view!!.findViewById<View>(ViewIds.lLtitleData).visibility = View.GONE
        view!!.findViewById<TextView>(ViewIds.tvComplete).visibility = View.VISIBLE
        view!!.findViewById<TextView>(ViewIds.tvGoodAdd).visibility = View.GONE
        view!!.findViewById<RecyclerView>(ViewIds.rvOnlineGood).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(ViewIds.ivGood)
            .setImageDrawable(resources.getDrawable(R.mipmap.cb_select))
    }

    /**
     * Shown when onlineStoreStatus is 1. llRightEmpty stays visible until a later response runs
     * showDataState or a showShopInfo*State method, each of which hides it again.
     */
    fun showEmptyState() {
        view!!.findViewById<LinearLayout>(ViewIds.llRightEmpty).visibility = View.VISIBLE
        view!!.findViewById<RecyclerView>(ViewIds.rvOnlineGood).visibility = View.GONE
        view!!.findViewById<View>(ViewIds.lLtitleInformation).visibility = View.GONE
        view!!.findViewById<View>(ViewIds.lLtitleData).visibility = View.GONE
    }

    /**
     * Store-info step done: hides the go-fill link and shows the step-two completed text with the
     * checked icon.
     */
    fun showShopInfoCompletedState() {
        view!!.findViewById<LinearLayout>(ViewIds.llRightEmpty).visibility = View.GONE
        view!!.findViewById<View>(ViewIds.lLtitleInformation).visibility = View.VISIBLE
        view!!.findViewById<View>(ViewIds.lLtitleData).visibility = View.GONE
        view!!.findViewById<RecyclerView>(ViewIds.rvOnlineGood).visibility = View.VISIBLE
        view!!.findViewById<TextView>(ViewIds.tvGoShopInfo).visibility = View.GONE
        view!!.findViewById<ImageView>(ViewIds.ivShopInfo)
            .setImageDrawable(resources.getDrawable(R.mipmap.cb_select))
        view!!.findViewById<TextView>(ViewIds.tvCompleteStepTwo).visibility = View.VISIBLE

    }

    /**
     * Store-info step pending: shows the go-fill link and the closed icon. Tapping the link opens
     * settings with isFromPopup true, the same as confirming the row dialog.
     */
    fun showShopInfoPendingState() {
        view!!.findViewById<LinearLayout>(ViewIds.llRightEmpty).visibility = View.GONE
        view!!.findViewById<View>(ViewIds.lLtitleInformation).visibility = View.VISIBLE
        view!!.findViewById<View>(ViewIds.lLtitleData).visibility = View.GONE
        view!!.findViewById<RecyclerView>(ViewIds.rvOnlineGood).visibility = View.VISIBLE
        view!!.findViewById<TextView>(ViewIds.tvGoShopInfo).visibility = View.VISIBLE
        view!!.findViewById<TextView>(ViewIds.tvCompleteStepTwo).visibility = View.GONE
        view!!.findViewById<ImageView>(ViewIds.ivShopInfo)
            .setImageDrawable(resources.getDrawable(R.mipmap.online_shop_close))
        view!!.findViewById<TextView>(ViewIds.tvGoShopInfo)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    navigateToShopSetting(true)
                }
            })

    }

    /**
     * Used only when onlineGoodsStatus and onlineStoreInfoStatus are both 1. It swaps the
     * information header for the data header, which the callback then fills.
     */
    fun showDataState() {

        view!!.findViewById<LinearLayout>(ViewIds.llRightEmpty).visibility = View.GONE
        view!!.findViewById<View>(ViewIds.lLtitleData).visibility = View.VISIBLE
        view!!.findViewById<View>(ViewIds.lLtitleInformation).visibility = View.GONE
        view!!.findViewById<RecyclerView>(ViewIds.rvOnlineGood).visibility = View.VISIBLE
    }

    /**
     * Returns a new list on each call. Row order fixes the click positions: 0 goods, 1 orders, 2
     * store info. Only the orders row is built with a second argument, 0.
     */
    fun getMainTabs(): MutableList<OnlineMainTabResponse> {
        val list = mutableListOf<OnlineMainTabResponse>()
        list.add(OnlineMainTabResponse("线上商品"))
        list.add(OnlineMainTabResponse("线上订单", 0))
        list.add(OnlineMainTabResponse("商城信息"))
        return list
    }

    /**
     * True once onActivityCreated has built the list, so requestOrderCount can update it.
     */
    fun isLoaded(): Boolean = adapter != null && view != null

    /**
     * 请求线上商城统计数据
     */
    fun requestOrderCount() {

        // Runs from several triggers (onResume, visibility, events), so responses can overlap; each
        // success reapplies the whole layout.
        HttpRequestManager.getInstance().postRequestWithTag(
            ApiUrls.onlineOrderStatisticUrl,
            null,
            OnlineOrderCountResponse::class.java,
            object : ResponseCallback<OnlineOrderCountResponse>() {
                override fun onSuccess(model: OnlineOrderCountResponse?, message: String?) {
                    // A response can land after the view is gone, or before onActivityCreated,
                    // since setUserVisibleHint may fire first. Returning early keeps the view!!
                    // calls below from throwing.
                    if (!isActivityAlive() || !isLoaded()) {
                        return
                    }
                    // Runs even when model is null, so a panel left by an earlier failure is
                    // cleared on any success.
                    showContentState()
                    if (model != null) {
                        // Cached here so later taps on the store-info row use the newest status.
                        storeInfoStatus = model.onlineStoreInfoStatus
                        adapter!!.updateOrderCount(model.pendingOrderNum)

                        //显示空页面
                        if (model.onlineStoreStatus == 1) {
                            // Checked first: onlineStoreStatus 1 shows the empty panel whatever
                            // the goods and info flags are, and skips the date and totals.
                            showEmptyState()
                            //显示信息页
                        } else if (model.onlineGoodsStatus == 1 && model.onlineStoreInfoStatus == 1) {
                            // Reached when the store status is not 1 and both step flags are 1.
                            showDataState()

                            // The date is the device's current time when the response arrives, not
                            // a value from the response.
                            view!!.findViewById<TextView>(ViewIds.tvOnlineDate)
                                .text = DateUtils.formatDate(
                                Date(System.currentTimeMillis()),
                                DateUtils.dateFormat
                            )
                            view!!.findViewById<TextView>(ViewIds.tvOrderTotal)
                                .text = model.orderNum.toString()

                            try {
                                val numberStr = model.totalSales
                                view!!.findViewById<TextView>(ViewIds.tvSalePriceTotal)
                                    .setText(
                                        CommonTools.createSizedSpan(
                                            "¥" + CommonTools.addThousandsSeparator(
                                                CommonTools.formatDecimal(numberStr.toDouble(), 2)
                                            ), 16
                                        )
                                    )
                            } catch (ex: Exception) {
                                view!!.findViewById<TextView>(ViewIds.tvSalePriceTotal)
                                    .text = CommonTools.createSizedSpan(
                                    model.totalSales,
                                    16
                                )
                            }
                            //显示待完成页面
                        } else {
                            //显示商品信息状
                            if (model.onlineGoodsStatus == 0) {
                                // Both step methods run, goods first, so the store-info call
                                // decides tvGoShopInfo. Example: goods 0 and info 1 runs
                                // showGoodAddState, which shows tvGoShopInfo, then
                                // showShopInfoCompletedState, which hides it.
                                showGoodAddState()
                            } else {
                                applyCompleteLayout()
                            }
                            //显示商城信息状态
                            if (model.onlineStoreInfoStatus == 0) {
                                showShopInfoPendingState()
                            } else {
                                showShopInfoCompletedState()
                            }
                        }
                    }
                }

                override fun onFailure(
                    response: OnlineOrderCountResponse?,
                    message: String?,
                    errorCode: Int
                ) {
                    if (!isActivityAlive() || !isLoaded()) {
                        return
                    }
                    // storeInfoStatus and the adapter keep their values from the last success;
                    // only the panels swap and the server message is toasted.
                    showSearchEmptyState()
                    CommonTools.showToast(message)
                }
            },
            networkTag
        )
    }


    override fun onResume() {
        super.onResume()
        // onResume repeats over the fragment's life, and EventBus throws if the same subscriber
        // registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        requestOrderCount()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the fragment becomes visible, the event is tracked and the counts are
        // refreshed. This can repeat the request sent from onResume().
        if (isVisibleToUser) {
            Analytics.trackEvent("点击线上商城")
            requestOrderCount()
        }
    }

    /**
     * Unregistering only in onDestroy means events keep arriving while the fragment is paused or
     * stopped; the callback's guards cover a missing view.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OnlineOrderEvent) {
        // Example: an event with flag 3, or with newOrderViewVisible true, sends no request; any
        // other combination refreshes the counts.
        if (!event.newOrderViewVisible && event.flag != 3) {
            requestOrderCount()
        }
    }

    /**
     * isFromPopup is true from the row dialog and from the tvGoShopInfo link. It is false when the
     * row is tapped with store info already filled. It reaches ShopSettingActivity as a boolean
     * extra under EXTRA_BACK_ONLINE_MARKET.
     */
    fun navigateToShopSetting(isFromPopup: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean(ShopSettingActivity.EXTRA_BACK_ONLINE_MARKET, isFromPopup)
        ActivityManager.getInstance().jumpToActivity(
            ShopSettingActivity::class.java, false, bundle
        )
    }

    /**
     * A singleton object, so the listener holds no reference to this fragment.
     */
    private object GoodAddClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ActivityManager.getInstance().jumpToActivity(
                OnlineGoodListActivity::class.java,
                false, null
            )
        }
    }

    /**
     * showContentState and showSearchEmptyState mirror each other; each leaves exactly one of
     * llSearchEmpty and lLContent visible.
     */
    fun showContentState() {
        view!!.findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.GONE
        view!!.findViewById<LinearLayout>(ViewIds.lLContent).visibility = View.VISIBLE
    }

    fun showSearchEmptyState() {
        view!!.findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(ViewIds.lLContent).visibility = View.GONE
    }

    fun getAdapter(): OnlineMainAdapter? {
        return adapter
    }


}
