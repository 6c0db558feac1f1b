/*
 * Order list fragment for accepted orders; its data and listener hooks are empty.
 */
package com.ixvoro.fstorenew.view.order

class AlreadyOrderFragment : OnlineOrderBaseFragment(OnlineOrderType.Already) {
    override fun setupData() {

    }

    override fun setupListeners() {

    }

}
