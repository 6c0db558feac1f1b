package com.ixvoro.fstorenew.util

/**
 * The display texts under the name the chart screens use.
 */
typealias CommonSign = DisplayConstants
