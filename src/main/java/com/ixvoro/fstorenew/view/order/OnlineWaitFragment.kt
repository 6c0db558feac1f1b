/*
 * Wait-type order tab that also shows a banner for incoming order events. It registers on the
 * default EventBus in onViewCreated and unregisters in onDestroyView. onEvent stores the event's
 * flag in currentStatus and fills the banner. Tapping the banner then uses currentStatus to pick a
 * tab on the host OnlineOrderActivity and refreshes it.
 */
package com.ixvoro.fstorenew.view.order

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.event.OnlineOrderEvent
import com.ixvoro.fstorenew.util.setOnClickAction
import kotlinx.android.synthetic.main.frag_online_order_base.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OnlineWaitFragment : OnlineOrderBaseFragment(OnlineOrderType.Wait) {
    private val logTag = "OnlineWaitFragment.kt"
    /**
     * Flag from the last visible event: 1 leads to tab 0, 2 leads to tab 2, and any other value
     * only hides the banner.
     */
    private var currentStatus = 1
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check prevents a second registration when the view is recreated while the fragment
        // is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun setupData() {

    }

    override fun setupListeners() {
        im_close.setOnClickAction {
            hideNewOrderBar(true)
        }
        rl_new_order.setOnClickAction {
            if (currentStatus == 1) {//新订单
                hideNewOrderBar(true)
                (activity as OnlineOrderActivity).selectTab(0)
                (activity as OnlineOrderActivity).refreshExceptAccepted()
            } else if (currentStatus == 2) {//取消订单
                // For this case the banner is hidden without the push-out animation.
                hideNewOrderBar(false)
                (activity as OnlineOrderActivity).selectTab(2)
                (activity as OnlineOrderActivity).refreshExceptAccepted()
            } else {
                hideNewOrderBar(true)
            }
        }
    }

    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OnlineOrderEvent) {
        // Events with newOrderViewVisible false are ignored entirely and leave currentStatus
        // unchanged.
        if (event.newOrderViewVisible) {
            currentStatus = event.flag
            updateNewOrderBar(event)
        }
    }

    private fun updateNewOrderBar(event: OnlineOrderEvent) {
        tv_top.setText(event.title)
        tv_bottom.setText(event.content)
        // The push-in animation runs only when the banner appears; repeated events while it is
        // visible only replace the text.
        if ((rl_new_order.visibility != View.VISIBLE)) {
            rl_new_order.animation = AnimationUtils.loadAnimation(activity, R.anim.push_in)
            rl_new_order.visibility = View.VISIBLE
        }
    }

    private fun hideNewOrderBar(isAnim: Boolean) {
        // Does nothing when the banner is already gone.
        if ((rl_new_order.visibility != View.GONE)) {
            if (isAnim) {
                rl_new_order.animation = AnimationUtils.loadAnimation(activity, R.anim.push_out)
            }
            rl_new_order.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
