/*
 * Order list filters, each with an integer code and a display label; All uses -1.
 */
package com.ixvoro.fstorenew.view.order

enum class OnlineOrderType(val value : Int , val desc: String) {
    Wait(0,"待接单"),
    Already(1,"已接单"),
    All(-1,"全部")
}
