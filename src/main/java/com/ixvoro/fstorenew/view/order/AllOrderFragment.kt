/*
 * Order list fragment for all orders; its data and listener hooks are empty.
 */
package com.ixvoro.fstorenew.view.order

class AllOrderFragment : OnlineOrderBaseFragment(OnlineOrderType.All) {
    override fun setupData() {

    }

    override fun setupListeners() {

    }
}
