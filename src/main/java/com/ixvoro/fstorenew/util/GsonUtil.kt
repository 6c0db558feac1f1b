package com.ixvoro.fstorenew.util

/**
 * The shared Gson under the name some Kotlin screens use.
 */
typealias GsonUtil = GsonHelper
