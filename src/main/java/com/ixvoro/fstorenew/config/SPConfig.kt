package com.ixvoro.fstorenew.config

import com.ixvoro.fstorenew.cache.LocalCache

/**
 * The local key-value cache under the name the Kotlin screens use.
 */
typealias SPConfig = LocalCache
