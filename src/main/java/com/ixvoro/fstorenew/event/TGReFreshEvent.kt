/*
 * Event whose single tag says which of three kinds of refresh to perform.
 */
package com.ixvoro.fstorenew.event

class TGReFreshEvent(val tag: RefreshTag) {
    enum class RefreshTag {
        TG_ORDER_UPDATE,
        TG_SHOP_INFO_UPDATE,
        TG_ORDER_REFRESH
    }
}
