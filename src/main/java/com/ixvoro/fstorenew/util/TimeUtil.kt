package com.ixvoro.fstorenew.util

/**
 * The date helpers under the name the purchase screens use.
 */
typealias TimeUtil = DateUtils
