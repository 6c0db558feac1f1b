package com.ixvoro.fstorenew.util

/**
 * Texts shown in place of missing values and before prices.
 */
object DisplayConstants {
    const val placeholder = "--"
    const val EMPTY_DATA = placeholder
    const val CURRENCY_SYMBOL = "¥"
}
