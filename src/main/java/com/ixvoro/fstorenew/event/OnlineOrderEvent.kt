/*
 * Holds an online order notice's title, content, integer flag and whether the new-order view
 * shows, with a readable toString.
 */
package com.ixvoro.fstorenew.event

class OnlineOrderEvent(
        val title: String,
        val content: String,
        val flag: Int,
        val newOrderViewVisible: Boolean
) {
    override fun toString(): String {
        return "OnlineOrderEvent(title='$title', content='$content', flag=$flag, isNewOderViewVisible=$newOrderViewVisible)"
    }
}
